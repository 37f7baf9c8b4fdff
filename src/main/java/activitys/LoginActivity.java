/*
 * Shows the login form inside the base layout and signs the user in either with name and password
 * or through FacebookDMW. The name and password path calls ApiFactory.loginUser on a worker
 * thread, then loads the user data by secret into UserDmw and finishes. The Facebook path starts
 * FacebookDMW for a result and, once it returns RESULT_OK, calls the Facebook session login on a
 * worker thread before finishing. Errors from either API path are shown with
 * openApiDmwExceptionDialog and leave the screen open.
 */
package activitys;

import activitys.basic.BasicLayoutActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import de.syvenor.dmw.R;

import model.ApiDmwAnswer;
import model.ApiFactory;
import model.UserDmw;
import model.bean.FacebookRegisterBean;
import model.bean.UserDataBean;
import model.bean.UserLoginBean;

/**
 * Login screen for username/password or Facebook. The method used is reported through result codes
 * ACTIVITY_EXTRA_LOGIN_CODE_DMW and ACTIVITY_EXTRA_LOGIN_CODE_FB and the "logIn" extra.
 */
public class LoginActivity extends BasicLayoutActivity {

	public static final int ACTIVITY_EXTRA_LOGIN_CODE_FB = 568;
	/**
	 * Values for the "logIn" extra; the Facebook path sends FACEBOOK_LOGIN.
	 */
	public static final int DMW_LOGIN = 1;
	public static final int FACEBOOK_LOGIN = 2;
	
	public static final int ACTIVITY_EXTRA_LOGIN_CODE_DMW = 567;
	public static final int ACTIVITY_EXTRA_LOGIN_CODE = 566;
	private EditText etname;
	private EditText etpassword;

	private View content;

	private LayoutInflater layoutInflater;
	private LinearLayout basicLayoutLinearLayout;
	private Facebook facebook;
	private AsyncFacebookRunner mAsyncRunner;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		layoutInflater = getLayoutInflater();
		basicLayoutLinearLayout = (LinearLayout) this
				.findViewById(R.id.basic_layout_LinearLayout);
		content = layoutInflater.inflate(R.layout.content_login, null);
		// Must run before initContent, which writes into the fields that initMenu looks up.
		initMenu();
		EditText ettel = (EditText) content
				.findViewById(R.id.login_passwort_edittext);
		// Every editor action on the password field starts a login; returning false leaves the
		// default handling in place.
		ettel.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v,
					int actionId, KeyEvent event) {
				logIn();

				return false;
			}
		});
		initContent();

		String fid = getResources().getString(R.string.FB_App_Id);
		facebook = new Facebook(fid);
		mAsyncRunner = new AsyncFacebookRunner(facebook);
	}
	
	private void initContent() {
		etname.setText(UserDmw.getUserName());
		// The password is cleared on each creation while the saved user name is prefilled.
		etpassword.setText("");
	}

	private void initMenu() {
		basicLayoutLinearLayout.addView(content);
		etname = (EditText) content
				.findViewById(R.id.login_benutzername_edittext);
		etpassword = (EditText) content
				.findViewById(R.id.login_passwort_edittext);
	}

	public void clickHandler(View view) {
		switch (view.getId()) {
		case R.id.content_login_button_dmwlogin:

			logIn();
			break;

		case R.id.content_login_button_anmeldem_mit_facebook:
						
			doFacebookRegister();
			
			break;
			
		case R.id.content_login_button_reset_password:
			Intent resetPasswordIntent = new Intent(this,
					ResetPasswordActivity.class);
			startActivity(resetPasswordIntent);
			break;
		}
	}
	
	private void logIn(){
		final Intent intent = new Intent(this, MenuHomeActivity.class);
		Thread mThread = new Thread(new Runnable() {

			public void run() {
				try {

					UserLoginBean ulb = ApiFactory.loginUser(etname
							.getText().toString(), etpassword.getText()
							.toString());
					// A null bean becomes an ApiDmwAnswer with the login_fehler1 text, so it
					// reaches the same error dialog as other API failures.
					if (ulb == null) {
						throw new ApiDmwAnswer(content
								.getResources().getString(
										R.string.login_fehler1));
					} else {

						UserDmw.setLoginUserData(ulb);
						UserDataBean b = ApiFactory
								.getUserDataBySecret();
						UserDmw.setDataByUserDataBean(b);
						// "logIn" carries ulb.getSuccess(), while the Facebook path puts
						// FACEBOOK_LOGIN.
						intent.putExtra("logIn",
								ulb.getSuccess());
						
						// Result code 567 tells the caller the name and password path was used.
						setResult(ACTIVITY_EXTRA_LOGIN_CODE_DMW, intent);
						finish();
					}

				} catch (ApiDmwAnswer e) {
					openApiDmwExceptionDialog(e);
				}

			}
		});
		mThread.start();		
	}

	public void init() {

	}

	public String returnHeadButtonString() {
		return getResources().getString(R.string.login_zurueck);
	}

	public String returnHeadLine() {
		return getResources().getString(R.string.login_head);
	}
	
	private void doFacebookRegister(){
		// Öffnet die Fb-Login Activity mit dem KEy fbwork der vom Fb-Callback
		// genutzt wird
		Intent intent = new Intent(this, FacebookDMW.class);
		intent.putExtra("fbwork", FacebookDMW.INTENT_EXTRA_FBWORK_FBLOGIN);
		startActivityForResult(intent, FacebookDMW.ACTIVITY_ACTION_FB_Login_OK);
	}
	/**
	 * Only RESULT_OK from the request made in doFacebookRegister starts the session login; a
	 * result of 0 from FacebookDMW leaves the screen open for another try.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		
		if (resultCode == RESULT_OK) {
			if (requestCode == FacebookDMW.ACTIVITY_ACTION_FB_Login_OK) {
			
				sendFacebookLogin();
			} 
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void sendFacebookLogin() {

		initLoadingOverlay();
		setLoadingOverlay(true);

		// The extra is set before the thread starts, so the result intent carries 2 for a Facebook
		// login.
		final Intent intent = new Intent(this, MenuHomeActivity.class);
		intent.putExtra("logIn",
				FACEBOOK_LOGIN);
		Thread mThread = new Thread(new Runnable() {

			public void run() {

				if (Looper.myLooper() == null) {
					Looper.prepare();
				}

				try {

					final FacebookRegisterBean frb = ApiFactory
							.connectWithFacebookSessionLogin();
					UserDmw.setFBRegisterData(frb);
					setLoadingOverlay(false);
					// Result code 568 marks the Facebook path; it is reached only when
					// connectWithFacebookSessionLogin returns without throwing.
					setResult(ACTIVITY_EXTRA_LOGIN_CODE_FB, intent);
					finish();

				} catch (ApiDmwAnswer e) {
					// On failure the overlay is hidden and the activity stays open.
					setLoadingOverlay(false);
					openApiDmwExceptionDialog(e);
				}

			}
		});
		mThread.start();

	}
}
