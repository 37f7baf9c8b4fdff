/*
 * List-screen counterpart of the plain layout base. onCreate installs the shared list layout, sets
 * the context field directly, calls the subclass's init, then fills the action bar title and up
 * arrow from its hooks. The ProgressDialog overlay and the dialogs are built or shown on the UI
 * thread via runOnUiThread. Back presses and activity starts play the same slide transitions.
 * Unlike the non-list base, context is not set through an overridable hook, and only the
 * cancelable loading overlay exists.
 */
package activitys.basic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.Toast;

import androidUtil.AdAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;

import de.syvenor.dmw.R;

import model.ApiDmwAnswer;
import model.bean.MessageBean;

import views.DmwApiExceptionDialog;

public abstract class BasicListViewLayoutActivity extends SherlockListActivity implements iBasicViewLayoutActivity {
	/**
	 * @puml Klasse implementiert ein {@link android.app.ListActivity}, welche die als ListView aberal genutzte View steuert.
	 */
	public BasicListViewLayoutActivity context;	
	private ProgressDialog progressDialog;
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.basic_listview_layout);
		
		// context is set before init so subclass init code can already use it.
		context = this;
		init();

		
		
		initHeader();
	}
	public abstract void init();
	
	public void initHeader(){
		/** 
		 * @puml Methode, die das Header-icon, Text und Imagebutton-Info befuellt.
		 */
		getSherlock();
		ActionBar ab = getSupportActionBar();
		ab.setTitle(returnHeadLine());
		ab.setDisplayShowHomeEnabled(false);
		
		// Only whether the hook returns null decides the up arrow; the returned text itself is
		// never shown on the bar.
		String t = returnHeadButtonString();
		if (t != null) {
			ab.setDisplayHomeAsUpEnabled(true);
		}
	}
	public abstract String returnHeadLine();
	public abstract String returnHeadButtonString();
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so ad setup repeats each time the list screen comes back to the
		// foreground.
		initAdMob();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        onBackPressed();
	        break;
	    default:
	        break;
	    }

	    return super.onOptionsItemSelected(item);
	}
	
	public void initAdMob(){
		
		AdAdapter.getInstance().initAds(this);
	}
	public void initLoadingOverlay(){
		runOnUiThread(new Runnable() {
			public void run() {	
				// Created on the UI thread and left hidden; setLoadingOverlay(true) is what shows
				// it, and the back key can cancel it.
				progressDialog = new ProgressDialog(context);
				progressDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				progressDialog.setMessage(getResources().getText(R.string.loadText));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(true);
				progressDialog.setIndeterminate(true);
			}
		});	
	}
	public void setLoadingOverlay(final boolean on){
		// Does nothing until initLoadingOverlay has built the dialog.
		if(progressDialog != null){
			runOnUiThread(new Runnable() {
				public void run() {	
					if(on == true){
						progressDialog.show();
					}
					else{
						progressDialog.dismiss();
					}
				}
			});
				
		}
	}
	
	@Override
	public void openDialog(String title, String text) {
		final DmwApiExceptionDialog dia = new DmwApiExceptionDialog(this, title, text);
		runOnUiThread(new Runnable() {
			public void run() {
				dia.show();
			}
		});
	}
	@Override
	public DmwApiExceptionDialog openMessageBeanDialog(MessageBean b) {
		// Returned immediately, so callers hold the dialog even if runOnUiThread has only queued
		// the show.
		final DmwApiExceptionDialog dia = new DmwApiExceptionDialog(context, getResources().getString(R.string.api_message_titel), b.getSuccess());
		runOnUiThread(new Runnable() {
			public void run() {
				dia.show();
			}
		});
		return dia;
	}
	
	@Override	
	public void openApiDmwExceptionDialog(final ApiDmwAnswer e){
		runOnUiThread(new Runnable() {
			
			public void run() {
				DmwApiExceptionDialog dia = new DmwApiExceptionDialog(context, getResources().getString(R.string.api_exeption_titel), e.getText());
				
				dia.show();
			}
		});	
		
	}
	//Debugging method
	public void testToast(String s){
		Toast.makeText(this, s+" ", Toast.LENGTH_LONG).show();
	}
	@Override
	public void onBackPressed() {

	// After super finishes the activity, the left-to-right exit animation is set.
	super.onBackPressed();
	
	overridePendingTransition(R.anim.slide_left_to_right_enter, R.anim.slide_left_to_right_exit);

	}
	
	@Override
	public void startActivity(Intent intent) {
	super.startActivity(intent);
	// Same right-to-left slide as the non-list base, so both kinds of screen animate alike.
	overridePendingTransition(R.anim.slide_right_to_left_enter, R.anim.slide_right_to_left_exit);
	}
}
