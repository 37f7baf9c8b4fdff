/*
 * Puts two moments on the server as anna, starts the app from the splash screen and checks the
 * home screen's statistics text, along with the login and register buttons shown to a logged-out
 * user.
 */
package de.syvenor.dmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import activitys.MenuHomeActivity;

import android.view.View;

import org.junit.Test;

/** The app's start: splash screen, then the home screen with the server's statistics. */
public class HomeScreenTest extends AppTestSupport {

	@Test
	public void startsFromSplashToHomeWithStatistics() throws Exception {
		String secret = account("anna", "geheim1");
		server.addMoment("1", "ich den Bus verpasse", null, "anna", secret);
		server.addMoment("2", "es endlich Freitag ist", null, "anna", secret);

		final MenuHomeActivity home = startApp();
		// The statistics arrive from the server after start, so the text is polled until it holds
		// a 2.
		waitUntil(() -> text(home, R.id.statsDisplayTextView).contains("2"));

		String shown = shownText(home.getWindow().getDecorView());
		System.out.println("Home screen:\n" + shown);
		// \D*2\D+0\D* needs exactly two numbers, 2 and then 0, with only non-digits around them,
		// so a text such as 20 or 12 does not match.
		assertTrue(shown, text(home, R.id.statsDisplayTextView).matches("\\D*2\\D+0\\D*"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_menu_button_login).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_menu_button_register).getVisibility());
	}
}
