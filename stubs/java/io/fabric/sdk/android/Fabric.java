package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for the Fabric SDK, which no package registry serves: with() starts no service and
 * sends nothing.
 */
public class Fabric {
	public static Fabric with(Context context, Crashlytics... kits) {
		return new Fabric();
	}
}
