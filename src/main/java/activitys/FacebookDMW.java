/*
 * Runs a Facebook sign-in for the caller and reports the outcome through the activity result.
 * onCreate reads the fbwork extra, builds the Facebook session object and its async runner into
 * static fields, and calls doFacebookRegister, which first restores a token saved in UserDmw. Only
 * when that restored session is not valid does it open the authorize dialog, whose result comes
 * back through onActivityResult. The static fields tie the static profile request to the latest
 * created instance, so onCreate must have run before setProfileInformation is called.
 */
package activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import de.syvenor.dmw.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import model.UserDmw;
import model.bean.UserFBLoginBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in to Facebook, stores the token and expiry in UserDmw, loads the profile and finishes
 * with RESULT_OK. A dialog error, cancel or failed profile request finishes with result 0.
 */
public class FacebookDMW extends Activity {
	/**
	 * Latest created instance, used by the static profile request and the anonymous listeners to
	 * set the result and finish.
	 */
	private static Activity activity;

	public static final int ACTIVITY_ACTION_FB_Login_OK = 30;
	public static final int ACTIVITY_ACTION_FB_GetData_OK = 31;
	/**
	 * Values the caller puts in the fbwork extra to choose what happens after a successful
	 * authorize.
	 */
	public static final int INTENT_EXTRA_FBWORK_FBLOGIN = 44;
	public static final int INTENT_EXTRA_FBWORK_FBREGISTER = 45;
	public static final int INTENT_EXTRA_FBWORK_FBCONNECT = 46;
	
	/**
	 * Is 0 when the intent has no extras or no fbwork key, which matches no case of the switch in
	 * the authorize callback, so no profile is requested there.
	 */
	private int fbwork;
	
	static Facebook facebook;

	static AsyncFacebookRunner mAsyncRunner;
	private String[] PERMS;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_layout);

		activity = this;
		fbwork = 0;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			fbwork = extras.getInt("fbwork");
			getIntent().removeExtra("fbwork");// Löschen
		}

		facebook = new Facebook(getResources().getString(R.string.FB_App_Id));
		mAsyncRunner = new AsyncFacebookRunner(facebook);
		PERMS = new String[] { "email" };
		doFacebookRegister();
	}
	
	public void doFacebookRegister(){
		String access_token = UserDmw.getFacebookAccessToken();
		String  ex = UserDmw
				.getFacebookAccessExpires();
		// Empty or missing stored values count as absent: with ex = "" expires stays 0 and no
		// expiry is set, while a non-numeric value makes parseLong throw.
		long expires = 0;
		if (ex != null && !ex.equals("")) {
			expires = Long
					.parseLong(ex);
		}
		if (access_token != null && access_token.equals("")) {
			access_token = null;
		}
		 if (access_token != null) {
			facebook.setAccessToken(access_token);
		}
		if (expires != 0)
			facebook.setAccessExpires(expires);

		// With a restored valid session the dialog is skipped and the profile is loaded at once.
		if (!facebook.isSessionValid()) {
			facebook.authorize(this, PERMS,
					new Facebook.DialogListener() {
						public void onComplete(Bundle values) {
							String accToken = facebook
									.getAccessToken();
							UserDmw.setFacebookAccessToken(accToken); 
							long accex = facebook
									.getAccessExpires();
							// Stored as a decimal string, the form parseLong reads back at the top
							// of this method on the next run.
							UserDmw.setFacebookAccessExpires(Long.toString(accex)); 
							switch (fbwork) {
							case INTENT_EXTRA_FBWORK_FBLOGIN:
								UserDmw.saveData();
								setProfileInformation();
								break;

							// Unlike the other two cases, the new token is not persisted with
							// saveData here.
							case INTENT_EXTRA_FBWORK_FBREGISTER:
								//  Nur Fb-Daten holen
								setProfileInformation();
								break;
								
							case INTENT_EXTRA_FBWORK_FBCONNECT:
								UserDmw.saveData();
								
								setProfileInformation();
								break;
								
							default:
								
								break;
							}
						}

						public void onFacebookError(
								FacebookError error) {
							activity.setResult(0);
							activity.finish();
						}

						public void onError(DialogError e) {
							activity.setResult(0);
							activity.finish();
						}

						public void onCancel() {
							activity.setResult(0);
							activity.finish();
						}
					});
		} else {
			setProfileInformation();
		}

	}

	/**
	 * The authorize flow can finish in another activity; passing its result to authorizeCallback
	 * lets the SDK call the DialogListener in doFacebookRegister.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		facebook.authorizeCallback(requestCode, resultCode,
				data);
	}

	public static UserFBLoginBean setProfileInformation() {
		Bundle params = new Bundle();
		params.putString("fields", "id,name,locale");
		
		 final UserFBLoginBean ufblb = new UserFBLoginBean();
		
		// The request runs asynchronously, so the listener, not this method, sets the result and
		// finishes the activity.
		mAsyncRunner.request("me", params, new AsyncFacebookRunner.RequestListener() {
			public void onComplete(String response, Object state) {
				Log.d("Profile", response);
				
				try {
										
					JSONObject profile = new JSONObject(response);
					
					String name = profile.getString("name");
					// A missing or non-numeric id throws JSONException and ends with result 0; the
					// id is kept as its decimal string.
					Long id = profile.getLong("id");
					// This is read only to require the field. If it is missing, JSONException
					// skips storing the data and the activity finishes with result 0.
					profile.getString("locale");
					
					ufblb.setFBName(name);
					ufblb.setFBUserId(id.toString());
					ufblb.setAccessToken(facebook.getAccessToken());
					
					UserDmw.setFBLoginUserData(ufblb);
					
					activity.setResult(RESULT_OK);
					activity.finish();
					
					
				} catch (JSONException e) {
					e.printStackTrace();
					activity.setResult(0);
					activity.finish();
				}
			}

			// On these errors the activity finishes with result 0, as on a dialog error.
			public void onIOException(IOException e, Object state) {
				onFacebookError(null, state);
			}

			public void onFileNotFoundException(
					FileNotFoundException e, Object state) {
				onFacebookError(null, state);
			}

			public void onMalformedURLException(
					MalformedURLException e, Object state) {
				onFacebookError(null, state);
			}

			public void onFacebookError(FacebookError e, Object state) {
				activity.setResult(0);
				activity.finish();
			}
		});
		
		
		// Returned before the request completes; its fields are filled later in onComplete.
		return ufblb;
		
	}
}
