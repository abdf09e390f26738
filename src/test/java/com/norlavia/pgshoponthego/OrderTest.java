/*
 * Tests the checkout path of the app against the test server. Most tests go through checkout(),
 * which saves credentials and a profile, puts two products in the basket through
 * ShoppingTest.addToBasket and presses the order button. Each test then submits the order and
 * checks three things: the order fields the server recorded, what is left in the local basket, and
 * which screen or alert follows. checkout("secret") is used where the order must be accepted and
 * checkout("wrong") where the credentials must be refused.
 */
package com.norlavia.pgshoponthego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dorsalix.YouShopOnTheWay.R;
import com.norlavia.pgshoponthego.managers.DataManager;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;

public class OrderTest extends AppTestBase {

	/** Logged in as a user the server knows, with two lines in the basket, on the checkout screen. */
	HomeActivity checkout(String pass) throws Exception {
		// The profile comes from knownUser(), and the profile must be saved before startApp();
		// otherwise the order button leads to login first, as withoutProfileLoginComesFirst shows.
		Map<String, String> profile = knownUser();
		PGShopOnTheGo.saveUserMailAndPass("nikos@example.com", pass);
		PGShopOnTheGo.saveUserProfile(profile);
		HomeActivity home = startApp();
		ShoppingTest.addToBasket(home, "PNG-0001", 2);
		ShoppingTest.addToBasket(home, "PNG-0002", 1);
		click(home, R.id.basket_order_but);
		// Fails early if the order button did not reach checkout, so later failures point at
		// submission rather than navigation.
		assertTrue(current(home) instanceof CheckOutFrag);
		return home;
	}

	static void waitForScreen(final Activity home, final Class<?> screen) throws Exception {
		// Polls until the screen shown is an instance of the wanted class, because the order reply
		// arrives off the main thread.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isInstance(current(home));
			}
		});
	}

	@Test
	public void cashOrderIsStoredAndEmptiesTheBasket() throws Exception {
		HomeActivity home = checkout("secret");
		// The quantity line sums both basket lines: 2 of PNG-0001 plus 1 of PNG-0002 gives 3.
		assertTrue(text(home, R.id.order_info_quant_text).startsWith("3 "));
		click(home, R.id.complete_b_back);
		waitForScreen(home, CheckOutSuccessFrag.class);
		assertEquals(0, DataManager.getInstance(home).getBasketProducts().size());
		assertEquals(1, server.orders.size());
		Map<String, String> order = server.orders.get(0);
		assertEquals("OnDelivery", order.get("PaymentOption"));
		assertEquals("Νίκος", order.get("Customer.Name"));
		assertEquals("2", order.get("OrderLines[0].Quantity"));
		assertEquals("699", order.get("OrderLines[1].SalesUnitPrice"));
	}

	@Test
	public void unknownCredentialsAlert() throws Exception {
		HomeActivity home = checkout("wrong");
		click(home, R.id.complete_b_back);
		waitForAlert(home.getString(R.string.order_sent_error));
		assertTrue(server.orders.isEmpty());
		// A refused order must leave the basket as it was, with both lines still there.
		assertEquals(2, DataManager.getInstance(home).getBasketProducts().size());
	}

	@Test
	public void leavingCheckoutBeforeAFailedReplyKeepsTheAppRunning() throws Exception {
		HomeActivity home = checkout("secret");
		final CheckOutFrag frag = (CheckOutFrag) current(home);
		// A server that holds its reply until the checkout screen is gone.
		ServerSocket slow = new ServerSocket(0);
		// Bounds accept() so the test fails after 15 seconds instead of hanging if no request
		// arrives.
		slow.setSoTimeout(15000);
		// Points the order request at the holding socket instead of the normal test server.
		System.setProperty("shop.server", "http://127.0.0.1:" + slow.getLocalPort());
		click(home, R.id.complete_b_back);
		// Blocks until the order request is in flight; the back press below therefore happens
		// before any reply.
		Socket held = slow.accept();
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Confirms the checkout fragment is detached before its reply is delivered.
		assertEquals(null, frag.getActivity());
		// The 500 reply now reaches a fragment with no activity; the loader wait below shows that
		// its failure handling finished without stopping the app.
		held.getOutputStream().write("HTTP/1.1 500 Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
		held.close();
		slow.close();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return frag.loaderLay.getVisibility() == View.INVISIBLE;
			}
		});
		assertTrue(current(home) instanceof BasketFrag);
	}

	@Test
	public void withoutProfileLoginComesFirst() throws Exception {
		HomeActivity home = startApp();
		ShoppingTest.addToBasket(home, "PNG-0001", 1);
		click(home, R.id.basket_order_but);
		assertTrue(current(home) instanceof LoginCreateFrag);
		assertTrue(PGShopOnTheGo.isReturnToCheckOutAfterProfile());
	}

	@Test
	public void cardPaymentOpensThePaymentPageAndEndsOnItsResult() throws Exception {
		HomeActivity home = checkout("secret");
		click(home, R.id.payment_type_card_btn);
		click(home, R.id.complete_b_back);
		final HomeActivity h = home;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the payment activity has been started for a result, which happens
				// only after the order reply.
				return shadowOf(h).peekNextStartedActivityForResult() != null;
			}
		});
		assertEquals("Credit", server.orders.get(0).get("PaymentOption"));
		WebViewActivity web = follow(home, WebViewActivity.class);
		// OrderId=1 matches the id the server returns for the first order it stores.
		assertEquals("https://shop.example/platform/api/v1/epayment/order?OrderId=1", web.getIntent().getStringExtra("URL"));

		// The web view's part: it loads the page and reports where the page sends it.
		String page = shadowOf(web.webView).getLastLoadedUrl();
		HttpURLConnection con = (HttpURLConnection) new URL(page).openConnection();
		// Redirects are turned off so that the 302 and its Location header can be read here.
		con.setInstanceFollowRedirects(false);
		assertEquals(302, con.getResponseCode());
		// Location is a path without host, so it is resolved against the page URL.
		String next = new URL(new URL(page), con.getHeaderField("Location")).toString();
		assertTrue(shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, next));
		returnResult(home, web);
		// The test server always redirects with paymentResult=3, so returning from the web view
		// shows the card error alert.
		assertEquals(home.getString(R.string.order_payment_card_error), alertText());

		// Delivers a paymentResult of "0" directly, to check the success path that the test server
		// never produces.
		home.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("paymentResult", "0"));
		idle();
		assertTrue(current(home) instanceof CheckOutSuccessFrag);
	}

	@Test
	public void shareStartsATextShareOfTheLink() throws Exception {
		HomeActivity home = startApp();
		home.addNewFrag(HomeActivity.Screen.CheckOutSuccessFrag);
		idle();
		click(home, R.id.finish_share_b_lay);
		// The share intent is taken from the application's started activities, not from those of
		// HomeActivity.
		Intent share = shadowOf(home.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("http://shop.example/", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
