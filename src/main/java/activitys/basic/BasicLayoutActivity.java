/*
 * Abstract base for the app's non-list screens. onCreate installs a shared layout, sets the
 * context field, lets the subclass build its views through init, then fills the action bar from
 * the subclass's headline and back-button hooks. Loading overlays and dialogs are routed through
 * runOnUiThread, so worker threads can call them. Every back press and activity start gets a
 * horizontal slide transition. The overlay works in two steps: an init method must build the
 * ProgressDialog before setLoadingOverlay can show or dismiss it.
 */
package activitys.basic;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.Toast;

import androidUtil.AdAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import de.syvenor.dmw.R;

import model.ApiDmwAnswer;
import model.bean.MessageBean;

import views.DmwApiExceptionDialog;

public abstract class BasicLayoutActivity extends SherlockActivity implements iBasicViewLayoutActivity{
	/**
	 * @puml Klasse von der nahezu alle anderen Ableiten. Klasse implementiert eine Layout Activity in Form von {@link android.app.Activity}. Die Klasse steuert den Aufbau der typischen Android UI-Felder.
	 */
	public BasicLayoutActivity context;
	private ProgressDialog progressDialog;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_layout);
		
		// initContext runs before init so subclasses can already use context inside init; an
		// override that does not set context leaves it null there.
		initContext(); //Überladbarer Befehl, der zur Erstellung weiterer Elemente genutzt werden kann.
		init();
	
		// The header is filled last because returnHeadLine and returnHeadButtonString are subclass
		// hooks that may rely on state built in init.
		initHeader();
	}
	public void initContext(){
		/**
		 * @puml initContext Methode
		 */
		context = this;
	};
	
	public abstract void init();
	
	public void initHeader(){
		/** 
		 * @puml Methode, die das Icon, den Text und die Iamgebutton im Head der View befuellt.
		 */
		getSherlock();
		ActionBar ab = getSupportActionBar();
		
		ab.setDisplayShowHomeEnabled(false);
		ab.setTitle(returnHeadLine());
		
		
		// Only whether the hook returns null matters here; the returned text itself is never put
		// on the bar.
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
		// Runs on every onStart, so ads are set up again each time the activity returns to the
		// foreground, not just once.
		initAdMob();
	}
	public void initAdMob(){
		AdAdapter.getInstance().initAds(this);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // The up arrow enabled in initHeader arrives as android.R.id.home and is handled like a
	    // back press, so it also plays the back slide animation.
	    case android.R.id.home:
	        onBackPressed();
	        break;
	    default:
	        break;
	    }

	    return super.onOptionsItemSelected(item);
	}
	public void initLoadingOverlay(){
		runOnUiThread(new Runnable() {
			public void run() {	
				// Built inside the runnable so the dialog is created on the UI thread even when a
				// worker calls this. It is only prepared here and stays hidden until
				// setLoadingOverlay(true).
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
	public void initLoadingCancelableOverlay(final boolean cancelable){
		/**
		 * @puml Methode um einen selbst deffinierten ladebildschrim zu erstellen.
		 */
		runOnUiThread(new Runnable() {
			public void run() {	
				progressDialog = new ProgressDialog(context);
				progressDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				progressDialog.setMessage(getResources().getText(R.string.loadText));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(cancelable);
				progressDialog.setIndeterminate(true);
			}
		});
		

		
	}
	public void setLoadingOverlay(final boolean on){
		/**
		 * @puml Stellt den Ladebildschirm wahlweise sichtbar oder unsichtbar dar.
		 *@See {@link initLoadingCancelableOverlay} 
		 */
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
		/**
		 * @puml Erlaubr es, Dialog zu öffnen, die zur Interaktion mie dem User fähig sind.
		 */
		final DmwApiExceptionDialog dia = new DmwApiExceptionDialog(this, title, text);
		
		
		runOnUiThread(new Runnable() {
			public void run() {
				dia.show();
			}
		});
	}
	@Override
	public DmwApiExceptionDialog openMessageBeanDialog(final MessageBean b) {
		// The body is the bean's success text under a fixed API-message title. The dialog is
		// returned at once, so callers get a handle even before it appears on screen.
		final DmwApiExceptionDialog dia = new DmwApiExceptionDialog(context, getResources().getString(R.string.api_message_titel), b.getSuccess());
		
		runOnUiThread(new Runnable() {
			public void run() {
				dia.show();
			}
		});
		return dia;
	}
	public DmwApiExceptionDialog openMessageBeanDialog(final MessageBean b, DialogInterface.OnClickListener listener) {
		final DmwApiExceptionDialog dia = new DmwApiExceptionDialog(context, getResources().getString(R.string.api_message_titel), b.getSuccess(), listener);
		
		runOnUiThread(new Runnable() {
			public void run() {
				dia.show();
			}
		});
		return dia;
	}
	@Override	
	public void openApiDmwExceptionDialog(final ApiDmwAnswer e){
		/** 
		 * @puml Methode um Dialoge bezueglich der Api zu handeln.
		 */
		runOnUiThread(new Runnable() {
			
			public void run() {
				DmwApiExceptionDialog dia = new DmwApiExceptionDialog(context, getResources().getString(R.string.api_exeption_titel), e.getText());
				
				dia.show();
			}
		});	
		
	}
	public void openApiDmwExceptionDialog(final ApiDmwAnswer e, final DialogInterface.OnClickListener listener){
		runOnUiThread(new Runnable() {
			
			public void run() {
				DmwApiExceptionDialog dia = new DmwApiExceptionDialog(context, getResources().getString(R.string.api_exeption_titel), e.getText(), listener);
				dia.show();
			}
		});	
	}
	/**
	 * @puml Debugging methode
	 * @param s
	 */	
	public void testToast(String s){
		// A space is appended, so a null argument still yields a toast reading "null ".
		Toast.makeText(this, s+" ", Toast.LENGTH_LONG).show();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the animation applies to the finish that super.onBackPressed
		// triggers; left-to-right mirrors the right-to-left slide used in startActivity.
		overridePendingTransition(R.anim.slide_left_to_right_enter, R.anim.slide_left_to_right_exit);
	}
	@Override
	public void startActivity(Intent intent) {
		
		super.startActivity(intent);
		overridePendingTransition(R.anim.slide_right_to_left_enter, R.anim.slide_right_to_left_exit);
	}
	
}
