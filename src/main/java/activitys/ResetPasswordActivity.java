/*
 * Shows an email field inside the shared basic layout and sends a password-reset request for that
 * address on a background thread. The request can be started from the button or from any keyboard
 * action on the field. A successful reply is shown in a message dialog whose button closes the
 * screen. An ApiDmwAnswer opens the error dialog and leaves the screen open, and the loading
 * overlay is cleared on both paths.
 */
package activitys;

import activitys.basic.BasicLayoutActivity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.syvenor.dmw.R;

import model.ApiDmwAnswer;
import model.ApiFactory;
import model.bean.MessageBean;

public class ResetPasswordActivity 
extends 
BasicLayoutActivity {

	// Activity Attributes
	private LinearLayout		basicLayoutLinearLayout;
	private LayoutInflater 		layoutInflater;

	// Basic View Attribute
	private View 				reset_password;

	private EditText 			etEMail;



	@Override
	public String returnHeadLine() {
		return getResources().getString(
				R.string.reset_passwort_head);
	}

	@Override
	public String returnHeadButtonString() {
		return getResources().getString(
				R.string.reset_passwort_zurueck);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context						= this;

		layoutInflater 				= getLayoutInflater();
		basicLayoutLinearLayout 	= (LinearLayout) 	findViewById(R.id.basic_layout_LinearLayout);

		// The view must be inflated before initMenu attaches it and initContent looks up the email
		// field inside it.
		reset_password 				= layoutInflater 	.inflate(R.layout.content_reset_password, null);		

		initMenu();
		initContent();
	}


	@Override
	public void init() { }

	private void initMenu() {
		basicLayoutLinearLayout.addView(reset_password);
	}// end initMenu()

	private void initContent() {
		etEMail = (EditText) reset_password.findViewById(R.id.reset_passwort_email_edittext);

		etEMail.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				requestResetPassword();
				// Returning false leaves the action unconsumed, so the default handling still
				// runs. Each action starts its own request.
				return false;
			}
		});
	}// end initContent()



	/**
	 * Handle click on menu points
	 * 
	 * @param view
	 */
	public void clickHandler(View view) {
		switch (view.getId()) {

		// Reset Password
		case R.id.reset_passwort_button_anfordern: requestResetPassword();	break;

		default: break;
		}
	}// end clickHandler()




	/**
	 * Reset Password.
	 */
	private void requestResetPassword() {
		// No checks are made, so an empty field is sent as an empty address.
		sendResetPassword();
	}// end requestResetPassword()

	private void sendResetPassword(){

		initLoadingOverlay();
		setLoadingOverlay(true);

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				// Background thread needs a looper
				if(Looper.myLooper() == null) {
					Looper.prepare();             
				}

				try {

					// The address is read on the worker thread. The dialog is then posted to the
					// UI thread.
					final MessageBean s = ApiFactory .resetPassword(etEMail.getText().toString());					

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							openMessageBeanDialog(s, new DialogInterface.OnClickListener() {								
								@Override
								public void onClick(DialogInterface dialog, int which) {			
									// The screen closes only after the user taps the dialog, not
									// as soon as the reply arrives.
									context.finish();	
								}
							});
						}
					});


				} catch (final ApiDmwAnswer e) {

					e.printStackTrace();

					openApiDmwExceptionDialog(e);


				} finally {
					// Clears the overlay that sendResetPassword switched on, on both success and
					// error.
					setLoadingOverlay(false);    
				}// end finally{}
			}// end run()

		});

		t.start();
	}// end sendResetPassword()

}// end ResetPasswordActivity
