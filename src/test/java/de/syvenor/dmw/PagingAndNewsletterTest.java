package de.syvenor.dmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activitys.MenuHomeActivity;
import activitys.NewsLetterActivity;
import activitys.TopMomentsActivity;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;

import apiserver.ApiStubServer;

import model.UserDmw;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

/**
 * Moment lists that page on and come to an end, and the first-start newsletter answer and
 * picture.
 */
public class PagingAndNewsletterTest extends AppTestSupport {

	@Test
	public void topMomentsOfAllTimeShowASecondPage() throws Exception {
		postMoments("anna", 12);
		TopMomentsActivity top = (TopMomentsActivity) open(startApp(), R.id.home_menu_button_top_moments);
		int allTime = top.getResources().getStringArray(R.array.topmoment_filter_Values).length - 1;
		top.onNavigationItemSelected(allTime, allTime);
		assertEquals(12, dataRows(toEnd(top)));
	}

	@Test
	public void myMomentsShowAnEleventhMoment() throws Exception {
		loginAs("berta", "geheim2");
		for (int i = 1; i <= 11; i++) {
			server.addMoment("1", "Moment " + i, null, "berta", UserDmw.getUserSecret());
		}
		assertEquals(11, dataRows(toEnd(open(startApp(), R.id.home_menu_button_my_moments))));
	}

	@Test
	public void allMomentsListComesToAnEnd() throws Exception {
		postMoments("carl", 12);
		ListView list = toEnd(open(startApp(), R.id.home_menu_button_all_moments));
		assertEquals(12, dataRows(list));
		list.setSelection(11);
		idle();
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void firstStartNewsletterYesShowsTheServersAnswer() throws Exception {
		UserDmw.setFirstStartNewsletterSeen("false");
		loginAs("dora", "geheim4");
		MenuHomeActivity home = startApp();
		assertEquals(NewsLetterActivity.INTENT_EXTRA_NEWSLETTER_REGISTER_DMW,
				shadowOf(home).peekNextStartedActivityForResult().requestCode);
		Activity newsletter = next(home);
		click(newsletter, R.id.content_newsletter_button_ja);
		returnResult(home, NewsLetterActivity.INTENT_EXTRA_NEWSLETTER_REGISTER_DMW, newsletter);

		String message = dialogMessage();
		assertTrue(message, message.contains("ab jetzt weitere Informationen"));
	}

	@Test
	public void newsletterLoadingOverlayEndsWhenThePictureIsNoImage() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		ReflectionHelpers.setStaticField(ApiStubServer.class, "placeholderPng", "kein Bild".getBytes());
		UserDmw.setFirstStartNewsletterSeen("false");
		loginAs("emma", "geheim5");
		Activity newsletter = next(startApp());
		waitUntil(() -> !overlayShown());
		assertNull(((ImageView) newsletter.findViewById(R.id.content_newsletter_imageView)).getDrawable());
	}
}
