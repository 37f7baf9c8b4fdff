/*
 * Drives the chat screen against the test server. Accounts and messages are made straight through
 * the server requester, then carl is logged in, the app is started and the chat is opened from the
 * home screen. Each test reads the screen through the list helpers of AppTestSupport and checks
 * the server's side through anna's chat reply. openChat and openChatAfterAnnasGreeting fill the
 * fields home and anna, and the later steps that use them (returnResult on home, onlineUsers with
 * anna) depend on those helpers having run first.
 */
package de.syvenor.dmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activitys.ChatActivity;
import activitys.ChatUsersOnlineActivity;
import activitys.MenuHomeActivity;

import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The chat: earlier and new messages, sending, the online users, leaving, and its login rule. */
public class ChatTest extends AppTestSupport {

	/**
	 * Set by openChat. Tests that leave the chat hand the chat's result back to this screen.
	 */
	private MenuHomeActivity home;
	/** The secret of anna, who greets in the chat before carl comes. */
	private String anna;

	@Test
	public void openedChatShowsEarlierMessages() throws Exception {
		anna = account("anna", "geheim1");
		server.sendMessages("Hallo zusammen", "anna", anna, null);
		server.sendMessages("Wer ist noch da?", "anna", anna, null);

		ChatActivity chat = openChat();

		// row waits until the list holds at least two data rows and one of its shown rows contains
		// the text.
		row(chat, 2, "Hallo zusammen");
		row(chat, 2, "Wer ist noch da?");
	}

	@Test
	public void sentMessageIsShownAndOnTheServer() throws Exception {
		ChatActivity chat = openChatAfterAnnasGreeting();

		type(chat, R.id.comment_enter_line_edittext, "Hallo Anna");
		click(chat, R.id.comment_enter_line_button);

		row(chat, 2, "Hallo Anna");
		assertEquals("", text(chat, R.id.comment_enter_line_edittext));
		// Anna's view of the messages on the server must hold the text too, so the message was
		// really sent and is not only shown in the app.
		assertTrue(server.getLatestMessages("anna", anna, "1").contains("Hallo Anna"));
	}

	@Test
	public void messageOfAnotherUserShowsAfterReload() throws Exception {
		ChatActivity chat = openChatAfterAnnasGreeting();

		server.sendMessages("Ist jemand da?", "anna", anna, null);
		// Moves the main looper's clock six seconds on, so main-thread work the chat has scheduled
		// within that time runs without a real wait.
		shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);

		row(chat, 2, "Ist jemand da?");
	}

	@Test
	public void pickedOnlineUserIsPutIntoTheMessage() throws Exception {
		ChatActivity chat = openChatAfterAnnasGreeting();

		selectMenuItem(chat, "Online");
		ChatUsersOnlineActivity online = (ChatUsersOnlineActivity) next(chat);
		// Waiting for carl's row first makes sure the online list has loaded before anna's row is
		// tapped.
		row(online, 2, "carl");
		row(online, 2, "anna").performClick();
		// returnResult passes 58 to the chat's onActivityResult as the request code, together with
		// the online screen's result, as Android would on return.
		returnResult(chat, 58, online);

		assertEquals("anna: ", text(chat, R.id.comment_enter_line_edittext));
	}

	@Test
	public void leavingTheChatTakesTheUserOffline() throws Exception {
		ChatActivity chat = openChatAfterAnnasGreeting();
		// Opening the chat puts carl into the online list that the server sends to anna.
		assertTrue(onlineUsers(anna).contains("carl"));

		chat.onBackPressed();
		// onBackPressed only finishes the chat; returnResult hands its result to the home screen
		// and resumes it.
		returnResult(home, 57, chat);

		// Polled with waitUntil, so requests the app makes while leaving have time to reach the
		// server.
		waitUntil(() -> !onlineUsers(anna).contains("carl"));
	}

	@Test
	public void loggedOutUserGetsNoChat() {
		home = startApp();
		click(home, R.id.home_menu_button_chat);

		assertEquals("Diese Funktion gibt es nur, wenn du angemeldet bist.", dialogMessage());
	}

	/** Logs the app in as carl, starts it and opens the chat from the home screen. */
	private ChatActivity openChat() throws Exception {
		// loginAs fills UserDmw before startApp, so the started app lets carl into the chat.
		loginAs("carl", "geheim3");
		home = startApp();
		click(home, R.id.home_menu_button_chat);
		return (ChatActivity) next(home);
	}

	/** anna says "Hallo zusammen", then carl opens the chat and sees it. */
	private ChatActivity openChatAfterAnnasGreeting() throws Exception {
		anna = account("anna", "geheim1");
		server.sendMessages("Hallo zusammen", "anna", anna, null);
		ChatActivity chat = openChat();
		// Waiting for the greeting makes sure the chat's first load has finished before the test
		// goes on.
		row(chat, 1, "Hallo zusammen");
		return chat;
	}

	/** The names in the online list of the server's chat reply to anna. */
	private String onlineUsers(String annasSecret) {
		try {
			JSONArray users = new JSONObject(server.getLatestMessages("anna", annasSecret, null))
					.getJSONArray("onlineUsers");
			StringBuilder names = new StringBuilder();
			for (int i = 0; i < users.length(); i++) {
				// Each name is followed by a space, and callers test the result with contains.
				names.append(users.getJSONObject(i).getString("username")).append(' ');
			}
			return names.toString();
		} catch (Exception e) {
			// Every failure becomes an AssertionError, so the method can run inside the
			// BooleanSupplier of waitUntil, which can't throw checked exceptions.
			throw new AssertionError(e);
		}
	}
}
