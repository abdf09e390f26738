/*
 * Shows the splash screen while a sync runs, then decides where the app goes next. onCreate starts
 * crash reporting and the Facebook SDK, then asks SyncManager to sync with this activity as its
 * delegate. SyncManager calls syncDone when it finishes; if the app is live, HomeActivity opens
 * after a delay set in resources, otherwise the splash image is swapped for an end screen and the
 * activity stays open.
 */
package com.norlavia.pgshoponthego;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.norlavia.pgshoponthego.helpers.GoogleAnalyticsHelper;
import com.norlavia.pgshoponthego.helpers.TransitionManager;
import com.norlavia.pgshoponthego.managers.DataManager;
import com.norlavia.pgshoponthego.managers.SyncManager;
import com.dorsalix.YouShopOnTheWay.R;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends Activity implements SyncManager.SyncManagerDelegate {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Crash reporting starts before the layout is inflated, so a crash during inflation is
		// also reported.
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_splash);		
		FacebookSdk.sdkInitialize(getApplicationContext());
		startSync();	
	}
	
	private void startSync() {
		// This activity is passed both as the Context and as the delegate whose syncDone receives
		// the result.
		SyncManager.getInstance(this, this).startSync(this,false);
	}

	@SuppressWarnings("deprecation")
	private void sendNoti() {
		// Builds a notification with a fixed title and text and posts it under id 0, which
		// replaces any notification already shown with that id.
		Notification.Builder builder = new Notification.Builder(this)
		    .setContentTitle("char test % $ & ")
		    .setContentText("char test % $ &")
		    .setSmallIcon(R.drawable.basket_checkout_cash_icon);
		Notification notification = builder.build();
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(0, notification); 		
	}	
	
	private void scheduleActivityLaunch() {
		// The delay is read from an integer resource and is used as milliseconds by postDelayed.
		int duration = getResources().getInteger(R.integer.splash_duration);
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
	
			@Override
			public void run() {
				// Left with Back before the delay: Home is not opened.
				if (isFinishing())
					return;
				TransitionManager.startTransActivity(SplashActivity.this, HomeActivity.class,  SplashActivity.this);
				// The splash is finished so that Back from Home does not return to it.
				finish();
			}
		}, duration);
		
		
	}

	@Override
	public void syncDone(boolean realSync) {
		DataManager.getInstance(this).getAllProducts();
		if (PGShopOnTheGo.getIsLive()) {
			scheduleActivityLaunch();
		} else {
			((ImageView)findViewById(R.id.splash_main_image)).setImageResource(R.drawable.end_screen);
			GoogleAnalyticsHelper.track("GameOver", this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this, getString(R.string.facebook_id));
	}
}
