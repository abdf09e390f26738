/*
 * Tests app start-up against the test server: the catalogue sync, the end screen when the shop is
 * not live, start-up with the server down, and navigation through the bar, the drawer and the back
 * button.
 */
package com.norlavia.pgshoponthego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.dorsalix.YouShopOnTheWay.R;
import com.norlavia.pgshoponthego.managers.DataManager;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

	@Test
	public void syncFillsTheCatalogueAndOpensHome() throws Exception {
		HomeActivity home = startApp();
		assertEquals(3, DataManager.getInstance(home).getAllProducts().size());
		// The server prefixes a relative imageUrl with its own host and API path, so the stored
		// URL carries the test server's port.
		assertEquals("http://127.0.0.1:" + server.getPort() + "/platform/api/v1/images/milk",
				DataManager.getInstance(home).getProductForQrcode("PNG-0001").getImageUrl());
		assertTrue(PGShopOnTheGo.getIsLive());
		assertTrue(current(home) instanceof WelcomeFrag);
	}

	@Test
	public void notLiveShowsTheEndScreen() throws Exception {
		// Serves the catalogue with isLive set to false.
		serveCatalogue("\"isLive\": true", "\"isLive\": false");
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final ImageView image = (ImageView) splash.findViewById(R.id.splash_main_image);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.end_screen;
			}
		});
		// Idles another five seconds so that any delayed start of the next activity would show up
		// before the check below.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		assertFalse(PGShopOnTheGo.getIsLive());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void serverDownStillOpensHome() throws Exception {
		server.stop();
		HomeActivity home = startApp();
		// With no reply, the app still reaches home with an empty product table.
		assertEquals(0, DataManager.getInstance(home).getAllProducts().size());
	}

	@Test
	public void drawerAndBarOpenScreensAndBackWalksTheStack() throws Exception {
		HomeActivity home = startApp();
		click(home, R.id.info_button);
		assertTrue(current(home) instanceof HelpFrag);
		click(home, R.id.basket_button);
		assertTrue(current(home) instanceof BasketFrag);
		click(home, R.id.profile_button);
		assertTrue(current(home) instanceof LoginCreateFrag);

		home.onBackPressed();
		assertTrue(current(home) instanceof BasketFrag);
		// The bar's custom view leads back to the welcome screen.
		home.getActionBar().getCustomView().performClick();
		idle();
		assertTrue(current(home) instanceof WelcomeFrag);
		home.onBackPressed();
		// Back on the welcome screen finishes the activity instead of showing an earlier screen.
		assertTrue(home.isFinishing());
	}
}
