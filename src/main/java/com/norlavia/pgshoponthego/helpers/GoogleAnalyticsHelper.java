package com.norlavia.pgshoponthego.helpers;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norlavia.pgshoponthego.PGShopOnTheGo;

/**
 * Sends a screen view for the named screen through the app's tracker.
 */
public class GoogleAnalyticsHelper {
	public static void track(String screenName, Activity activity) {
		Tracker t = ((PGShopOnTheGo) activity.getApplication()).getTracker();
		t.setScreenName(screenName);
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
