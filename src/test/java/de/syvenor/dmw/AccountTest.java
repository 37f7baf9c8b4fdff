/*
 * Robolectric tests that drive the account screens by clicking and typing. They then check both
 * what the user sees (dialogs, texts, button visibility) and what the server stored, through
 * direct calls on server. Each test sets up its own state with account or loginAs before startApp.
 * Results between activities are passed by hand with returnResult, so every flow names the request
 * code the caller expects.
 */
package de.syvenor.dmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activitys.AGBsActivity;
import activitys.ChangeDataActivity;
import activitys.ChangePasswordActivity;
import activitys.LoginActivity;
import activitys.MenuHomeActivity;
import activitys.NewsLetterActivity;
import activitys.RegisterActivity;
import activitys.ResetPasswordActivity;
import activitys.SettingsActivity;

import android.view.View;
import android.webkit.WebView;

import model.UserDmw;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Own accounts: register, log in, reset the password, log out and the settings screens. */
public class AccountTest extends AppTestSupport {

	/**
	 * Used both as the dialog text and as a substring of a failed login reply, so checking it
	 * proves that a password no longer works.
	 */
	private static final String WRONG_LOGIN = "Benutzername oder Passwort falsch.";
	private static final String SAVED = "Deine Daten wurden gespeichert.";

	/**
	 * The numeric request and result codes in this flow match those the activities use; if an
	 * activity changes one, this test must change too.
	 */
	@Test
	public void registersOwnAccountThroughTermsAndNewsletter() throws Exception {
		MenuHomeActivity home = startApp();
		click(home, R.id.home_menu_button_register);
		RegisterActivity register = (RegisterActivity) next(home);
		type(register, R.id.register_name_edittext, "neu");
		type(register, R.id.register_stadt_edittext, "Hamburg");
		type(register, R.id.register_email_edittext, "neu@example.org");
		type(register, R.id.register_password_edittext, "geheim1");
		type(register, R.id.register_passwordwdh_edittext, "geheim1");
		click(register, R.id.content_register_registrieren);

		AGBsActivity agbs = (AGBsActivity) next(register);
		// Waits until the accept button exists before the WebView is read or the button is
		// clicked.
		waitUntil(() -> agbs.findViewById(R.id.content_agbs_button_accept) != null);
		WebView terms = (WebView) agbs.findViewById(R.id.webViewAGB);
		// Checks the terms HTML that was handed to the WebView, not rendered text.
		assertTrue(shadowOf(terms).getLastLoadDataWithBaseURL().data.contains("<b>Nutzungsbedingungen</b>"));
		click(agbs, R.id.content_agbs_button_accept);
		returnResult(register, RegisterActivity.DMW_REGISTER, agbs);

		NewsLetterActivity newsletter = (NewsLetterActivity) next(register);
		click(newsletter, R.id.content_newsletter_button_ja);
		returnResult(register, 75, newsletter);

		returnResult(home, 111, register);
		// Register must finish with 112 for the home screen to treat it as a completed
		// registration.
		assertEquals(112, shadowOf(register).getResultCode());
		assertEquals("Willkommen, neu! Dein Konto wurde angelegt.", dialogMessage());
		assertEquals("Hallo, neu", text(home, R.id.welcomeTextView));
		// Reads the stored account straight from the server with the secret the app kept, proving
		// the data arrived and not just that the UI changed.
		JSONObject data = new JSONObject(server.getUserData("neu", UserDmw.getUserSecret(), null));
		assertEquals("Hamburg", data.getString("city"));
		assertEquals("neu@example.org", data.getString("email_address"));
		// A successful login reply contains "secret"; a failed one contains WRONG_LOGIN.
		assertTrue(server.login("neu", "geheim1", null).contains("secret"));
	}

	@Test
	public void registerRefusesShortOrDifferentPassword() {
		MenuHomeActivity home = startApp();
		click(home, R.id.home_menu_button_register);
		RegisterActivity register = (RegisterActivity) next(home);
		type(register, R.id.register_name_edittext, "neu");
		String refused = register.getString(R.string.register_dialog_passwordnotequal_message);
		// Two cases: equal but only four characters, and five characters that differ; both must
		// produce the same refusal.
		String[][] passwords = { { "abcd", "abcd" }, { "abcde", "abcdf" } };
		for (String[] pw : passwords) {
			type(register, R.id.register_password_edittext, pw[0]);
			type(register, R.id.register_passwordwdh_edittext, pw[1]);
			click(register, R.id.content_register_registrieren);
			// The message prefix names the failing pair.
			assertEquals(pw[0] + "/" + pw[1], refused, dialogMessage());
			// A null next activity proves the terms screen was not opened.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			// Closes the dialog before the next pair is tried.
			confirmDialog();
		}
	}

	@Test
	public void logsInWithOwnAccount() throws Exception {
		account("anna", "geheim1");
		MenuHomeActivity home = startApp();
		LoginActivity login = openLogin(home);
		type(login, R.id.login_benutzername_edittext, "anna");
		type(login, R.id.login_passwort_edittext, "geheim1");
		click(login, R.id.content_login_button_dmwlogin);

		returnResult(home, 566, login);
		assertEquals(567, shadowOf(login).getResultCode());
		assertEquals("Du bist jetzt angemeldet.", dialogMessage());
		assertEquals("Hallo, anna", text(home, R.id.welcomeTextView));
		// A logged-in home screen hides its login button.
		assertEquals(View.GONE, home.findViewById(R.id.home_menu_button_login).getVisibility());
	}

	@Test
	public void loginRefusesWrongPasswordAndStays() throws Exception {
		account("anna", "geheim1");
		LoginActivity login = openLogin(startApp());
		type(login, R.id.login_benutzername_edittext, "anna");
		type(login, R.id.login_passwort_edittext, "falsch");
		click(login, R.id.content_login_button_dmwlogin);

		assertEquals(WRONG_LOGIN, dialogMessage());
		// A failed login keeps the screen open and leaves no user logged in.
		assertFalse(login.isFinishing());
		assertFalse(UserDmw.isLogIn());
	}

	@Test
	public void resetsPasswordFromLoginScreen() throws Exception {
		account("anna", "geheim1");
		ResetPasswordActivity reset = openReset("anna@example.org");

		assertEquals("Wir haben dir ein neues Passwort an anna@example.org geschickt.", dialogMessage());
		confirmDialog();
		assertTrue(reset.isFinishing());
		// After a reset, the old password must fail on the server.
		assertTrue(server.login("anna", "geheim1", null).contains(WRONG_LOGIN));
	}

	@Test
	public void resetPasswordShowsErrorForUnknownEmail() throws Exception {
		account("anna", "geheim1");
		ResetPasswordActivity reset = openReset("niemand@example.org");

		assertEquals("Zu dieser E-Mail-Adresse gibt es kein Konto.", dialogMessage());
		confirmDialog();
		assertFalse(reset.isFinishing());
		// An unknown address leaves the existing password working.
		assertTrue(server.login("anna", "geheim1", null).contains("secret"));
	}

	@Test
	public void logoutShowsLoggedOutHomeAndSettingsAreNoLongerAvailable() throws Exception {
		loginAs("anna", "geheim1");
		MenuHomeActivity home = startApp();
		assertEquals("Hallo, anna", text(home, R.id.welcomeTextView));

		// Menu items are matched by their exact title text, leading spaces included.
		selectMenuItem(home, "Logout");
		assertEquals(home.getString(R.string.menu_home_welcome_dologin), text(home, R.id.welcomeTextView));
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_menu_button_login).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_menu_button_register).getVisibility());

		selectMenuItem(home, "  Einstellungen");
		// When logged out, settings only shows a dialog and starts no activity.
		assertEquals(home.getString(R.string.login_dialog_login_funktion_nicht_verfuegbar_text), dialogMessage());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void changesEmailAndCityInSettings() throws Exception {
		loginAs("anna", "geheim1");
		SettingsActivity settings = openSettings(startApp());
		click(settings, R.id.content_settings_daten_bearbeiten);
		ChangeDataActivity change = (ChangeDataActivity) next(settings);
		// The change screen is prefilled with the stored email.
		assertEquals("anna@example.org", text(change, R.id.content_change_data_email_edittext));
		type(change, R.id.content_change_data_email_edittext, "anna@neu.de");
		type(change, R.id.content_change_data_stadt_edittext, "Köln");
		click(change, R.id.content_change_data_button_speichern);

		assertEquals(SAVED, dialogMessage());
		JSONObject data = new JSONObject(server.getUserData("anna", UserDmw.getUserSecret(), null));
		assertEquals("anna@neu.de", data.getString("email_address"));
		assertEquals("Köln", data.getString("city"));
	}

	@Test
	public void changesPasswordInSettings() throws Exception {
		loginAs("anna", "geheim1");
		SettingsActivity settings = openSettings(startApp());
		click(settings, R.id.content_settings_passwort_aendern);
		ChangePasswordActivity change = (ChangePasswordActivity) next(settings);
		type(change, R.id.content_change_passwort_passwort_edittext, "neuesPw");
		type(change, R.id.content_change_passwort_passwortwidh_edittext, "neuesPw");
		click(change, R.id.content_change_passwort_button_speichern);

		assertEquals(SAVED, dialogMessage());
		assertTrue(server.login("anna", "geheim1", null).contains(WRONG_LOGIN));
		assertTrue(server.login("anna", "neuesPw", null).contains("secret"));
	}

	@Test
	public void deletesAccountInSettings() throws Exception {
		loginAs("anna", "geheim1");
		MenuHomeActivity home = startApp();
		SettingsActivity settings = openSettings(home);
		click(settings, R.id.content_settings_account_loeschen);
		// Deletion first asks for confirmation; confirmDialog accepts it.
		assertEquals(settings.getString(R.string.settings_Account_accloeschen_dialog_text), dialogMessage());
		confirmDialog();

		assertEquals("Dein Konto wurde gelöscht.", dialogMessage());
		assertTrue(server.login("anna", "geheim1", null).contains(WRONG_LOGIN));
		assertFalse(UserDmw.isLogIn());
		// The home screen is resumed before its login button is checked, as it would be on
		// returning to it.
		resume(home);
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_menu_button_login).getVisibility());
	}

	private LoginActivity openLogin(MenuHomeActivity home) {
		click(home, R.id.home_menu_button_login);
		return (LoginActivity) next(home);
	}

	private ResetPasswordActivity openReset(String email) {
		// Starts a fresh app each time, so each reset test begins on the home screen.
		LoginActivity login = openLogin(startApp());
		click(login, R.id.content_login_button_reset_password);
		ResetPasswordActivity reset = (ResetPasswordActivity) next(login);
		type(reset, R.id.reset_passwort_email_edittext, email);
		click(reset, R.id.reset_passwort_button_anfordern);
		return reset;
	}

	private SettingsActivity openSettings(MenuHomeActivity home) {
		// Uses the same padded title as the logout test.
		selectMenuItem(home, "  Einstellungen");
		return (SettingsActivity) next(home);
	}

}
