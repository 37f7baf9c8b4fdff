/*
 * Runs the app's home menu: it shows a welcome text, login and register buttons or the user's
 * rank, site statistics, and buttons that open the other screens. onCreate binds the views and
 * constructs ApiFactory, FacebookControler and UserDmw before the first-start newsletter check
 * reads UserDmw's static state. Each onStart reloads the statistics on a worker thread, and each
 * onResume redraws the login-dependent views. clickHandler and the options menu start
 * sub-activities, several with request codes. onActivityResult matches those codes to show dialogs
 * or send API calls when the user returns.
 */
package activitys;

import activitys.basic.BasicLayoutActivity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.syvenor.dmw.R;

import model.ApiDmwAnswer;
import model.ApiFactory;
import model.FacebookControler;
import model.Statistic;
import model.UserDmw;
import model.bean.MessageBean;

/**
 * Activity fuer das Hauptmenue.
 * 
 */
public class MenuHomeActivity extends BasicLayoutActivity {
	private ExpandableListView listView;
	/**
	 * Filled from the launching intent's "register" extra in onStart.
	 */
	private String registerTextTest;
	/**
	 * Stays null until onCreateOptionsMenu creates the item, so initLoginButton checks for null
	 * before using it.
	 */
	private MenuItem actionBarLogoutItem;
	private TextView statsDisplayTextView;
	/**
	 * Shown only to a logged-in user whose moment count is zero, as decided in reloadStatistic.
	 */
	private Button addMomentButton;

	/* Lifecycle */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they would return null.
		setContentView(R.layout.home_menue_layout);

		// This is the same view that initUserLoginWelcomeText later fetches as userStatus, so both
		// methods change one view's visibility and text.
		statsDisplayTextView = (TextView) findViewById(R.id.your_top_moment_rang_textview);
		addMomentButton = (Button) findViewById(R.id.statistik_add_moment);

		// DMW Logo Bild einfuegen
		initHeader();
		// ApiFactory
		new ApiFactory(this);

		// FacebookControler
		new FacebookControler(getApplicationContext());
		// initUserData
		new UserDmw(this);

		// Starteinstellungen
		openFirstStartNewsletter();
	}

	@Override
	protected void onStart() {
		// Reads the extras on every start, so the value comes from the intent that launched this
		// activity.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			registerTextTest = extras.getString("register");
		}
		// Running this in onStart refreshes the counts each time the user comes back from another
		// screen.
		reloadStatistic();

		super.onStart();
	}

	@Override
	protected void onResume() {
		// The welcome text and buttons are redrawn on each resume, so a login or logout done in
		// another activity shows up here.
		initUserLoginWelcomeText();
		initLoginButton();
		super.onResume();
	}

	/* Activity Callback */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// b stays null when the returning activity sent no result intent, and every branch below
		// checks it before reading extras.
		Bundle b = null;
		if (data != null) {
			b = data.getExtras();
		}

		// 57 is the request code clickHandler uses for ChatActivity. On any return from the chat,
		// a leave message is sent on a background task, and a failure is only printed.
		if (requestCode == 57) {
			// aus ChatActivity
			new AsyncTask() {

				@Override
				protected Object doInBackground(Object... params) {
					try {
						// Nachricht verlassen versenden.
						ApiFactory.leaveChat(null);
					} catch (ApiDmwAnswer e) {
						e.printStackTrace();
					}
					return null;
				}

			}.execute();

		} else if (requestCode == NewsLetterActivity.INTENT_EXTRA_NEWSLETTER_REGISTER_DMW) {
			// aus der Newsletter Activity: OK means newsletter accepted, cancel declined.
			final boolean moreInformation = resultCode == RESULT_OK;
			// OK sends true and any other result sends false, including back-press cancels. A null
			// result tells onPostExecute to show nothing.
			new AsyncTask<Object, Object, MessageBean>() {

				@Override
				protected MessageBean doInBackground(Object... params) {
					try {
						return ApiFactory.setUserSettingMoreInformation(moreInformation);
					} catch (ApiDmwAnswer e) {
						// Errors go to the exception dialog and the task returns null, so no
						// message dialog follows.
						openApiDmwExceptionDialog(e);
						return null;
					}
				}

				@Override
				protected void onPostExecute(MessageBean b) {
					if (b != null) {
						openMessageBeanDialog(b);
					}
				}

			}.execute();

		} else if (requestCode == LoginActivity.ACTIVITY_EXTRA_LOGIN_CODE) {
			// aus der Anmelden Activity

			String msg = null;
			if (b != null) {
				// A non-empty "logIn" string holds an error text from the API. A missing or empty
				// one means success.
				msg = b.getString("logIn");
			}

			// Form login with an error shows the message under the register title, and a success
			// shows the login-OK dialog. No extras means no dialog at all.
			if (resultCode == LoginActivity.ACTIVITY_EXTRA_LOGIN_CODE_DMW) {
				// Anmelden per Formular
				if (b != null) {
					// open dialog
					if (msg != null && !msg.equals("")) {
						// Api hat fehler gemeldet.
						this.openDialog(
								getResources().getString(
										R.string.register_dialog_ok_title),
								msg);
					} else {
						this.openDialog(
								getResources().getString(
										R.string.login_dialog_login_ok_titel),
								getResources().getString(
										R.string.login_dialog_login_ok_text));
					}
				}
			} else if (resultCode == LoginActivity.ACTIVITY_EXTRA_LOGIN_CODE_FB && b != null) {
				// Anmelden per Facebook
				if (msg != null && !msg.equals("")) {
					// Api hat fehler gemeldet.
					this.openDialog(
							getResources().getString(
									R.string.login_dialog_fblogin_ok_titel),
							msg);
				} else {
					// The Facebook branch uses the same title for both error and success, and only
					// the body text differs.
					this.openDialog(
							getResources().getString(
									R.string.login_dialog_fblogin_ok_titel),
							getResources().getString(
									R.string.login_dialog_fblogin_ok_text));
				}
			}

		} else if (requestCode == RegisterActivity.ACTIVITY_EXTRA_REGISTER_CODE) {
			// aus der Registrieren Activity
			if (resultCode == RegisterActivity.ACTIVITY_EXTRA_REGISTER_CODE_DMW
					|| resultCode == RegisterActivity.ACTIVITY_EXTRA_REGISTER_CODE_FB) {
				// After either DMW or Facebook registration, a dialog opens only when the
				// "register" extra is non-empty. Otherwise the return is silent.
				if (b != null) {
					String msg = b.getString("register");

					if (msg != null && !msg.equals("")) {
						// open dialog
						this.openDialog(
								getResources().getString(
										R.string.register_dialog_ok_title),
								msg);
					}
				}
			}

		}

		// The superclass still receives every result after the branches above have handled it.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void init() {
	}


	@Override
	public String returnHeadLine() {
		return getResources().getString(R.string.menu_home);
	}

	@Override
	public String returnHeadButtonString() {
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Menu items are told apart by their titles. onOptionsItemSelected compares against
		// "Logout" and "  Einstellungen" (with two leading spaces), so any title change must be
		// made in both places.
		actionBarLogoutItem = menu.add("Logout");
		actionBarLogoutItem
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add("  Einstellungen").setIcon(R.drawable.einstellung_icon)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// Applies the current login state to the new logout item right after it is created.
		initLoginButton();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		// After logout, the item's visibility is refreshed. userLogout has already redrawn the
		// welcome area.
		if (item.getTitle().equals("Logout")) {
			userLogout();
			initLoginButton();
		}

		if (item.getTitle().equals("  Einstellungen")) {
			// Settings open for either a DMW or a Facebook login. Otherwise an "unavailable"
			// dialog is shown.
			if (!UserDmw.isLogIn() && !UserDmw.isFBLogIn()) {
				openDialog(
						getResources()
								.getString(
										R.string.login_dialog_login_funktion_nicht_verfuegbar_titel),
						getResources()
								.getString(
										R.string.login_dialog_login_funktion_nicht_verfuegbar_text));
			} else {
				startActivity(new Intent(this, SettingsActivity.class));
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/* Helpers */

	private void openFirstStartNewsletter() {
		// The seen-flag is stored as the string "false" or "true". A logged-in user with "false"
		// gets the newsletter screen. In every case "false" is then set to "true" and saved, so a
		// user who was not logged in on first start never gets it later.
		if (UserDmw.isLogIn()
				&& UserDmw.getFirstStartNewsletterSeen().equals("false")) {
			startNewsLetterActivityRegisterDMW();
		}

		if (UserDmw.getFirstStartNewsletterSeen().equals("false")) {
			UserDmw.setFirstStartNewsletterSeen("true");
			UserDmw.saveData();
		}
	}

	private void startNewsLetterActivityRegisterDMW() {
		// context is the field from the base activity.
		Intent startNewsLetterActivityRegisterDMW = new Intent(context, NewsLetterActivity.class);
		// 75 is sent both as the "RegisterType" extra and as the request code that
		// onActivityResult compares against.
		startNewsLetterActivityRegisterDMW.putExtra("RegisterType",NewsLetterActivity.INTENT_EXTRA_NEWSLETTER_REGISTER_DMW);
		// The register type also serves as the request code.
		startActivityForResult(startNewsLetterActivityRegisterDMW, NewsLetterActivity.INTENT_EXTRA_NEWSLETTER_REGISTER_DMW);
	}

	private void initLoginButton() {
		// Visibility follows UserDmw.isLogIn alone, so a Facebook-only state does not affect this
		// item.
		if (actionBarLogoutItem != null) {
			if (UserDmw.isLogIn()) {
				actionBarLogoutItem.setVisible(true);
			} else {
				actionBarLogoutItem.setVisible(false);
			}
		}
	}

	private void initUserLoginWelcomeText() {
		TextView tvwel = (TextView) findViewById(R.id.welcomeTextView);

		Button buttonLogIn = (Button) findViewById(R.id.home_menu_button_login);
		Button buttonRegister = (Button) findViewById(R.id.home_menu_button_register);
		TextView userStatus = (TextView) findViewById(R.id.your_top_moment_rang_textview);

		// The two conditions cover every case, so exactly one of the first two branches runs.
		if (!UserDmw.isLogIn()) {
			// Nicht angemeldet!
			tvwel.setText(R.string.menu_home_welcome_dologin);
			buttonLogIn.setVisibility(Button.VISIBLE);
			buttonRegister.setVisibility(Button.VISIBLE);
			// userStatus and statsDisplayTextView are the same view, so the later INVISIBLE call
			// wins and the view keeps its space.
			userStatus.setVisibility(TextView.GONE);
			statsDisplayTextView.setVisibility(View.INVISIBLE);
			addMomentButton.setVisibility(View.INVISIBLE);
		} else if (UserDmw.isLogIn()) {
			// Angemeldet
			tvwel.setText(getResources().getString(
					R.string.menu_home_welcome_hallokomma)
					+ UserDmw.getUserName());
			buttonLogIn.setVisibility(Button.GONE);
			buttonRegister.setVisibility(Button.GONE);
			userStatus.setVisibility(TextView.VISIBLE);
			// This loading text stays until reloadStatistic's UI runnable replaces it with the
			// HTML rank for users who have moments.
			userStatus.setText(this.getResources().getString(
					R.string.statistic_YourTopMomentRang_load));
		} else {
			initLoginButton();
		}
	}

	/* Buttons */

	public void clickHandler(View v) {

		// Dispatches on the clicked view's id. Login and register expect a result back, and most
		// other screens are started without one.
		switch (v.getId()) {

			case R.id.home_menu_button_login:
				Intent iLogIn = new Intent(this, LoginActivity.class);
				this.startActivityForResult(iLogIn, LoginActivity.ACTIVITY_EXTRA_LOGIN_CODE);
				break;

			case R.id.home_menu_button_register:
				Intent iReg = new Intent(this, RegisterActivity.class);
				this.startActivityForResult(iReg, RegisterActivity.ACTIVITY_EXTRA_REGISTER_CODE);
				break;
	
			// Both the statistics button and the menu button open the add-moment screen.
			case R.id.statistik_add_moment:
			case R.id.home_menu_button_add_moment:
				Intent addM = new Intent(this, AddMomentActivity.class);
				startActivity(addM);
				break;
	
			case R.id.home_menu_button_all_moments:
				Intent allM = new Intent(this, MomentsActivity.class);
				startActivity(allM);
				break;
	
			case R.id.home_menu_button_top_moments:
				Intent topM = new Intent(this, TopMomentsActivity.class);
				startActivity(topM);
				break;
	
			case R.id.home_menu_button_random_moments:
				Intent randomM = new Intent(this, RandomMomentsActivity.class);
				startActivity(randomM);
				break;
	
			case R.id.home_menu_button_my_moments:
				// My moments needs a DMW or Facebook login, friends' moments needs Facebook, and
				// chat needs a DMW login.
				if (!UserDmw.isLogIn() && !UserDmw.isFBLogIn()) {
					openDialog(
							getResources()
									.getString(
											R.string.login_dialog_login_funktion_nicht_verfuegbar_titel),
							getResources()
									.getString(
											R.string.login_dialog_login_funktion_nicht_verfuegbar_text));
				} else {
					Intent myM = new Intent(this, MyMomentsActivity.class);
					startActivity(myM);
				}
				break;
	
			case R.id.home_menu_button_momente_von_freunden:
				if (UserDmw.isFBLogIn()) {
					Intent iFriends = new Intent(this, FriendsActivity.class);
					this.startActivity(iFriends);
	
				} else {
					openDialog(
							getResources()
									.getString(
											R.string.login_dialog_login_funktion_nicht_verfuegbar_titel),
							getResources()
									.getString(
											R.string.login_dialog_login_FB_funktion_nicht_verfuegbar_text));
				}
				break;
	
			case R.id.home_menu_button_chat:
				if (UserDmw.isLogIn()) {
					Intent iChat = new Intent(this, ChatActivity.class);
					// Request code 57 makes onActivityResult send the leave-chat call when the
					// chat closes.
					this.startActivityForResult(iChat, 57);
				} else {
					openDialog(
							getResources()
									.getString(
											R.string.login_dialog_login_funktion_nicht_verfuegbar_titel),
							getResources()
									.getString(
											R.string.login_dialog_login_funktion_nicht_verfuegbar_text));
				}
				break;
	
		}
	}

	/* Logout */

	private void userLogout() {
		// A Facebook logout also runs the normal logout, so both login states are cleared.
		if (UserDmw.isFBLogIn()) {
			// facebook session beenden
			UserDmw.userFBLogout();
			UserDmw.userLogout();
		} else if (UserDmw.isLogIn()) {
			UserDmw.userLogout();
		}
		// WelcomeText aktualisieren
		initUserLoginWelcomeText();

	}

	private void reloadStatistic() {
		// The network call runs off the UI thread, and all view changes are posted back with
		// runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Statistic s = null;
				try {
					if (UserDmw.isLogIn()) {
						// Logged-in users request the statistic with true, and others with false.
						s = ApiFactory.getStatistic(true);
					} else {
						s = ApiFactory.getStatistic(false);
					}
				} catch (final ApiDmwAnswer e) {
					e.printStackTrace();
					openApiDmwExceptionDialog(e);
					// On an API error, nothing below runs and the views keep their previous
					// content.
					return;
				}

				// This is a different view from the statsDisplayTextView field: it shows the
				// site-wide moments and comments sentence.
				final TextView tv = (TextView) findViewById(R.id.statsDisplayTextView);
				final String text;
				final String preMoments = getResources().getString(
						R.string.statistic_pre_moments);
				final String preComments = getResources().getString(
						R.string.statistic_pre_comments);
				final String postComments = getResources().getString(
						R.string.statistic_post_comments);

				text = (preMoments + " " + s.getCheckedMomentCount() + " " + preComments + " "
						+ s.getCommentCount() + " " + postComments);

				// Html.fromHtml ignores plain newlines, so line breaks in the resource become <br>
				// tags.
				String us = getResources().getString(
						R.string.statistic_pre_YourTopMomentRang).replace("\n",
						"<br>");
				// danach <br> um in neue zeile zu wechseln

				String textus = "";
				// For example, position "3" gives the prefix followed by " <b>3</b>". A null
				// position leaves textus empty.
				if (s.getBestMomentPosition() != null) {
					textus = us + " <b>" + s.getBestMomentPosition() + "</b>";
				}

				// Anzahl der Moments des Benutzers
				final String userMomentsNumber = s.getUserMoments();
				final String s_html = textus;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv.setText(text);

						// Only logged-in users get the rank or the add button. Otherwise both keep
						// the INVISIBLE state set by initUserLoginWelcomeText.
						if (UserDmw.isLogIn()) {

							int number = 0;
							if (userMomentsNumber != null) {
								// A null count counts as 0. A non-numeric string would make
								// parseInt throw here on the UI thread.
								number = Integer.parseInt(userMomentsNumber);
							}

							// For example, "5" shows the bold rank and hides the add button. "0"
							// or null hides the rank and shows the button.
							if (number > 0) {
								// Benutzer hat moments .

								statsDisplayTextView
										.setVisibility(View.VISIBLE);
								addMomentButton.setVisibility(View.INVISIBLE);

								statsDisplayTextView.setText(Html
										.fromHtml(s_html));

							} else {
								// Benutzer hat noch keine moments.
								statsDisplayTextView
										.setVisibility(View.INVISIBLE);
								addMomentButton.setVisibility(View.VISIBLE);

							}
						}
					}
				});
			}
		}).start();

	}
}
