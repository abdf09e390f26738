package com.norlavia.pgshoponthego;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsalix.YouShopOnTheWay.R;
import com.norlavia.pgshoponthego.helpers.DataBaseHelper;
import com.norlavia.pgshoponthego.managers.DataManager;
import com.norlavia.pgshoponthego.managers.SyncManager;
import com.norlavia.pgshoponthego.services.WebServiceClient;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import shopserver.ShopServer;

/**
 * Starts the shop server stand-in for each test, points the app at it, and drives the app the way
 * its host does: activities are built from the intents they start, and the main looper runs while
 * the network threads work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackPressShadow.class)
public abstract class AppTestBase {
	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		for (Class<?> c : new Class<?>[] {DataManager.class, SyncManager.class, DataBaseHelper.class, WebServiceClient.class}) {
			java.lang.reflect.Field f = c.getDeclaredField("mInstance");
			f.setAccessible(true);
			if (f.get(null) instanceof DataBaseHelper) {
				((DataBaseHelper) f.get(null)).getDaoSession().getDatabase().close();
			}
			f.set(null, null);
		}
		server = new ShopServer(0, Paths.get("stubs/catalogue.json"));
		System.setProperty("shop.server", "http://127.0.0.1:" + server.getPort());
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("shop.server");
	}

	/** Serves the catalogue with the given text replaced, from a copy. */
	public void serveCatalogue(String from, String to) throws Exception {
		java.nio.file.Path copy = java.nio.file.Files.createTempFile("catalogue", ".json");
		java.nio.file.Files.write(copy, new String(java.nio.file.Files.readAllBytes(Paths.get("stubs/catalogue.json")), "UTF-8")
				.replace(from, to).getBytes("UTF-8"));
		server.stop();
		server = new ShopServer(0, copy);
		System.setProperty("shop.server", "http://127.0.0.1:" + server.getPort());
	}

	/** Builds the activity that the given one started for a result. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, shadowOf(from).peekNextStartedActivityForResult().intent).setup().get();
	}

	/** Hands the finished child's result back to the activity that started it. */
	public static void returnResult(Activity from, Activity child) {
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
				shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	public static void click(Activity act, int id) {
		act.findViewById(id).performClick();
		idle();
	}

	/** Runs the main looper, its clock included, until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** Starts the app from its launcher and follows it to HomeActivity. */
	public static HomeActivity startApp() throws Exception {
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(splash).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(splash).getNextStartedActivityForResult().intent;
		shadowOf(splash).getNextStartedActivity();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		idle();
		return home;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Fragment current(Activity act) {
		int n = act.getFragmentManager().getBackStackEntryCount();
		return act.getFragmentManager().findFragmentByTag(act.getFragmentManager().getBackStackEntryAt(n - 1).getName());
	}

	public static String alertText() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		return dialog == null ? null : ((TextView) dialog.findViewById(R.id.alert_msg_text)).getText().toString();
	}

	static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** A user that the server already knows. */
	Map<String, String> knownUser() {
		Map<String, String> profile = new HashMap<String, String>();
		profile.put("Name", "Νίκος");
		profile.put("City", "Πάτρα");
		profile.put("WantsNewsletter", "false");
		server.passwords.put("nikos@example.com", "secret");
		server.profiles.put("nikos@example.com", profile);
		return profile;
	}

	static void waitForAlert(final String message) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return message.equals(alertText());
			}
		});
	}
}
