/*
 * Runs the product sync between a remote listing service and the local product store, and reports
 * completion to one delegate. startSync checks that the sync is forced or that the interval since
 * the stored sync time has passed, and that a network is up. It then queues a Volley request for
 * the products listing. Product responses are processed off the UI thread by
 * DataManager.processProducts. tagFinishedProcessing then clears the tag from the two loading maps
 * and stores the sync time. The delegate hears true only when every tracked request has finished
 * processing. A skipped sync, no network or a request error reports false.
 */
package com.norlavia.pgshoponthego.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norlavia.pgshoponthego.services.WebServiceClient;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class SyncManager {

    private static SyncManager mInstance;
    private static Context mContext;
    private static Activity mActivity;
    private WebServiceClient webServiceClient;
    private DataManager dataManager;
    /**
     * Tags whose data still has to be loaded; a "time" tag is never added here.
     */
    private HashMap<String, Integer> entitiesToLoad;
    /**
     * Tags whose request is queued or whose response is still being processed; this holds any tag,
     * including "time".
     */
    private HashMap<String, Integer> entitiesAndRelationsLoading;
    public SyncManagerDelegate delegate;
    private long syncTime;
    private long syncTimeLocal;

    /**
     * Milliseconds that must pass since the stored sync time before an unforced sync runs again.
     */
    public final static int SYNC_EVERY_X_MILLIS = 1;
    public final static String SERVER_URL = "https://api-host.example/platform/api/v1";

    /**
     * Runs on the UI thread after background processing. The stored "syncTime" is the syncTime
     * field, which only a "time" response sets.
     */
    public void tagFinishedProcessing(String tag) {
        entitiesAndRelationsLoading.remove(tag);
        if(tag.equals("products")){
            entitiesToLoad.remove(tag);
            mContext.getSharedPreferences("PnGVirtualMall", Context.MODE_PRIVATE).edit().putLong("syncTime", syncTime).commit();
        }
        // Success is reported only when both maps are empty, so one finished tag cannot end a sync
        // while another is still pending.
        if (entitiesToLoad.isEmpty() && entitiesAndRelationsLoading.isEmpty()) {
            syncDone(1);
        }
    }


    public interface SyncManagerDelegate {
        public void syncDone(boolean hasChanges);
    }

    private SyncManager(Context context) {
        SyncManager.mContext = context;
        webServiceClient = WebServiceClient.getInstance(context);
        dataManager = DataManager.getInstance(context);

        entitiesToLoad = new HashMap<>();
        entitiesAndRelationsLoading = new HashMap<>();
    }

    /**
     * Only the first call's context and activity are kept; later arguments are ignored.
     */
    public static synchronized SyncManager getInstance(Context context, Activity activity) {
        if (mInstance == null) {
            Log.d("SyncManager", "Context: " + context);
            mInstance = new SyncManager(context);
            SyncManager.mActivity = activity;
        }
        return mInstance;
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * The delegate is replaced on every call, so only the latest caller is told when any pending
     * sync ends.
     */
    public void startSync(SyncManagerDelegate destination,boolean forced) {
        Log.e("SyncManager", "startSync");
        delegate = destination;

        if (forced || needsUpdateCheck()){
            if (isOnline()) {
                fetchWithTag("products",SERVER_URL + "/products/listing" ,false);
            } else {
                syncDone(-1);
                Log.d("SYNCH_MANAGER", "DROP SYNC: No internet");
            }
        } else {
            Log.d("SYNCH_MANAGER", "DROP SYNC: No need to resync so soon");
            syncDone(0);
        }
    }

    /**
     * Compares the current time with the stored "syncTime", which defaults to 0. With no stored
     * value, any current time exceeds the interval and a sync runs.
     */
    private boolean needsUpdateCheck() {
        boolean needsUpdate = false;
        long lastSyncTime = mContext.getSharedPreferences("PnGVirtualMall", Context.MODE_PRIVATE).getLong("syncTime", 0);
        long timeNow = (new Date()).getTime();
        if ((timeNow - lastSyncTime) > SYNC_EVERY_X_MILLIS) {
            Log.d("SyncManager", "WILL SYNC");
            needsUpdate = true;
        } else {
            Log.d("SyncManager", "SYNC DROPPED");
        }
        return needsUpdate;
    }

    /**
     * Records the tag, queues a GET request tagged with it and marks it as loading. Responses
     * arrive on Volley's delivery thread.
     */
    private void fetchWithTag(final String tag, String url, boolean shouldOPen) {
        if (!tag.equalsIgnoreCase("time"))
            entitiesToLoad.put(tag, 1);
        Log.d("SyncManager","Started fetching: " + tag);
        JsonObjectRequest req = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A "time" response only decides whether to fetch products. A newer server
                        // timestamp than the stored one triggers the products fetch; otherwise the
                        // delegate hears false.
                        if (tag.equalsIgnoreCase("time")){
                            entitiesAndRelationsLoading.remove(tag);
                            SharedPreferences sharedpreferences = mContext.getSharedPreferences("PnGVirtualMall",Context.MODE_PRIVATE);
                            syncTimeLocal = sharedpreferences.getLong("syncTime",0);
                            syncTime = response.optLong("productsLastUpdateTime",0);
                            boolean willSync = false;
                            if(syncTime>syncTimeLocal){
                                willSync=true;
                                fetchWithTag("products",SERVER_URL + "/products/listing",false);
                            }else Log.d("SyncManager","NO NEED TO SYNC: products");
                            if (!willSync){
                                syncDone(0);
                            }
                        }else{
                            // Any other tag is handed to a background task, so database work for
                            // the response stays off the thread that delivered it.
                            AsyncSyncTask asyncTask = new AsyncSyncTask();
                            asyncTask.execute(tag,response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any request error reports false to the delegate.
                syncDone(-1);
            }
        });

        req.setTag(tag);
        webServiceClient.getRequestQueue().add(req);
        entitiesAndRelationsLoading.put(tag, 1);
    }

    /**
     * Maps 1 to true; 0 (no sync needed) and -1 (no network or a request error) both map to false.
     * Nothing is reported when no delegate is set.
     */
    private void syncDone(int possibleChanges) {
        Log.e("SyncManager", "syncdone");
        if (delegate!=null){
            if (possibleChanges==1)
                delegate.syncDone(true);
            else
                delegate.syncDone(false);
        }
    }



    /**
     * Takes the tag and its JSON response as two parameters, in that order. Only "products" is
     * processed, but every tag is passed on as finished.
     */
    private class AsyncSyncTask extends AsyncTask<Object, Void, String> {

         @Override
        protected String doInBackground(Object... params) {

            String tag = (String)params[0];
            JSONObject json = (JSONObject)params[1];

            if(tag.equals("products")) {
                dataManager.processProducts(json);
            }

            return tag;
        }

        @Override
        protected void onPostExecute(String tag) {
            // Called on the UI thread once doInBackground has returned, so the maps are cleared
            // only after the database write is done.
            tagFinishedProcessing(tag);
        }
    }
}
