/*
 * Holds one Volley request queue for the process, created on first use from the application
 * context. Requests made through the queue, and any caller of rewrite, have their scheme and host
 * swapped for the shop.server property when it is set.
 */
package com.norlavia.pgshoponthego.services;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue. When the system property "shop.server" is set (e.g.
 * http://127.0.0.1:8080), each request's scheme and host are replaced by it.
 */
public class WebServiceClient {
	private static WebServiceClient mInstance;
	private RequestQueue requestQueue;

	private WebServiceClient(Context context) {
		// HurlStack calls the rewriter for every request before it connects, so setting or
		// clearing the property affects every request made after that.
		requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
			@Override
			public String rewriteUrl(String originalUrl) {
				return rewrite(originalUrl);
			}
		}));
	}

	public static synchronized WebServiceClient getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new WebServiceClient(context);
		}
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public static String rewrite(String url) {
		String server = System.getProperty("shop.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		// Finds the first slash after the scheme separator. If the server value is S, a URL whose
		// path is /api/x becomes S/api/x, and a URL with no path becomes S alone.
		int pathStart = url.indexOf('/', url.indexOf("://") + 3);
		return server + (pathStart < 0 ? "" : url.substring(pathStart));
	}
}
