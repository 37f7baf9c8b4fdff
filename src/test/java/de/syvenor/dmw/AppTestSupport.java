package de.syvenor.dmw;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import activitys.MenuHomeActivity;
import activitys.SplashScreenActivity;

import adapter.MomentAdapterActivityHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import apiserver.ApiStubServer;

import com.facebook.android.Facebook;

import java.util.function.BooleanSupplier;

import model.ApiFactory;
import model.ApiPostRequester;
import model.UserDmw;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Starts the API stand-in server empty for each test, logs everybody out, and drives the app's
 * screens: activities that the app starts are launched from the intents it recorded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	protected final ApiPostRequester server = new ApiPostRequester();

	@Before
	public void startServerAndLogOut() {
		ApiStubServer.start();
		ApiStubServer.reset();
		Facebook.setProfile(null, null, null);
		MomentAdapterActivityHelper.resetLastMoment();
		ShadowAlertDialog.reset();
		new UserDmw(RuntimeEnvironment.getApplication());
		UserDmw.deleteUser();
		UserDmw.userFBLogout();
		UserDmw.setFirstStartNewsletterSeen("true");
		UserDmw.saveData();
		new ApiFactory(RuntimeEnvironment.getApplication());
	}

	/** Starts the app at SplashScreenActivity and returns the home screen it opens. */
	protected MenuHomeActivity startApp() {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		return (MenuHomeActivity) next(splash);
	}

	/** Launches the activity that the given one started last (for a result or not). */
	protected Activity next(Activity from) {
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		final Intent[] intent = new Intent[1];
		waitUntil(() -> (intent[0] = app.getNextStartedActivity()) != null);
		if (intent[0].getComponent() == null) {
			intent[0] = intent[0].getParcelableExtra(Intent.EXTRA_INTENT);
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent[0].getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Hands the finished child's result to the parent and resumes it, as Android does on return. */
	protected void returnResult(Activity parent, int requestCode, Activity child) {
		waitUntil(child::isFinishing);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(parent);
		ReflectionHelpers.callInstanceMethod(Activity.class, parent, "onActivityResult",
				ClassParameter.from(int.class, requestCode),
				ClassParameter.from(int.class, shadowOf(child).getResultCode()),
				ClassParameter.from(Intent.class, shadowOf(child).getResultIntent()));
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(parent);
		idle();
	}

	/** The user comes back to the activity from another screen. */
	protected void resume(Activity activity) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
		idle();
	}

	/** Clicks the button and launches the screen it starts. */
	protected Activity open(Activity from, int button) {
		click(from, button);
		return next(from);
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most 15 seconds. */
	protected void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for a shown dialog, not a loading overlay, and returns its message. */
	protected String dialogMessage() {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Whether a loading overlay is showing. */
	protected boolean overlayShown() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** Presses OK on the shown dialog. */
	protected void confirmDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	protected void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		idle();
	}

	protected void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Builds the activity's options menu and selects the item with that title. */
	protected void selectMenuItem(Activity activity, String title) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.contentEquals(item.getTitle())) {
				activity.onOptionsItemSelected(item);
				idle();
				return;
			}
		}
		fail("no menu item " + title);
	}

	/** The texts that the view tree shows, one visible text view or button a line. */
	protected static String shownText(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			String t = ((TextView) view).getText().toString().trim();
			return t.isEmpty() ? "" : (view instanceof Button ? "[" + t + "]" : t) + "\n";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(shownText(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/**
	 * Scrolls the list down, as a user would, until it holds at least count rows of data. The last
	 * data row is selected: the disabled loading row can't be.
	 */
	protected ListView listWithRows(Activity activity, final int count) {
		final ListView list = activity.findViewById(android.R.id.list);
		waitUntil(() -> {
			list.setSelection(dataRows(list) - 1);
			return dataRows(list) >= count;
		});
		return list;
	}

	/** Scrolls down until the list has come to its end: no loading row is left. */
	protected ListView toEnd(Activity activity) {
		final ListView list = activity.findViewById(android.R.id.list);
		waitUntil(() -> {
			list.setSelection(dataRows(list) - 1);
			return list.getAdapter().getCount() == dataRows(list);
		});
		return list;
	}

	/** Rows of the list's adapter that hold data, not the loading row. */
	protected static int dataRows(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) != null) {
				n++;
			}
		}
		return n;
	}

	/** The shown list row with that text, once the list holds that many rows. */
	protected View row(Activity activity, int rows, final String text) {
		final ListView list = listWithRows(activity, rows);
		final View[] row = new View[1];
		waitUntil(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (shownText(list.getChildAt(i)).contains(text)) {
					row[0] = list.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		return row[0];
	}

	/** Makes an account on the server as another user would and returns its secret. */
	protected String account(String name, String password) throws Exception {
		server.createUser(name, password, "Berlin", null, name + "@example.org", null, "false");
		return new JSONObject(server.login(name, password, null)).getString("secret");
	}

	/** Makes an account and logs the app in with it, as LoginActivity does. */
	protected void loginAs(String name, String password) throws Exception {
		account(name, password);
		UserDmw.setLoginUserData(ApiFactory.loginUser(name, password));
		UserDmw.setDataByUserDataBean(ApiFactory.getUserDataBySecret());
	}

	/** Makes an account that posts "Moment 1" .. "Moment n"; returns its secret. */
	protected String postMoments(String name, int n) throws Exception {
		String secret = account(name, "pw-" + name);
		for (int i = 1; i <= n; i++) {
			server.addMoment("1", "Moment " + i, null, name, secret);
		}
		return secret;
	}
}
