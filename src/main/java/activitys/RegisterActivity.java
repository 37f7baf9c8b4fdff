/*
 * Builds a registration form inside the shared basic layout and moves through the sign-up by
 * chaining activities started for a result, where the request code that comes back in
 * onActivityResult picks the next screen. Both paths end in a background thread that calls the
 * API, stores the returned registration data and user data in UserDmw, and finishes with a
 * path-specific result code carrying the success string. The readyToRegister flag is shared
 * between the keyboard listener, the error dialog and onActivityResult so that one keyboard action
 * starts at most one check.
 */
package activitys;

import activitys.basic.BasicLayoutActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import model.bean.UserRegisterBean;

/**
 * Registration screen with two paths, each passing the terms and newsletter screens first. Own
 * account: DMW_REGISTER, then INTENT_EXTRA_NEWSLETTER_REGISTER_DMW, then sendDMWRegister. Facebook:
 * ACTIVITY_ACTION_ACCEPT_AGB_LOGINFB, then INTENT_EXTRA_FBWORK_FBREGISTER (FacebookDMW), then
 * INTENT_EXTRA_NEWSLETTER_REGISTER_FB, then sendFacebookRegister.
 */
public class RegisterActivity 
extends 
BasicLayoutActivity {

	// Attribute
	private LinearLayout basicLayoutLinearLayout;
	private LayoutInflater layoutInflater;

	private View 		content_register;

	private Facebook facebook;
	private AsyncFacebookRunner mAsyncRunner;

	// Die EditTexts
	private EditText		etname;
	private EditText		etcity;
	private EditText		etemail;
	private EditText		etpassword;
	private EditText		etpasswordwdt;

	/**
	 * Gates only the keyboard action on the repeat-password field; the register button in
	 * clickHandler calls register() without checking it. It is set back to true when the error
	 * dialog is cancelled or confirmed, and at the start of every onActivityResult.
	 */
	private boolean readyToRegister = true;

	// Check Request Codes
	public final static int ACTIVITY_EXTRA_REGISTER_CODE    	 		= 111;

	/**
	 * The DMW and Facebook codes below are passed to setResult in place of RESULT_OK, so the
	 * calling screen can tell which path registered the user.
	 */
	public final static int ACTIVITY_EXTRA_REGISTER_CODE_DMW			= 112;
	public final static int ACTIVITY_EXTRA_REGISTER_CODE_FB    			= 113;

	/**
	 * DMW_REGISTER is the request code for the terms screen on the own-account path.
	 */
	public final static int DMW_REGISTER				 				= 10;
	public final static int FACEBOOK_REGISTER			 				= 11;

	@Override
	public String returnHeadLine() {
		return getResources().getString(R.string.register_head);
	}

	@Override
	public String returnHeadButtonString() {
		return getResources().getString(R.string.register_zurueck);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context							 = this;	

		layoutInflater = getLayoutInflater();

		basicLayoutLinearLayout = (LinearLayout) findViewById(R.id.basic_layout_LinearLayout);
		// Inflated without a parent; initContent attaches it to the basic layout, so both fields
		// must be set before initContent runs.
		content_register 	    = layoutInflater.inflate(R.layout.content_register, null);

		initContent();

		// FB Login		
		String fid = getResources().getString(R.string.FB_App_Id);
		facebook = new Facebook(fid);
		mAsyncRunner = new AsyncFacebookRunner(facebook);
	}

	@Override
	public void init() { }

	private void initContent(){		
		basicLayoutLinearLayout.addView(content_register);

		etname 		 = (EditText) content_register.findViewById(R.id.register_name_edittext);
		etcity 		 = (EditText) content_register.findViewById(R.id.register_stadt_edittext);
		etemail 	 = (EditText) content_register.findViewById(R.id.register_email_edittext);
		etpassword 	 = (EditText) content_register.findViewById(R.id.register_password_edittext);
		etpasswordwdt= (EditText) content_register.findViewById(R.id.register_passwordwdh_edittext);

		// The listener fires on any editor action. It returns true to consume the action, even
		// when the flag blocks a second registration.
		etpasswordwdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				if (readyToRegister) {
					readyToRegister = false;
					register();
				}
				return true;
			}
		});
	}

	private void initUserData() {
		etname.setText(UserDmw.getUserName());
		etcity.setText(UserDmw.getCity());
		etemail.setText(UserDmw.getEmail());
	}



	public void clickHandler(View view) {
		switch (view.getId()) {

		case R.id.content_register_anmelden_mit_facebook:	registerFB ();	break;
		case R.id.content_register_registrieren:			register ();	break;

		default: break;
		}
	}// end clickHandler()

	/**
	 * The dialog is always built but is shown only when the password check fails. Otherwise the
	 * method moves on to the terms screen.
	 */
	private void register() {

		final AlertDialog ad = new AlertDialog.Builder(context)
		.create();

		// Cancelable, so the back key also reaches the cancel listener and re-arms the keyboard
		// action.
		ad.setCancelable(true);
		// OK and back both cancel the dialog, and either lets the keyboard action register again.
		ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				readyToRegister = true;
			}
		});

		ad
		.setIcon(getResources()
				.getDrawable(android.R.drawable.ic_menu_info_details));

		// Ok
		ad.setButton(getResources()
				.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				ad.cancel();
				readyToRegister = true;
			}
		});

		// Both fields must match and have at least 5 characters. For example, "abcd"/"abcd" has
		// length 4 and shows the dialog, "abcde"/"abcdx" differ and show the dialog, and
		// "abcde"/"abcde" opens the terms screen. An empty password always fails.
		if (etpassword
				.getText()
				.toString()
				.equals(etpasswordwdt.getText().toString())
				&& etpassword.getText().toString().length() >= 5) {

			Intent intent = new Intent(this, AGBsActivity.class);
			// The terms result comes back as DMW_REGISTER and leads on to the newsletter screen.
			startActivityForResult(intent, DMW_REGISTER);	

		} else {

			ad.setTitle(getResources().getString(
					R.string.register_dialog_passwordnotequal_title));
			ad.setMessage(getResources().getString(
					R.string.register_dialog_passwordnotequal_message));

			ad.show();
		}

	}

	private void registerFB() {

		Intent intent = new Intent(this, AGBsActivity.class);
		// This request code marks the Facebook path. On OK it continues to FacebookDMW.
		startActivityForResult(intent, AGBsActivity.ACTIVITY_ACTION_ACCEPT_AGB_LOGINFB);	

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Reset before any branch, so returning from any child screen, with any result, re-arms
		// the keyboard action.
		readyToRegister = true;

		// Case ok
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case DMW_REGISTER    :
				{
					startNewsLetterActivityRegisterDMW();
				}
				break; 

				case AGBsActivity.ACTIVITY_ACTION_ACCEPT_AGB_LOGINFB: 
				{
					doActivityFacebookRegister();
				} 
				break; 

				// These two come back from the newsletter screen. OK means newsletter accepted and
				// cancel means declined. Registration is sent in both cases.
				case NewsLetterActivity.INTENT_EXTRA_NEWSLETTER_REGISTER_DMW: sendDMWRegister(true); break;
				case NewsLetterActivity.INTENT_EXTRA_NEWSLETTER_REGISTER_FB: sendFacebookRegister(true); break;

				case FacebookDMW.INTENT_EXTRA_FBWORK_FBREGISTER: {
					startNewsLetterActivityRegisterFB();
				}break; 

				default: break;
			}
		}

		// Case false/cancle
		if (resultCode == RESULT_CANCELED) {
			// check request Code
			switch (requestCode) {
			case NewsLetterActivity.INTENT_EXTRA_NEWSLETTER_REGISTER_DMW: sendDMWRegister(false); break;
			case NewsLetterActivity.INTENT_EXTRA_NEWSLETTER_REGISTER_FB: sendFacebookRegister(false); break;

			default: break;
			}
		}

		// Runs after the routing, so the base class sees every result as well.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startNewsLetterActivityRegisterDMW(){
		Intent intent = new Intent(this, NewsLetterActivity.class);
		// The "RegisterType" extra and the request code carry the same value. The newsletter
		// screen learns the path from the extra, and this screen learns it back from the request
		// code.
		intent.putExtra("RegisterType", NewsLetterActivity.INTENT_EXTRA_NEWSLETTER_REGISTER_DMW);
		startActivityForResult(intent, NewsLetterActivity.INTENT_EXTRA_NEWSLETTER_REGISTER_DMW);	
	}

	private void startNewsLetterActivityRegisterFB(){
		Intent intent = new Intent(this, NewsLetterActivity.class);
		intent.putExtra("RegisterType", NewsLetterActivity.INTENT_EXTRA_NEWSLETTER_REGISTER_FB);
		startActivityForResult(intent, NewsLetterActivity.INTENT_EXTRA_NEWSLETTER_REGISTER_FB);	
	}

	/**
	 * The field values are read inside the worker thread, so text edited while the request runs
	 * can still change what is sent. On an ApiDmwAnswer, neither setResult nor finish is reached
	 * and the form stays open.
	 */
	private void sendDMWRegister(final boolean newsletterAccept) {
		final Intent intent = new Intent(this, MenuHomeActivity.class);

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// A new thread has no looper, so this call prepares one once for this thread.
				Looper.prepare();   
				try {

					UserRegisterBean urb = ApiFactory.createUser(etname.getText().toString(), 
							etemail.getText().toString(), 
							etcity.getText().toString(), 
							etpassword.getText().toString(), newsletterAccept);

					// The name is stored before the register data and the user data. The user data
					// is fetched only after the register data has been stored.
					UserDmw.setUserName(etname.getText().toString());

					UserDmw.setUserRegisterData(urb);

					UserDataBean udb = ApiFactory.getUserDataBySecret();
					UserDmw.setDataByUserDataBean(udb);

					String s = urb.getSuccess();
					intent.putExtra("register", s);
					// Result code is ACTIVITY_EXTRA_REGISTER_CODE_DMW, not RESULT_OK. The "register"
					// extra holds the success string.
					setResult(ACTIVITY_EXTRA_REGISTER_CODE_DMW, intent);
					finish();

				} catch (final ApiDmwAnswer e) {
					openApiDmwExceptionDialog(e);
				} finally {
					// Runs on both success and error, so the overlay is always turned off.
					setLoadingOverlay(false);    
				}
			}// end run();
		});
		t.start();
	}// end sendDMWRegister()

	private void doActivityFacebookRegister(){
		Intent intent = new Intent(this, FacebookDMW.class);
		intent.putExtra("fbwork", FacebookDMW.INTENT_EXTRA_FBWORK_FBREGISTER);

		startActivityForResult(intent, FacebookDMW.INTENT_EXTRA_FBWORK_FBREGISTER);	
	}

	/**
	 * Only prepares a looper if the calling thread has none. The overlay is switched on before the
	 * worker starts and switched off in its finally block.
	 */
	private void sendFacebookRegister(final boolean newsletterAccept){		

		if(Looper.myLooper() == null) {
			Looper.prepare();            
		}

		initLoadingOverlay();
		setLoadingOverlay(true);

		final Intent intent = new Intent(this, MenuHomeActivity.class);
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					// The newsletter choice from onActivityResult is passed straight to the
					// Facebook registration call.
					FacebookRegisterBean frd = ApiFactory.connectWithFacebookSessionRegister(newsletterAccept);				

					UserDmw.setFBRegisterData(frd);

					// Get UserData
					UserDataBean udb = ApiFactory.getUserDataBySecret();			
					UserDmw.setDataByUserDataBean(udb);					

					String s = frd.getSuccess();
					intent.putExtra("register", s);

					// Result code is ACTIVITY_EXTRA_REGISTER_CODE_FB for the Facebook path.
					setResult(ACTIVITY_EXTRA_REGISTER_CODE_FB, intent);
					finish();

				} catch (final ApiDmwAnswer e) {

					e.printStackTrace();
					openApiDmwExceptionDialog(e);					

				} finally {
					setLoadingOverlay(false);    
				}// end finally{}

			}// end run();
		}).start();

	}// end sendFacebookRegister()

}// end RegisterActivity
