package com.norlavia.pgshoponthego;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's Activity shadow finishes on Back; a device first pops the fragment back stack, and
 * this shadow does the same.
 */
@Implements(Activity.class)
public class BackPressShadow extends ShadowActivity {
	@RealObject
	Activity activity;

	@Implementation
	protected void onBackPressed() {
		if (activity.getFragmentManager().isStateSaved() || !activity.getFragmentManager().popBackStackImmediate()) {
			activity.finish();
		}
	}
}
