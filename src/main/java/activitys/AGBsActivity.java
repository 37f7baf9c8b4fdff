/*
 * Loads one page from the API in an AsyncTask, turns its headline and content into styled HTML,
 * shows it in a WebView inside the shared basic layout, and reports the user's choice to the
 * caller as an activity result. onCreate inflates the content view and starts loadAgbs. The view
 * is attached through initMenu only after the page has arrived, so the accept and cancel buttons
 * appear only after loading. clickHandler sets RESULT_OK or RESULT_CANCELED and finishes; callers
 * such as AddMomentActivity read that result in onActivityResult, keyed by one of the request
 * codes below.
 */
package activitys;

import activitys.basic.BasicLayoutActivity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.syvenor.dmw.R;

import java.util.ArrayList;
import java.util.List;

import model.ApiDmwAnswer;
import model.ApiFactory;
import model.Page;

public class AGBsActivity extends BasicLayoutActivity {

	/**
	 * Request codes that callers pass to startActivityForResult; this class never reads them, they
	 * only tell the caller which flow a result belongs to.
	 */
	public static final int ACTIVITY_ACTION_ACCEPT_AGB_LOGIN = 10;
	public static final int ACTIVITY_ACTION_ACCEPT_AGB_LOGINFB = 20;
	public static final int ACTIVITY_ACTION_ACCEPT_AGB_ADD_MESSAGE = 30;	


	private LinearLayout basicLayoutLinearLayout;
	private LayoutInflater layoutInflater;
	private View content_agbs;

	private WebView webView;
	private TextView tv;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		layoutInflater = this.getLayoutInflater();
		basicLayoutLinearLayout = (LinearLayout) this.findViewById(R.id.basic_layout_LinearLayout);

		// Inflated without a parent so it can be added to basicLayoutLinearLayout later, once the
		// page has loaded.
		content_agbs = layoutInflater.inflate(R.layout.content_agbs, null);
		webView = (WebView) content_agbs.findViewById(R.id.webViewAGB);
		tv = (TextView) content_agbs.findViewById(R.id.content_agbs_textview);

		loadAgbs();
		
	}

	private void initMenu() {
		basicLayoutLinearLayout.addView(content_agbs);
	}
	
	
	private void loadAgbs(){

		// The overlay stays up for the whole load and is cleared in onPostExecute on both the
		// success path and the null path.
		initLoadingCancelableOverlay(false);
		this.setLoadingOverlay(true);

		AsyncTask<Void, Void, List<Page>> task = new AsyncTask<Void, Void, List<Page>>() {

			@Override
			protected List<Page> doInBackground(Void... params) {


				String pageIdAGB = "3";
				Page loadPageAGB = null;
				try {
					loadPageAGB = ApiFactory.loadPage(pageIdAGB, true,false);
				} catch (ApiDmwAnswer e) {
					e.printStackTrace();
					openApiDmwExceptionDialog(e, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});				}

				// The single page is wrapped in a list so onPostExecute reads it as element 0;
				// after an ApiDmwAnswer that element is null.
				List<Page> list = new ArrayList<Page>();
				list.add(loadPageAGB);

				return list;
			}

			@Override
			protected void onPostExecute(List<Page> result) {

				Page pageAGB = result.get(0);

				// loading failed, the error dialog closes the activity
				if (pageAGB == null) {
					setLoadingOverlay(false);
					return;
				}

				String headlineAGB = pageAGB.getHeadline();

				// Example: headline "Intro" and content "a\nb" give
				// "<b>Intro</b><br><br>a\nb\n<br>", and the last replace below turns each \n into
				// <br>.
				String text = "<b>"+headlineAGB+"</b><br><br>"+pageAGB.getContent();
				text+="\n<br>";
				// Entities are replaced before the [b] tags, and &amp; goes last. For example,
				// "&amp;lt;" becomes "&lt;", which the WebView shows as a literal "<" rather than
				// opening a tag.
				text = text.replace("&#91;", "<");
				text = text.replace("&lt;", "<");
				text = text.replace("&#93;", ">");
				text = text.replace("&gt;", ">");
				text = text.replace("&quot;", "\"");
				text = text.replace("&amp;", "&");
				text = text.replace("[b]", "<b>");
				text = text.replace("[/b]", "</b>");
				// Newlines are converted last, which also covers the \n appended above.
				text = text.replace("\n", "<br>");

				// The CSS is prepended to the body instead of being placed in a head element: all
				// text is grey at 12px, and bold text, including the headline, is 16px.
				String stylezumanpassen ="<style type=\"text/css\" media=\"screen\"> " +
						"*{ color:#606060; font-size:12px} b{font-size:16px }"+
						"</style>";


				text = stylezumanpassen+text;

				String mimeType = "text/html";
				String encoding = "UTF-8";


				webView.loadDataWithBaseURL("", text, mimeType, encoding, "");


				// The content view is attached only after the WebView has its data.
				initMenu();
				setLoadingOverlay(false);

				super.onPostExecute(result);
			}

		};
		task.execute();
		
	}	
	

	@Override
	public String returnHeadButtonString() {
		return getResources().getString(R.string.agbs_zurueck);
	}

	@Override
	public String returnHeadLine() {
		return getResources().getString(R.string.agbs_head);
	}

	@Override
	public void init() {
		
	}

	/**
	 * Handles clicks on the two buttons of the content view; any other view id does nothing.
	 */
	public void clickHandler(View view) {
		switch (view.getId()) {
		case R.id.content_agbs_button_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.content_agbs_button_accept:
			setResult(RESULT_OK);
			finish();
			break;
		}

	}



}
