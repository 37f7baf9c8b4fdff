/*
 * Runs moments end to end: each test fills the stub API server through the requester, starts the
 * app at the splash screen, opens a home menu screen and checks both what the list rows show and
 * what the server holds afterwards. The helpers at the end scroll a ListView to a position before
 * reading a row, because the list only has views for rows in sight. backdate changes a stored
 * moment's time by reflection so the time span filters can be tested.
 */
package de.syvenor.dmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activitys.AGBsActivity;
import activitys.AddMomentActivity;
import activitys.TopMomentsActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import apiserver.ApiStubServer;

import java.util.Map;

import model.ApiFactory;
import model.UserDmw;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Writing, listing, ranking, deleting, voting on and sharing moments, from the home screen. */
public class MomentsTest extends AppTestSupport {

	@Test
	public void addsMomentWhenLoggedIn() throws Exception {
		// Logging in first lets the send go straight through, with no terms screen, and the moment
		// carries berta's name.
		loginAs("berta", "geheim2");
		AddMomentActivity add = (AddMomentActivity) open(startApp(), R.id.home_menu_button_add_moment);
		sendMoment(add, "ich den Schlüssel finde");

		assertEquals("Dein Moment wurde gespeichert.", dialogMessage());
		confirmDialog();
		// The add screen finishes only once the saved dialog is confirmed.
		assertTrue(add.isFinishing());
		JSONObject m = serverMoments().getJSONObject(0);
		assertEquals("ich den Schlüssel finde", m.getString("text"));
		assertEquals("berta", m.getString("username"));
	}

	@Test
	public void addsMomentAnonymouslyAfterAcceptingTheTerms() throws Exception {
		// Setup deleted the user, so sending first asks for the terms through
		// startActivityForResult and nothing reaches the server yet.
		AddMomentActivity add = (AddMomentActivity) open(startApp(), R.id.home_menu_button_add_moment);
		sendMoment(add, "niemand zuschaut");
		assertEquals(0, serverMoments().length());

		assertEquals(AGBsActivity.ACTIVITY_ACTION_ACCEPT_AGB_ADD_MESSAGE,
				shadowOf(add).peekNextStartedActivityForResult().requestCode);
		Activity agbs = next(add);
		assertTrue(agbs instanceof AGBsActivity);
		// The accept button may not be built yet when the terms screen starts.
		waitUntil(() -> agbs.findViewById(R.id.content_agbs_button_accept) != null);
		click(agbs, R.id.content_agbs_button_accept);
		// Handing the acceptance back makes the add screen send the moment, this time as Anonym.
		returnResult(add, AGBsActivity.ACTIVITY_ACTION_ACCEPT_AGB_ADD_MESSAGE, agbs);

		assertEquals("Dein Moment wurde gespeichert.", dialogMessage());
		JSONObject m = serverMoments().getJSONObject(0);
		assertEquals("niemand zuschaut", m.getString("text"));
		assertEquals("Anonym", m.getString("username"));
	}

	@Test
	public void allMomentsShowsNewestFirstAndASecondPage() throws Exception {
		postMoments("carl", 13);
		Activity moments = open(startApp(), R.id.home_menu_button_all_moments);
		ListView list = (ListView) moments.findViewById(android.R.id.list);
		waitUntil(() -> dataRows(list) > 0);
		// Newest first: row i shows Moment 13 - i, so row 0 is Moment 13, row 10 is Moment 3 and
		// row 12 is Moment 1.
		assertEquals("Moment 13", rowText(list, 0));

		// Selecting the last data row over and over makes the list load more rows until all 13 are
		// there.
		listWithRows(moments, 13);
		assertEquals(13, dataRows(list));
		assertEquals("Moment 3", rowText(list, 10));
		assertEquals("Moment 1", rowText(list, 12));
	}

	@Test
	public void topMomentsRankByVotesAndByComments() throws Exception {
		// Moment 2 gets two up-votes, from emil and dora. Moment 3 gets one down-vote and the only
		// comment. So Moment 2 leads by votes and Moment 3 leads by comments.
		String secret = postMoments("dora", 3);
		String emil = account("emil", "geheim5");
		server.voteMoment("emil", emil, "up", "2", null);
		server.voteMoment("dora", secret, "up", "2", null);
		server.voteMoment("emil", emil, "down", "3", null);
		server.addComment("na ja", "3", null, "emil", emil);

		TopMomentsActivity top = (TopMomentsActivity) open(startApp(), R.id.home_menu_button_top_moments);
		ListView list = listWithRows(top, 3);
		assertEquals("Moment 2", rowText(list, 0));
		assertEquals("2", rowField(list, 0, R.id.moment_bar_vote_pro_textView));
		assertTrue(rowField(list, 0, R.id.moment_detail_user_textView).startsWith("#1 dora"));

		click(top, R.id.tabMeisteKommentare);
		list = listWithRows(top, 3);
		assertEquals("Moment 3", rowText(list, 0));
		assertEquals("1", rowField(list, 0, R.id.moment_bar_vote_comment_textView));

		// dora's own best moment, as the API client loads it.
		UserDmw.setLoginUserData(ApiFactory.loginUser("dora", "pw-dora"));
		// loadTopUserMoment returns the logged-in user's best moment, which for dora is Moment 2
		// with its two up-votes.
		assertEquals("Moment 2", ApiFactory.loadTopUserMoment().getText());
	}

	@Test
	public void topMomentsLeaveOutMomentsOlderThanTheTimeSpan() throws Exception {
		// The ages become 40, 10 and 3 days for moments 1 to 3, while moment 4 stays fresh.
		postMoments("fritz", 4);
		backdate(1, 40);
		backdate(2, 10);
		backdate(3, 3);
		TopMomentsActivity top = (TopMomentsActivity) open(startApp(), R.id.home_menu_button_top_moments);
		String[] spans = top.getResources().getStringArray(R.array.topmoment_filter_Values);
		// Span i must show i + 1 moments, so each wider span takes in the next older moment. For
		// example, span 0 shows only moment 4 and span 1 adds the 3-day-old moment 3.
		for (int i = 0; i < spans.length; i++) {
			// Called directly with the position instead of tapping the action bar's drop-down.
			top.onNavigationItemSelected(i, i);
			assertEquals(spans[i], i + 1, dataRows(toEnd(top)));
		}
	}

	@Test
	public void myMomentsListsOwnMomentsAndDeletesOne() throws Exception {
		// gustav's moments exist on the server, but the list must show only hanna's two.
		postMoments("gustav", 2);
		loginAs("hanna", "geheim7");
		server.addMoment("1", "mein erster", null, "hanna", UserDmw.getUserSecret());
		server.addMoment("1", "mein zweiter", null, "hanna", UserDmw.getUserSecret());

		Activity mine = open(startApp(), R.id.home_menu_button_my_moments);
		ListView list = toEnd(mine);
		assertEquals(2, dataRows(list));
		assertEquals("mein zweiter", rowText(list, 0));

		// Row 0 is the newer "mein zweiter", and the dialog's positive button confirms the delete.
		row(list, 0).findViewById(R.id.moment_list_item_deletable_trash).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Dein Moment wurde gelöscht.", dialogMessage());
		waitUntil(() -> dataRows(list) == 1);
		assertEquals("mein erster", rowText(list, 0));
		JSONArray left = serverMoments();
		// Three are left: gustav's two and "mein erster".
		assertEquals(3, left.length());
		for (int i = 0; i < left.length(); i++) {
			assertFalse(left.getJSONObject(i).getString("text").equals("mein zweiter"));
		}
	}

	@Test
	public void votesChangeTheRowToTheServersCounts() throws Exception {
		String ida = postMoments("ida", 2);
		loginAs("jan", "geheim8");
		Activity moments = open(startApp(), R.id.home_menu_button_all_moments);
		ListView list = listWithRows(moments, 2);

		// Another user votes meanwhile, so the row must take the server's counts.
		server.voteMoment("ida", ida, "up", "2", null);
		server.voteMoment("ida", ida, "down", "1", null);

		// Row 0 is moment 2, which already has ida's up-vote, so jan's up-vote makes 2. Row 1 is
		// moment 1, where ida's and jan's down-votes also make 2.
		row(list, 0).findViewById(R.id.moment_item_votebar_proField_LinearLayout).performClick();
		waitUntil(() -> "2".equals(rowField(list, 0, R.id.moment_bar_vote_pro_textView)));
		row(list, 1).findViewById(R.id.moment_item_votebar_contraField_LinearLayout).performClick();
		waitUntil(() -> "2".equals(rowField(list, 1, R.id.moment_bar_vote_contra_textView)));

		JSONArray onServer = serverMoments();
		assertEquals("2", onServer.getJSONObject(0).getString("votes_up"));
		assertEquals("2", onServer.getJSONObject(1).getString("votes_down"));
		// The counts nobody voted on must stay 0 after the server's counts are taken over.
		assertEquals("0", rowField(list, 0, R.id.moment_bar_vote_contra_textView));
		assertEquals("0", rowField(list, 1, R.id.moment_bar_vote_pro_textView));
	}

	@Test
	public void votingLoggedOutShowsThatLoginIsNeeded() throws Exception {
		postMoments("karl", 1);
		Activity moments = open(startApp(), R.id.home_menu_button_all_moments);
		ListView list = listWithRows(moments, 1);

		// Logged out, the vote only shows the login dialog, and the server's count stays 0.
		row(list, 0).findViewById(R.id.moment_item_votebar_proField_LinearLayout).performClick();
		assertEquals(moments.getString(R.string.login_dialog_login_funktion_nicht_verfuegbar_text), dialogMessage());
		assertEquals("0", serverMoments().getJSONObject(0).getString("votes_up"));
	}

	@Test
	public void shareOffersTheMomentsUrl() throws Exception {
		postMoments("lena", 1);
		Activity moments = open(startApp(), R.id.home_menu_button_all_moments);
		ListView list = listWithRows(moments, 1);

		row(list, 0).findViewById(R.id.moment_item_votebar_shareField_LinearLayout).performClick();
		// Sharing starts a chooser that wraps an ACTION_SEND intent, and its text must hold the
		// server's momentUrl.
		Intent chooser = shadowOf(moments).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String url = serverMoments().getJSONObject(0).getString("momentUrl");
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains(url));
	}

	// ------------------------------------------------------------------ helpers

	private void sendMoment(AddMomentActivity add, String text) {
		Spinner categories = (Spinner) add.findViewById(R.id.content_add_moment_kategorie_spinner);
		waitUntil(() -> categories.getVisibility() == View.VISIBLE && categories.getCount() > 0);
		// The category at position 1 must be "Arbeit", and it is selected before typing.
		assertEquals("Arbeit", categories.getItemAtPosition(1).toString());
		categories.setSelection(1);
		type(add, R.id.add_moment_editText, text);
		click(add, R.id.content_add_moment_button_abschicken);
	}

	private JSONArray serverMoments() throws Exception {
		// The server lists moments newest first, so index 0 is the latest one posted.
		return new JSONArray(server.listMoments("false", "0", null, "100", null, null, null, null, null, null));
	}

	/** Makes a moment posted the given number of days ago (the server stamps moments now). */
	private static void backdate(int momentId, int days) {
		// Keys are moment ids. Time is moved back in seconds with long arithmetic, so 3 days takes
		// off 259200.
		Map<Integer, ?> moments = ReflectionHelpers.getStaticField(ApiStubServer.class, "moments");
		Object m = moments.get(momentId);
		long time = ReflectionHelpers.getField(m, "time");
		ReflectionHelpers.setField(m, "time", time - days * 24L * 3600);
	}

	/** The row's view as the list shows it, scrolled into sight. */
	private View row(ListView list, int position) {
		// Child views exist only for visible rows, so the child index is position minus the first
		// visible position. For example, position 12 with first visible 8 is child 4.
		list.setSelection(position);
		// Scrolling is laid out on the looper, so the test waits until the row is in sight.
		waitUntil(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null
				&& list.getFirstVisiblePosition() <= position);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private String rowField(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	private String rowText(ListView list, int position) {
		return rowField(list, position, R.id.moment_detail_item_text_textview);
	}

}
