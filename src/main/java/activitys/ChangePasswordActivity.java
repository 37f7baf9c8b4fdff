/*
 * Lets the user enter a new password twice and sends it to the API. The save button or an editor
 * action on the repeat field calls changePassword, which checks both entries and then either shows
 * an error dialog or starts sendChangePassword. That method calls editUserWithUser on a worker
 * thread with only the password set and nulls for the other two arguments. On the UI thread it
 * then shows the server's message, or an error dialog built from the exception's text.
 */
package activitys;

import activitys.basic.BasicLayoutActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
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

import views.DmwApiExceptionDialog;

public class ChangePasswordActivity extends BasicLayoutActivity {



	private LinearLayout basicLayoutLinearLayout;
	private LayoutInflater layoutInflater;
	private View content_change_password;

	private EditText  etpassword, etpasswordwdt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		layoutInflater = this.getLayoutInflater();

		content_change_password = layoutInflater.inflate(R.layout.content_change_password, null);
		
		basicLayoutLinearLayout = (LinearLayout) this.findViewById(R.id.basic_layout_LinearLayout);

		initMenu();
		initContent();
	}

	private void initMenu() {
		basicLayoutLinearLayout.addView(content_change_password);
		
	}


	private void initContent() {

		etpassword = (EditText) content_change_password.findViewById(R.id.content_change_passwort_passwort_edittext);
		etpasswordwdt = (EditText) content_change_password.findViewById(R.id.content_change_passwort_passwortwidh_edittext);
		
		
		
		// Any editor action on the repeat field validates and sends, just like the save button;
		// returning false leaves the default handling in place.
		etpasswordwdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            changePassword();
	            return false;
	        }
	    });
		
	}



	@Override
	public String returnHeadButtonString() {
		return getResources().getString(R.string.change_passwort_zurueck);
	}

	@Override
	public String returnHeadLine() {
		return getResources().getString(R.string.change_passwort_head);
	}

	@Override
	public void init() {

	}


	public void clickHandler(View view) {
		switch (view.getId()) {
		case R.id.content_change_passwort_button_speichern:

			changePassword();

			break;
		}

	}

	private void changePassword() {
		// The dialog is built on every call but shown only when validation fails; its OK button
		// just cancels it.
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setCancelable(true);
		Drawable ic_menu_info_details = getResources().getDrawable(android.R.drawable.ic_menu_info_details);
		alertDialog.setIcon(ic_menu_info_details);
		alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.cancel();
			}
		});

		// Both entries must match exactly and have at least 5 characters: "abcde" twice is sent,
		// while "abcd" twice or "abcde" with "abcdf" shows the dialog. Both failures use the same
		// title and message.
		if (etpassword.getText().toString().equals(etpasswordwdt.getText().toString())
				&& etpassword.getText().toString().length() >= 5) {
			sendChangePassword();
		} else {
			alertDialog
			.setTitle(getResources().getString(R.string.register_dialog_passwordnotequal_title));
			alertDialog.setMessage(getResources().getString(
					R.string.register_dialog_passwordnotequal_message));
			alertDialog.show();
		}
	}

	private void sendChangePassword() {

		initLoadingOverlay();
		setLoadingOverlay(true);

		
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				// A fresh Thread has no Looper, so one is prepared when it is missing.
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}

				try {
					// The password is read from the EditText on this worker thread; email and city
					// are passed as null, so only the password is sent.
					final MessageBean messageBean = ApiFactory.editUserWithUser(etpassword.getText().toString(), null, null);
					
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							openMessageBeanDialog(messageBean);
						}
					});
					
				} 
				catch (ApiDmwAnswer e) {  
					e.printStackTrace();
                  // The error dialog is created and shown on the UI thread, using the exception's
                  // getText() as its message.
                  runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          DmwApiExceptionDialog dia = new DmwApiExceptionDialog(context, context.getResources().getString(
                                  R.string.api_exeption_titel), e.getText());
                          dia.show();
                      }
                  });
				}
				finally{
					// Clears the overlay after both success and failure.
					ChangePasswordActivity.this.setLoadingOverlay(false);
				}
				
				}

		});
		thread.start();

	}

}
