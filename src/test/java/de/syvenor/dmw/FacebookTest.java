/*
 * Drives the Facebook paths of the app. The test chooses the profile that Facebook hands out with
 * Facebook.setProfile and links accounts on the server directly through the requester. Each
 * Facebook step starts a screen of its own: facebookDone launches it and passes its result back to
 * the screen that started it, under the request code the test gives. friendsWithMoments builds the
 * friends' data, logs anna in and opens her friends' list, which several tests then read through
 * the row helper that matches a friend's name view.
 */
package de.syvenor.dmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activitys.FriendsActivity;
import activitys.FriendsMomentsActivity;
import activitys.MenuHomeActivity;
import activitys.MomentsOfFriendsActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;

import model.Moment;
import model.UserDmw;
import model.bean.UserFBLoginBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Facebook: login, register, linking in the settings, and the friends' lists. */
public class FacebookTest extends AppTestSupport {

	@Test
	public void logsInWithFacebookOnlyForAProfileLinkedOnTheServer() throws Exception {
		// Makes the server know Facebook id 1001, which the last login attempt uses; the welcome
		// text later shows the name fb1001.
		server.connectWithFacebookSession("1001", "token", null, "false", "false");
		MenuHomeActivity home = startApp();
		click(home, R.id.home_menu_button_login);
		Activity login = next(home);

		// No profile: Facebook cancels, the login screen stays and nobody is logged in.
		click(login, R.id.content_login_button_anmeldem_mit_facebook);
		// The result code is read from the Facebook screen that facebookDone launched and
		// returned.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(facebookDone(login, 30)).getResultCode());
		// A profile without its locale, then a kept session that no profile answers: both end
		// unsuccessful.
		Facebook.setProfile("2002", "Otto Fremd", null);
		click(login, R.id.content_login_button_anmeldem_mit_facebook);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(facebookDone(login, 30)).getResultCode());
		Facebook.setProfile(null, null, null);
		click(login, R.id.content_login_button_anmeldem_mit_facebook);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(facebookDone(login, 30)).getResultCode());
		// A profile not linked to any account: the server refuses.
		Facebook.setProfile("2002", "Otto Fremd", "DE");
		click(login, R.id.content_login_button_anmeldem_mit_facebook);
		// Here the Facebook screen succeeds, so the refusal comes from the server and shows as a
		// dialog on the login screen.
		facebookDone(login, 30);
		dialogSays("Kein Konto mit diesem Facebook-Konto verknüpft.");
		assertFalse(login.isFinishing());
		assertFalse(UserDmw.isLogIn());

		Facebook.setProfile("1001", "Fritz Fuchs", "DE");
		click(login, R.id.content_login_button_anmeldem_mit_facebook);
		facebookDone(login, 30);
		// After a successful login the login screen finishes; its result goes back to home, which
		// then shows the success dialog.
		returnResult(home, 566, login);
		dialogSays("Du bist jetzt mit Facebook angemeldet.");
		// resume brings home back to the front, so the welcome text is refreshed for the new
		// login.
		resume(home);
		// The account that the session linked is named fb followed by the Facebook id.
		assertEquals("Hallo, fb1001", text(home, R.id.welcomeTextView));
		assertTrue(UserDmw.isFBLogIn());
	}

	@Test
	public void registersWithFacebookAfterTermsAndNewsletter() throws Exception {
		Facebook.setProfile("4004", "Rita Rot", "DE");
		MenuHomeActivity home = startApp();
		click(home, R.id.home_menu_button_register);
		Activity register = next(home);
		click(register, R.id.content_register_anmelden_mit_facebook);
		// The Facebook register path first opens the terms screen; the wait covers an accept
		// button that is not yet in the layout when the screen starts.
		final Activity terms = next(register);
		waitUntil(() -> terms.findViewById(R.id.content_agbs_button_accept) != null);
		click(terms, R.id.content_agbs_button_accept);
		// Each child's result goes back to the screen that started it, in order: terms and
		// Facebook to the register screen, then the newsletter screen, and last the register
		// screen to home.
		returnResult(register, 20, terms);
		facebookDone(register, 45);
		Activity newsletter = next(register);
		click(newsletter, R.id.content_newsletter_button_ja);
		returnResult(register, 76, newsletter);
		returnResult(home, 111, register);

		dialogSays("Willkommen, fb4004! Dein Konto wurde mit Facebook angelegt.");
		resume(home);
		assertEquals("Hallo, fb4004", text(home, R.id.welcomeTextView));
		// The server looks the user up by Facebook id 4004 and must give the name fb4004.
		assertEquals("fb4004", new JSONObject(server.getUserData(null, null, "4004")).getString("username"));
	}

	@Test
	public void settingsLinkShowFriendsAndUnlinkFacebook() throws Exception {
		loginAs("anna", "geheim1");
		Facebook.setProfile("5005", "Anna Alt", "DE");
		MenuHomeActivity home = startApp();
		// selectMenuItem compares titles exactly, so the two leading spaces of this menu title are
		// needed.
		selectMenuItem(home, "  Einstellungen");
		Activity settings = next(home);
		// Before linking, the unlink button is hidden.
		assertEquals(View.GONE, settings.findViewById(R.id.content_settings_facebooklockout).getVisibility());

		click(settings, R.id.content_settings_facebooklogin);
		facebookDone(settings, 46);
		dialogSays("Dein Konto ist jetzt mit Facebook verknüpft.");
		// The link is checked on the server, not only in the app.
		assertEquals("5005", userData().getString("fb_user_id"));
		// assertVisible polls, since the buttons change only after the server has answered.
		assertVisible(settings, R.id.content_settings_facebooklockout, R.id.content_settings_facebookfreunde_anzeigen);
		assertEquals(View.GONE, settings.findViewById(R.id.content_settings_facebooklogin).getVisibility());

		click(settings, R.id.content_settings_facebookfreunde_anzeigen);
		// Only checks that the friends button starts a FriendsActivity.
		assertTrue(next(settings) instanceof FriendsActivity);

		click(settings, R.id.content_settings_facebooklockout);
		dialogSays("Die Verknüpfung mit Facebook wurde aufgehoben.");
		// Unlinking leaves an empty fb_user_id on the server.
		assertEquals("", userData().getString("fb_user_id"));
		// The link button comes back only after the server has answered, so its visibility is
		// polled.
		waitUntil(() -> settings.findViewById(R.id.content_settings_facebooklogin).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, settings.findViewById(R.id.content_settings_facebookfreunde_anzeigen).getVisibility());
	}

	@Test
	public void friendsListShowsNamePictureAndCounts() throws Exception {
		Activity friends = friendsWithMoments();
		ListView list = listWithRows(friends, 2);
		// Only bert and carla are listed; anna, though linked too, is not in her own list.
		assertEquals(2, dataRows(list));
		View bert = row(list, "bert");
		// The counts add up over bert's moments: up votes on moments 1 and 2 make 2, carla's down
		// vote on moment 2 makes 1, and the comment on moment 1 makes 1.
		assertEquals("2", text(bert, R.id.moment_bar_vote_pro_textView));
		assertEquals("1", text(bert, R.id.moment_bar_vote_contra_textView));
		assertEquals("1", text(bert, R.id.moment_bar_vote_comment_textView));
		ImageView avatar = bert.findViewById(R.id.friend_avatar_imageView);
		// The avatar must hold a loaded bitmap, not just an empty drawable.
		assertNotNull(((BitmapDrawable) avatar.getDrawable()).getBitmap());
		// Carla kocht got no votes, so carla's row shows 0 up votes.
		assertEquals("0", text(row(list, "carla"), R.id.moment_bar_vote_pro_textView));
	}

	@Test
	public void tappingAFriendShowsThatFriendsMoments() throws Exception {
		Activity friends = friendsWithMoments();
		// bert logs in on the server to post ten more moments, giving him 2 + 10 = 12.
		String bert = new JSONObject(server.login("bert", "geheim1", null)).getString("secret");
		for (int i = 1; i <= 10; i++) {
			server.addMoment("1", "Bert mehr " + i, null, "bert", bert);
		}
		final ListView list = listWithRows(friends, 2);
		row(list, "bert").performClick();
		Activity moments = next(friends);
		assertEquals("Momente von bert", ((FriendsMomentsActivity) moments).getSupportActionBar().getTitle());
		// More than a page of ten: all twelve of bert's moments, and none of carla's.
		ListView shown = toEnd(moments);
		// toEnd keeps scrolling until no loading row is left, so the count covers every page that
		// was loaded.
		assertEquals(12, dataRows(shown));
		for (int i = 0; i < 12; i++) {
			// The items are read from the adapter, not from the shown views, so rows scrolled out
			// of view are checked too.
			String text = ((Moment) shown.getAdapter().getItem(i)).getText();
			assertTrue(text, text.startsWith("Bert"));
		}

		// Back on the list, the tapped friend's row is reloaded with the new counts.
		server.voteMoment("anna", UserDmw.getUserSecret(), "up", "2", null);
		resume(friends);
		// The row is looked up again on each poll, since the reload may replace the row views.
		waitUntil(() -> "3".equals(text(row(list, "bert"), R.id.moment_bar_vote_pro_textView)));
	}

	@Test
	public void friendsListKeepsWorkingWhenAFriendLeavesOrTheReloadFails() throws Exception {
		Activity friends = friendsWithMoments();
		final ListView list = listWithRows(friends, 2);
		// carla, the last row, unlinks Facebook while her moments are shown.
		row(list, "carla").performClick();
		next(friends);
		String carla = new JSONObject(server.login("carla", "geheim1", null)).getString("secret");
		server.disconnectFromFacebook("carla", carla, null);
		resume(friends);
		// Resuming reloads the list: only bert's row may remain, and the loading overlay must have
		// closed.
		waitUntil(() -> dataRows(list) == 1 && !overlayShown());

		// anna's own link is gone: the reload fails with the server's text.
		row(list, "bert").performClick();
		// bert's row is opened only so that coming back to the list reloads it.
		next(friends);
		server.disconnectFromFacebook("anna", UserDmw.getUserSecret(), null);
		resume(friends);
		dialogSays("Verknüpfe dein Konto mit Facebook, um deine Freunde zu sehen.");
		// Even after the failed reload, the overlay must close.
		waitUntil(() -> !overlayShown());
	}

	@Test
	public void momentsOfFriendsListsTheMomentsOfAllFriends() throws Exception {
		friendsWithMoments();
		// MomentsOfFriendsActivity is built straight from an intent, not reached through a button.
		Activity moments = Robolectric.buildActivity(MomentsOfFriendsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MomentsOfFriendsActivity.class)).setup().get();
		ListView list = listWithRows(moments, 3);
		assertEquals(3, dataRows(list));
		String shown = shownText(list);
		// (?s) lets . match the line breaks that shownText puts between rows; the pattern needs
		// the three moments in this order.
		assertTrue(shown, shown.matches("(?s).*Bert erstens.*Bert zweitens.*Carla kocht.*"));
		// anna's own moment must not appear among her friends' moments.
		assertFalse(shown, shown.contains("Anna selbst"));
	}

	/**
	 * Friends bert (moments voted 2 up, 1 down, 1 comment) and carla (one moment) are linked to
	 * Facebook; anna, linked too, is logged in and opens her friends from the home screen.
	 */
	private Activity friendsWithMoments() throws Exception {
		String bert = linked("bert", "3003");
		String carla = linked("carla", "3004");
		server.addMoment("1", "Bert erstens", null, "bert", bert);
		server.addMoment("1", "Bert zweitens", null, "bert", bert);
		server.addMoment("1", "Carla kocht", null, "carla", carla);
		server.voteMoment("carla", carla, "up", "1", null);
		server.voteMoment("bert", bert, "up", "2", null);
		server.voteMoment("carla", carla, "down", "2", null);
		server.addComment("Stimmt", "1", null, "carla", carla);
		loginAs("anna", "geheim1");
		// The link call needs anna's secret, so it runs after loginAs has filled UserDmw.
		server.connectWithFacebook("anna", UserDmw.getUserSecret(), "3005", null);
		server.addMoment("1", "Anna selbst", null, "anna", UserDmw.getUserSecret());
		// The app's Facebook login data gets the same id, 3005, that the server holds for anna.
		UserDmw.setFBLoginUserData(new UserFBLoginBean("token", "Anna", "3005"));

		MenuHomeActivity home = startApp();
		click(home, R.id.home_menu_button_momente_von_freunden);
		return next(home);
	}

	/**
	 * Makes an account, links it on the server to the given Facebook id and returns the account's
	 * secret.
	 */
	private String linked(String name, String fbUserId) throws Exception {
		String secret = account(name, "geheim1");
		server.connectWithFacebook(name, secret, fbUserId, null);
		return secret;
	}

	/** The list row that shows that friend's name. */
	private View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			View tv = row.findViewById(R.id.friend_username_textview);
			// Compares the whole text of the name view, so a name that only appears elsewhere in a
			// row does not match.
			if (tv != null && name.equals(((TextView) tv).getText().toString())) {
				return row;
			}
		}
		// Only rows that are currently laid out are searched; a name outside them fails here.
		throw new AssertionError("no row for " + name);
	}

	/**
	 * Unlike the inherited text, looks inside one view, such as a single list row.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Runs the FacebookDMW that the screen started and hands its result back. */
	private Activity facebookDone(Activity parent, int requestCode) {
		Activity fb = next(parent);
		returnResult(parent, requestCode, fb);
		return fb;
	}

	/** Waits until the shown dialog (not a loading overlay) has that message. */
	private void dialogSays(String message) {
		// dialogMessage already waits for a shown dialog; the outer wait repeats until the latest
		// one has this message, so an earlier dialog does not end the check.
		waitUntil(() -> message.equals(dialogMessage()));
	}

	/**
	 * Polls until every given view is visible, and fails after the 15 seconds of waitUntil.
	 */
	private void assertVisible(final Activity activity, final int... ids) {
		waitUntil(() -> {
			for (int id : ids) {
				if (activity.findViewById(id).getVisibility() != View.VISIBLE) {
					return false;
				}
			}
			return true;
		});
	}

	/** The server's data of the logged-in user. */
	private JSONObject userData() throws Exception {
		// Asks by the logged-in name and secret, with no Facebook id given.
		return new JSONObject(server.getUserData(UserDmw.getUserName(), UserDmw.getUserSecret(), null));
	}
}
