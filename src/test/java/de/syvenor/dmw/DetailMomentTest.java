/*
 * Checks the single-moment screen and the random-moments screen. Moments and comments are put on
 * the server directly, then the app is started and the screen is reached through the home screen
 * and the list of all moments. The assertions compare what the screens show, as collected by
 * shownText or read from single views, with what the server holds. openFromList returns only once
 * the list holds the row and the screen started by tapping it has been launched.
 */
package de.syvenor.dmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import activitys.DetailMomentActivity;
import activitys.MenuHomeActivity;
import activitys.MomentsActivity;
import activitys.RandomMomentsActivity;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

/** One moment with its comments: opening, commenting, reporting, and random moments. */
public class DetailMomentTest extends AppTestSupport {

	@Test
	public void tappedRowOpensMomentWithItsComments() throws Exception {
		String anna = account("anna", "geheim1");
		String id = moment(anna, "ich den Bus verpasse");
		// bob comments with his own account, so the moment has exactly one comment from a user
		// other than its author.
		server.addComment("Kenne ich!", id, null, "bob", account("bob", "geheim2"));

		DetailMomentActivity detail = openFromList(allMoments(startApp()), "ich den Bus verpasse");

		// shownText collects every visible text of the whole window, so the moment and its comment
		// are found wherever they are laid out.
		String shown = shownText(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("ich den Bus verpasse"));
		assertTrue(shown, shown.contains("Kenne ich!"));
		// The counter shows the one comment that bob added.
		assertEquals("1", text(detail, R.id.moment_bar_vote_comment_textView));
	}

	@Test
	public void commentIsShownCountedAndTakenBackToTheList() throws Exception {
		String id = moment(account("anna", "geheim1"), "ich den Bus verpasse");
		server.addComment("Kenne ich!", id, null, "bob", account("bob", "geheim2"));
		loginAs("carl", "geheim3");
		MomentsActivity list = allMoments(startApp());
		final DetailMomentActivity detail = openFromList(list, "ich den Bus verpasse");

		type(detail, R.id.comment_enter_line_edittext, "Mir auch passiert");
		click(detail, R.id.comment_enter_line_button);
		// Waits on the layout that holds the comments until the new one appears; the counter must
		// then have gone from 1 to 2.
		waitUntil(() -> shownText(detail.findViewById(R.id.basic_layout_LinearLayout)).contains("Mir auch passiert"));
		assertEquals("2", text(detail, R.id.moment_bar_vote_comment_textView));
		// The input is cleared only after sending, so it is polled as well.
		waitUntil(() -> text(detail, R.id.comment_enter_line_edittext).isEmpty());

		detail.onBackPressed();
		// resume pauses and resumes the same list activity, as on return from the detail screen,
		// so the row must show the new count without the list being built again.
		resume(list);
		// The row is looked up again on each poll, since the reload may replace the row views.
		waitUntil(() -> "2".equals(((TextView) row(list, 1, "ich den Bus verpasse")
				.findViewById(R.id.moment_bar_vote_comment_textView)).getText().toString()));
	}

	@Test
	public void reportedMomentLeavesTheList() throws Exception {
		String anna = account("anna", "geheim1");
		moment(anna, "ich den Bus verpasse");
		moment(anna, "es endlich Freitag ist");
		DetailMomentActivity detail = openFromList(allMoments(startApp()), "ich den Bus verpasse");

		selectMenuItem(detail, "Melden");

		assertEquals("Danke! Der Moment wurde gemeldet und wird geprüft.", dialogMessage());
		// Reads the server's moment list directly: the reported moment must be gone while the
		// other one stays, so the report did not simply empty the list.
		String listed = server.listMoments(null, "0", null, "10", null, null, null, null, null, null);
		assertFalse(listed, listed.contains("ich den Bus verpasse"));
		assertTrue(listed, listed.contains("es endlich Freitag ist"));
	}

	@Test
	public void randomMomentsShowTheServersMomentsOneAfterAnother() throws Exception {
		String anna = account("anna", "geheim1");
		moment(anna, "ich den Bus verpasse");
		moment(anna, "es endlich Freitag ist");
		MenuHomeActivity home = startApp();
		click(home, R.id.home_menu_button_random_moments);
		RandomMomentsActivity random = (RandomMomentsActivity) next(home);

		String first = shownMoment(random);
		assertTrue(first, first.equals("ich den Bus verpasse") || first.equals("es endlich Freitag ist"));
		String other = first;
		// A random pick can repeat the shown moment, so the next-moment item is chosen up to 30
		// times until a different text appears.
		for (int i = 0; i < 30 && other.equals(first); i++) {
			selectMenuItem(random, "N\u00e4chster Moment");
			other = shownMoment(random);
		}
		assertNotEquals(first, other);
		assertTrue(other, other.equals("ich den Bus verpasse") || other.equals("es endlich Freitag ist"));
	}

	private String moment(String secret, String text) throws Exception {
		// The server's JSON reply holds the new moment's id, which addComment takes to attach a
		// comment.
		return new JSONObject(server.addMoment("1", text, null, "anna", secret)).getString("momentId");
	}

	private MomentsActivity allMoments(MenuHomeActivity home) {
		click(home, R.id.home_menu_button_all_moments);
		return (MomentsActivity) next(home);
	}

	/** Taps the list's row that shows the text and returns the opened detail screen. */
	private DetailMomentActivity openFromList(MomentsActivity list, String text) {
		// row waits until at least one data row is loaded and a shown row contains the text.
		row(list, 1, text).performClick();
		idle();
		return (DetailMomentActivity) next(list);
	}

	/** The text of the moment the random screen shows, once it is loaded. */
	private String shownMoment(final RandomMomentsActivity random) {
		// The text view is looked for until it exists, so the text is read only once a moment is
		// on the screen.
		waitUntil(() -> random.findViewById(R.id.moment_detail_item_text_textview) != null);
		return text(random, R.id.moment_detail_item_text_textview);
	}
}
