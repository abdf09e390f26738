package com.norlavia.pgshoponthego;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norlavia.pgshoponthego.services.WebServiceClient;

/**
 * Shows the card payment page of the "URL" extra. When the page moves to an address with a
 * "paymentResult" query parameter, that value is returned as the extra "paymentResult".
 */
public class WebViewActivity extends Activity {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String paymentResult = Uri.parse(url).getQueryParameter("paymentResult");
				if (paymentResult == null) {
					return false;
				}
				Intent data = new Intent();
				data.putExtra("paymentResult", paymentResult);
				setResult(RESULT_OK, data);
				finish();
				return true;
			}
		});
		setContentView(webView);
		webView.loadUrl(WebServiceClient.rewrite(getIntent().getStringExtra("URL")));
	}
}
