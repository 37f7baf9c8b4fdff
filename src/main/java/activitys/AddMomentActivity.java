/*
 * Lets the user write a short moment, pick a category and submit it to the API. onCreate attaches
 * the content, shows the user name and starts initSpinner, which fetches categories on a plain
 * thread and swaps the progress bar for the spinner on the UI thread. onItemSelected keeps the
 * chosen category id in selectedItemID. Pressing send goes straight to sendAddMoment when logged
 * in; otherwise it first opens AGBsActivity and sends only after that screen returns RESULT_OK.
 * readyToSend makes send taps do nothing while a request or the AGB screen is pending.
 */
package activitys;

import activitys.basic.BasicLayoutActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import de.syvenor.dmw.R;

import java.util.List;

import model.ApiDmwAnswer;
import model.ApiFactory;
import model.Categorie;
import model.UserDmw;
import model.bean.AddMomentBean;

public class AddMomentActivity extends BasicLayoutActivity implements
		AdapterView.OnItemSelectedListener {

	private LinearLayout basicLayoutLinearLayout;
	private LayoutInflater layoutInflater;
	private View contentAddMoment;
	private EditText editText;
	private Spinner spinner;
	private ProgressBar progressbar;
	private ArrayAdapter<Categorie> dataAdapter;
	/**
	 * Set only by onItemSelected, so it is null until the spinner reports a selection.
	 */
	private String selectedItemID;
	/**
	 * Cleared on a send click and set back either in sendAddMoment's finally block or in
	 * onActivityResult; taps are ignored while it is false.
	 */
	private boolean readyToSend = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		layoutInflater = this.getLayoutInflater();

		contentAddMoment = layoutInflater.inflate(R.layout.content_add_moment,
				null);

		basicLayoutLinearLayout = (LinearLayout) this
				.findViewById(R.id.basic_layout_LinearLayout);
		editText = (EditText) contentAddMoment
				.findViewById(R.id.add_moment_editText);
		spinner = (Spinner) contentAddMoment
				.findViewById(R.id.content_add_moment_kategorie_spinner);

		progressbar = (ProgressBar) contentAddMoment
				.findViewById(R.id.content_add_moment_kategorie_progressbar);

		// The spinner stays hidden until initSpinner has loaded the categories.
		progressbar.setVisibility(View.VISIBLE);
		spinner.setVisibility(View.INVISIBLE);

		initMenu();
		setUserName();
		initSpinner();
	}

	@Override
	public String returnHeadButtonString() {
		return getResources().getString(R.string.add_moment_zurueck);
	}

	@Override
	public String returnHeadLine() {
		return getResources().getString(R.string.add_moment_head);
	}

	@Override
	public void init() {

	}

	private void setUserName() {
		TextView unTV = (TextView) contentAddMoment
				.findViewById(R.id.add_moment_user_textView);

		if (UserDmw.isLogIn()) {
			unTV.setText(UserDmw.getUserName());
		} else {
			unTV.setText("");
		}
	}

	private void initMenu() {
		basicLayoutLinearLayout.addView(contentAddMoment);
	}

	private void initSpinner() {

		Thread thread = new Thread(new Runnable() {

			// Held in a field of the Runnable so the inner UI Runnable can read the list after the
			// network call.
			List<Categorie> cat;

			@Override
			public void run() {

				try {
					cat = ApiFactory.getAllCategories();

					// The adapter and the views are touched only on the UI thread; the fetch
					// itself runs on this worker thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							dataAdapter = new ArrayAdapter<Categorie>(context,
									android.R.layout.simple_spinner_item, cat);
							dataAdapter
									.setDropDownViewResource(android.R.layout.simple_list_item_1);
							spinner.setAdapter(dataAdapter);
							spinner.setOnItemSelectedListener(AddMomentActivity.this);

							progressbar.setVisibility(View.GONE);
							spinner.setVisibility(View.VISIBLE);
						}
					});
				} catch (ApiDmwAnswer e) {
					e.printStackTrace();
					openApiDmwExceptionDialog(e);
				}
			}
		});
		thread.start();

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the adapter built from the loaded category list.
		selectedItemID = dataAdapter.getItem(position).getCategory_id();
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		// Do nothing.
	}

	public void clickHandler(View view) {
		switch (view.getId()) {
		case R.id.content_add_moment_button_abschicken:
			if (readyToSend) {
				readyToSend = false;
				if (UserDmw.isLogIn()) {
					sendAddMoment();
				} else {
					sendAddMomentAnonym();
				}
			}
			break;
		}
	}

	/**
	 * A user who is not logged in must accept the AGB screen first; the actual send happens in
	 * onActivityResult.
	 */
	private void sendAddMomentAnonym() {
		Intent intent = new Intent(this, AGBsActivity.class);
		startActivityForResult(intent, AGBsActivity.ACTIVITY_ACTION_ACCEPT_AGB_ADD_MESSAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Reset for any result, including cancel, so the send button works again once the AGB
		// screen closes.
		readyToSend = true;

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case AGBsActivity.ACTIVITY_ACTION_ACCEPT_AGB_ADD_MESSAGE:
				sendAddMoment();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	

	private void sendAddMoment() {
		// Hides the keyboard before the loading overlay appears.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		initLoadingOverlay();
		setLoadingOverlay(true);

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				// A fresh Thread starts without a Looper, so one is prepared when it is missing.
				if (Looper.myLooper() == null) {
					Looper.prepare();

				}

				try {
					AddMomentBean amb;
					String momentText = editText.getText().toString();

					// Example: "hi\nthere " becomes "hi there" after the newline replacement and
					// the trim.
					if (momentText != null && momentText != "") {
						// Here we replace line breaks by spaces.
						momentText = momentText.replace('\n', ' ').trim();
					}

					// Login state is checked again here, so a send that follows AGB acceptance
					// goes to addMomentAnonym without a user name.
					if (UserDmw.isLogIn()) {
						amb = ApiFactory.addMoment(selectedItemID, momentText,
								UserDmw.getUserName());
					} else {
						amb = ApiFactory.addMomentAnonym(selectedItemID,
								momentText);
					}

					final AddMomentBean bean = amb;

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							setLoadingOverlay(false);
							editText.setText("");
							// Dismissing the result dialog finishes the activity; the text field
							// is cleared just before the dialog opens.
							openMessageBeanDialog(bean, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									context.finish();
								}
							});
						}
					});
				} catch (ApiDmwAnswer e) {
					setLoadingOverlay(false);
					openApiDmwExceptionDialog(e);
				} finally {
					// Runs after both success and ApiDmwAnswer to re-enable sending; the UI
					// Runnable posted above may run after this.
					readyToSend = true;
				}
			}
		});
		t.start();

	}
}
