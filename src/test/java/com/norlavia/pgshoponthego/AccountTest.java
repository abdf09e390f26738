/*
 * End-to-end account tests run against AppTestBase's local shop server. They cover registration, a
 * rejected registration, login, a wrong password, and editing a stored profile. Each test checks
 * both the app's stored user data and the server's password and profile maps, so a field lost on
 * either side fails. Answers arrive from network threads, so steps after a save or login wait on a
 * condition instead of asserting at once.
 */
package com.norlavia.pgshoponthego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.view.View;

import com.dorsalix.YouShopOnTheWay.R;

import java.util.concurrent.Callable;

import org.junit.Test;

public class AccountTest extends AppTestBase {

	@Test
	public void registerCreatesTheAccountAndStoresTheProfile() throws Exception {
		HomeActivity home = startApp();
		click(home, R.id.profile_button);
		click(home, R.id.reg_b);
		assertTrue(current(home) instanceof RegisterFrag);
		type(home, R.id.register_email_text, "maria@example.com");
		// The space in the password checks that form encoding delivers it to the server unchanged.
		type(home, R.id.register_pass_text, "pa ss");
		// The non-ASCII name and city check that the text survives encoding to the server and back
		// into local storage.
		type(home, R.id.register_name_text, "Μαρία");
		type(home, R.id.register_city_text, "Αθήνα");
		click(home, R.id.register_save_b);
		// The stored name changes only in RegisterFrag's success branch, so this waits for the
		// server's answer.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PGShopOnTheGo.getUserName().equals("Μαρία");
			}
		});
		assertEquals("Αθήνα", PGShopOnTheGo.getUserCity());
		assertEquals("maria@example.com", PGShopOnTheGo.getUserMail());
		assertEquals("pa ss", server.passwords.get("maria@example.com"));
		assertEquals("Αθήνα", server.profiles.get("maria@example.com").get("City"));
	}

	@Test
	public void registerWithoutEmailAlertsAndStoresNothing() throws Exception {
		HomeActivity home = startApp();
		// Opens the form directly, and idle runs the fragment transaction so its views exist
		// before typing.
		home.addNewFrag(HomeActivity.Screen.RegisterFrag);
		idle();
		type(home, R.id.register_pass_text, "x");
		type(home, R.id.register_name_text, "Μαρία");
		click(home, R.id.register_save_b);
		// With the email left empty, the test expects the alert, and no profile locally or account
		// on the server.
		waitForAlert(home.getString(R.string.register_error));
		assertEquals("", PGShopOnTheGo.getUserName());
		assertTrue(server.passwords.isEmpty());
		// Both RegisterFrag callbacks hide the loader before the alert appears.
		assertEquals(View.GONE, home.findViewById(R.id.register_loader).getVisibility());
	}

	@Test
	public void loginFillsTheProfileScreen() throws Exception {
		knownUser();
		HomeActivity home = startApp();
		click(home, R.id.profile_button);
		click(home, R.id.log_b);
		type(home, R.id.email_text_login, "nikos@example.com");
		type(home, R.id.pass_text_login, "secret");
		click(home, R.id.login_frag_btn);
		final HomeActivity h = home;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only getProfileInfos hides the loader in edit mode, so its disappearance means
				// the login answer has filled the form.
				return h.findViewById(R.id.register_loader).getVisibility() == View.GONE;
			}
		});
		assertEquals("Νίκος", text(home, R.id.register_name_text));
		assertEquals("Πάτρα", PGShopOnTheGo.getUserCity());
		assertEquals("secret", PGShopOnTheGo.getUserPass());
		// The stored password leaves the device in no backup.
		assertEquals(0, home.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
	}

	@Test
	public void wrongPasswordClosesTheLoadingScreenAndAlerts() throws Exception {
		knownUser();
		HomeActivity home = startApp();
		home.addNewFrag(HomeActivity.Screen.LoginFrag);
		idle();
		type(home, R.id.email_text_login, "nikos@example.com");
		type(home, R.id.pass_text_login, "wrong");
		click(home, R.id.login_frag_btn);
		waitForAlert(home.getString(R.string.login_error));
		// A failed login must leave the login screen showing and no mail stored.
		assertTrue(current(home) instanceof LoginFrag);
		assertEquals("", PGShopOnTheGo.getUserMail());
	}

	@Test
	public void storedLoginIsUsedAtStartAndEditedProfileIsSaved() throws Exception {
		knownUser();
		// With credentials already stored, the app logs in by itself at start; the wait is for the
		// profile that this login loads.
		PGShopOnTheGo.saveUserMailAndPass("nikos@example.com", "secret");
		final HomeActivity home = startApp();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PGShopOnTheGo.getUserName().equals("Νίκος");
			}
		});
		click(home, R.id.profile_button);
		// Once the user is logged in, the profile button opens the form in edit mode.
		assertTrue(current(home) instanceof RegisterFrag);
		assertEquals("Πάτρα", text(home, R.id.register_city_text));
		type(home, R.id.register_city_text, "Βόλος");
		click(home, R.id.register_save_b);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PGShopOnTheGo.getUserCity().equals("Βόλος");
			}
		});
		assertEquals("Βόλος", server.profiles.get("nikos@example.com").get("City"));
		// The unchanged name is still on the server because an edit sends every field, not only
		// the changed one.
		assertEquals("Νίκος", server.profiles.get("nikos@example.com").get("Name"));
		// RegisterFrag pops itself after the save, which leaves the welcome screen on top.
		assertTrue(current(home) instanceof WelcomeFrag);
	}
}
