package com.norlavia.pgshoponthego;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.norlavia.pgshoponthego.managers.DataManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app in its host here, Robolectric: builds the launcher activity, runs the main looper,
 * follows the activities it starts, and prints the screen it reached. Not part of the test suite;
 * the README's start command runs it with -Dshop.server pointing at the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackPressShadow.class)
public class Launcher {

	@Test
	public void launch() throws Exception {
		System.out.println("Shop server: " + System.getProperty("shop.server", "(not set: the URLs as the code writes them)"));
		Activity act = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (int i = 0; i < 80; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			Intent next = shadowOf(act).getNextStartedActivity();
			if (next != null) {
				act = (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
		}
		String screen = act.getClass().getSimpleName();
		if (act.getFragmentManager().getBackStackEntryCount() > 0) {
			screen += ", screen " + AppTestBase.current(act).getClass().getSimpleName();
		} else if (!PGShopOnTheGo.getIsLive()) {
			screen += ", showing end_screen (the shop is not live)";
		}
		System.out.println("Reached: " + screen);
		System.out.println("Products in the local table: " + DataManager.getInstance(act).getAllProducts().size());
	}
}
