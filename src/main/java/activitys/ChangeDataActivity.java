/*
 * Shows the logged-in user's name as read-only, together with email and city, and saves edits
 * through the API. The save button or an editor action on the city field calls sendChangeData.
 * That method reads both fields on the UI thread and sends them on a worker thread with a null
 * first argument to editUserWithUser. Only after the call returns without ApiDmwAnswer does it
 * copy the values into UserDmw and persist them with saveData, then show the server's message.
 */
package activitys;

import activitys.basic.BasicLayoutActivity;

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
import model.UserDmw;
import model.bean.MessageBean;

public class ChangeDataActivity extends BasicLayoutActivity {

	private LinearLayout basicLayoutLinearLayout;
	private LayoutInflater layoutInflater;
	private View content_change_data;

	private EditText  etname,etemail,etcity;
	private View buttonspeichern;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		layoutInflater = this.getLayoutInflater();

		content_change_data = layoutInflater.inflate(R.layout.content_change_data, null);

		basicLayoutLinearLayout = (LinearLayout) this.findViewById(R.id.basic_layout_LinearLayout);

		initMenu();
		initContent();
	}

	private void initMenu() {
		basicLayoutLinearLayout.addView(content_change_data);
	}
	
	private void initContent() {

		etname = (EditText) content_change_data.findViewById(R.id.content_change_data_name_edittext);
		etname.setText(UserDmw.getUserName());
		// The name comes from UserDmw and cannot be edited here; only email and city are sent.
		etname.setEnabled(false);

		etemail = (EditText) content_change_data.findViewById(R.id.content_change_data_email_edittext);
		etemail.setText(UserDmw.getEmail());
		
		etcity =(EditText) content_change_data.findViewById(R.id.content_change_data_stadt_edittext);
		etcity.setText(UserDmw.getCity());
		
		
		 // Any editor action on the city field, such as the keyboard's done key, triggers a save;
		 // returning false leaves the default handling in place.
		 etcity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            sendChangeData();
		            return false;
		        }
		    });
	}

	@Override
	public String returnHeadButtonString() {
		return getResources().getString(R.string.change_data_zurueck);
	}

	@Override
	public String returnHeadLine() {
		return getResources().getString(R.string.change_data_head);
	}

	@Override
	public void init() {

	}
	

	public void clickHandler(View view) {
		switch (view.getId()) {
		case R.id.content_change_data_button_speichern:
			sendChangeData();
			break;
		}

	}

	private void sendChangeData() {

		// Both values are read here on the UI thread and captured by the worker Runnable.
		String city = etcity.getText().toString();
		String emailAddress = etemail.getText().toString();

		initLoadingOverlay();
		setLoadingOverlay(true);




		Thread thread = new Thread( new Runnable(){


			@Override
			public void run() {

				try {

					if (Looper.myLooper() == null) {
						Looper.prepare();

					}

					// If this throws, the UserDmw updates below are skipped and the stored email
					// and city stay unchanged.
					final MessageBean messageBean = ApiFactory.editUserWithUser(null, city, emailAddress);

					UserDmw.setEmail(emailAddress);
					UserDmw.setCity(city);
					UserDmw.saveData();


					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							openMessageBeanDialog(messageBean);
						}

					});


				} catch (ApiDmwAnswer e) {
					e.printStackTrace();
					openApiDmwExceptionDialog(e);		
				}finally {
					// Clears the overlay after both success and failure.
					ChangeDataActivity.this.setLoadingOverlay(false);
				}

			}

		});
		thread.start();


	}

}
