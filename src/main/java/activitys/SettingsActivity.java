package activitys;

import activitys.basic.BasicLayoutActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import de.syvenor.dmw.R;

import model.ApiDmwAnswer;
import model.ApiFactory;
import model.UserDmw;
import model.bean.DeleteUserBean;
import model.bean.MessageBean;

/**
 * Settings menu for editing data, changing the password, connecting or disconnecting Facebook, and
 * deleting the account.
 */
public class SettingsActivity 
extends 
BasicLayoutActivity {

	// Activity Attributes
	private LinearLayout		basicLayoutLinearLayout;
	private LayoutInflater 		layoutInflater;

	// Basic View Attribute
	private View 				content_settings;

	// Facebook Attribute
	private Facebook 			facebook;
	private AsyncFacebookRunner mAsyncRunner;

	@Override
	public String returnHeadLine() {
		return getResources().getString(R.string.settings_head);
	}

	@Override
	public String returnHeadButtonString() {
		return getResources().getString(R.string.settings_zurueck);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context			  				= this;
		layoutInflater 	  				= getLayoutInflater();
		basicLayoutLinearLayout 		= (LinearLayout)findViewById(R.id.basic_layout_LinearLayout);
		content_settings = layoutInflater.inflate(R.layout.content_settings, null);		

		initMenu();

		// FB Login		
		String fid = getResources().getString(R.string.FB_App_Id);
		facebook = new Facebook(fid);
		mAsyncRunner = new AsyncFacebookRunner(facebook);		
	}

	private void initMenu(){
		basicLayoutLinearLayout.addView(content_settings);
		setFacebookMenu();
	}// end initMenu()

	private void setFacebookMenu(){

		// Posted to the UI thread because the worker threads below also call this method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View viewlogin = findViewById(R.id.content_settings_facebooklogin);	// Button FacebookLogin Menu 
				View viewlogout = findViewById(R.id.content_settings_facebooklockout);// Button FacebookLogout Menu 
				View viewfreunde = findViewById(R.id.content_settings_facebookfreunde_anzeigen);// Button FacebookFreunde Menu 
				View viewdiver1 = findViewById(R.id.content_settings_facebook_diver1);	// Divider between Login and Freunde 
				View viewdiver2 = findViewById(R.id.content_settings_facebook_diver2);	// Divider unter den Freunden

				// Divider 1 is GONE in both states. Only divider 2 follows the login state.
				if(UserDmw.isFBLogIn()){
					// Logout an | Freunde an | Divider1 aus | Divider2 an
					viewlogin.setVisibility(View.GONE);			//		Button FacebookLogin Menu
					viewlogout.setVisibility(View.VISIBLE);		//		Button FacebookLogout Menu 
					viewfreunde.setVisibility(View.VISIBLE);	//		Button FacebookFreunde Menu
					viewdiver1.setVisibility(View.GONE);		//		Divider between Login and Freunde
					viewdiver2.setVisibility(View.VISIBLE);		//		Divider unter den Freunden
				}else{
					// Login an | Freunde aus | Divider1 aus | Divider2 aus
					viewlogin.setVisibility(View.VISIBLE);		//		Button FacebookLogin Menu 
					viewlogout.setVisibility(View.GONE);		//		Button FacebookLogout Menu 
					viewfreunde.setVisibility(View.GONE);		//		Button FacebookFreunde Menu
					viewdiver1.setVisibility(View.GONE);		//		Divider between Login and Freunde 
					viewdiver2.setVisibility(View.GONE);		//		Divider unter den Freunden
				}
			}
		});
	}// end setFacebookMenu



	@Override
	public void init() {}

	public void clickHandler(View view) {

		switch (view.getId()) {

		// Menu Buttons
		case R.id.content_settings_daten_bearbeiten: 		startActivity(new Intent(this, ChangeDataActivity.class));		break;
		case R.id.content_settings_passwort_aendern: 		startActivity(new Intent(this, ChangePasswordActivity.class));	break;

		case R.id.content_settings_facebooklogin: 			doFacebookRegister();	break;
		case R.id.content_settings_facebookfreunde_anzeigen:startActivity(new Intent(this, FriendsActivity.class));	break;

		case R.id.content_settings_facebooklockout: 		facebookLogout();		break;

		case R.id.content_settings_account_loeschen: 		deleteAccount();		break;

		default: 	break;
		}
	}// end clickHandler()

	private void deleteAccount() {

		final AlertDialog ad = new AlertDialog.Builder(context).create();

		ad.setTitle(getResources().getString(R.string.settings_Account_accloeschen_dialog_title));
		ad.setMessage(getResources().getString(R.string.settings_Account_accloeschen_dialog_text));

		ad.setCancelable(true);

		ad.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_info_details));

		ad .setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.settings_Account_accloeschen_dialog_b_nein), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {    		
				ad.cancel();
			}
		});

		ad.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.settings_Account_accloeschen_dialog_b_loeschen), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {    		
				// sendDeleteUser starts a thread and returns at once, so the dialog closes
				// immediately.
				sendDeleteUser();
				ad.cancel();
			}
		});

		ad.show();
	}// end deleteAccount()

	private void sendDeleteUser(){
		initLoadingOverlay();
		setLoadingOverlay(true);

		Thread t = new Thread(new Runnable() {			
			@Override
			public void run() {

				// Background thread needs a looper
				if (Looper.myLooper() ==
						null) {
					Looper.prepare();             
				}

				try {    						

					final DeleteUserBean b = ApiFactory.deleteUser();

					// When the result is null, local user data is kept, but the dialog is still
					// opened with that null bean.
					if(b != null){
						// Delete UserData
						UserDmw.deleteUser();
					}

					// set facebook menu
					setFacebookMenu();

					// Stop Loading
					setLoadingOverlay(false);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							openMessageBeanDialog(b);
						}
					});


				} catch (final ApiDmwAnswer e) {

					e.printStackTrace();

					setLoadingOverlay(false);

					runOnUiThread(new Runnable() {																		
						@Override
						public void run() {
							openApiDmwExceptionDialog(e);}
					});

					// Returning here skips the trailing menu refresh on failure. On success the
					// refresh runs twice.
					return;
				}

				// set facebook menu
				setFacebookMenu();

			}// end run();
		});
		t.start();
	}// end sendDeleteUser()

	private void facebookLogout(){

		initLoadingOverlay();
		setLoadingOverlay(true);

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				try {        				

					// Background thread needs a looper
					if (Looper.myLooper() ==
							null) {
						Looper.prepare();             
					}

					final MessageBean b = ApiFactory
							.disconnectFacebook();

					// Local Facebook state is cleared only after the server call succeeds. On
					// failure the menu keeps showing logged in.
					UserDmw.userFBLogout();

					// set facebook menu
					setFacebookMenu();

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							openMessageBeanDialog(b);
						}
					});

					// The overlay is hidden after the dialog is posted, not after it is shown.
					setLoadingOverlay(false);

				} catch (final ApiDmwAnswer e) {

					e.printStackTrace();

					setLoadingOverlay(false);
					
					runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							openApiDmwExceptionDialog(e);}
					});

				}                

				// set facebook menu
				setFacebookMenu();

			}// end run();

		});

		t.start();
	}// end facebookLogout()

	private void doFacebookRegister(){
		Intent intent = new Intent(this, FacebookDMW.class);
		// The connect value is used both as the extra and as the request code. Only an OK result
		// continues to sendFacebookLogin, and a cancel changes nothing.
		intent.putExtra("fbwork", FacebookDMW.INTENT_EXTRA_FBWORK_FBCONNECT);

		startActivityForResult(intent, FacebookDMW.INTENT_EXTRA_FBWORK_FBCONNECT);	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(resultCode == RESULT_OK){
			switch(requestCode){
			case FacebookDMW.INTENT_EXTRA_FBWORK_FBCONNECT: sendFacebookLogin();break;		// Settings
			}
		}

		super.onActivityResult(requestCode, resultCode, data); 
	}

	private void sendFacebookLogin(){

		initLoadingOverlay();
		setLoadingOverlay(true);

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				// Background thread needs a looper
				if (Looper.myLooper() ==
						null) {
					Looper.prepare();             
				}

				try {

					// The menu refresh after this call reads UserDmw.isFBLogIn, so it reflects the
					// state after the connect.
					final MessageBean s = ApiFactory.connectWithFacebook();

					// set facebook menu
					setFacebookMenu();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							openMessageBeanDialog(s);
						}
					});

					setLoadingOverlay(false);

				} catch (final ApiDmwAnswer e) {

					e.printStackTrace();

					setLoadingOverlay(false);
					
					runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							openApiDmwExceptionDialog(e);}
					});

				}                

				// set facebook menu
				setFacebookMenu();

			}// end run();

		});

		t.start();
	}// end sendFacebookLogin()

}// end SettingsActivity
