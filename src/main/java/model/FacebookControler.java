/*
 * Wraps the older Facebook Android SDK to sign the user in and fetch their profile, keeping the
 * session and request runner in static fields. The constructor must run before either static
 * method, since both use those fields and only the constructor assigns them. doFacebookRegister
 * restores a saved token and expiry from UserDmw, opens the login dialog only when that session is
 * not valid, and saves the new token back. setProfileInformation then requests the user's id and
 * name, hands them to UserDmw and forwards to the caller's listener.
 */
package model;

import android.app.Activity;
import android.content.Context;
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

import model.bean.UserFBLoginBean;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class FacebookControler {

	private Context context;
	private static final String[] PERMS = { "email" };
	protected static Facebook facebook;
	private static AsyncFacebookRunner mAsyncRunner;

	public FacebookControler(Context context) {
		this.context = context;
		// App id comes from string resources; each construction replaces the shared static
		// Facebook and runner objects.
		String fid = context.getResources().getString(R.string.FB_App_Id);
		facebook = new Facebook(fid);
		mAsyncRunner = new AsyncFacebookRunner(facebook);
	}

	public static void doFacebookRegister(Activity activity,
			final Facebook.DialogListener listener) {
		String access_token = UserDmw.getFacebookAccessToken();
		String ex = UserDmw.getFacebookAccessExpires();
		// 0 stands for no saved expiry; a saved value that is not numeric throws
		// NumberFormatException here.
		long expires = 0;
		if (ex != null && !ex.equals(""))
			expires = Long.parseLong(ex);
		// An empty saved token is treated like no token, so it is not pushed into the session.
		if (access_token != null && access_token.equals(""))
			access_token = null;

		if (access_token != null) {
			facebook.setAccessToken(access_token);
		}
		if (expires != 0) {
			facebook.setAccessExpires(expires);
		}

		// The dialog result is saved to UserDmw before the caller's listener is told, so the
		// listener can read the stored token.
		if (!facebook.isSessionValid()) {
			facebook.authorize(activity, PERMS, new Facebook.DialogListener() {
				@Override
				public void onComplete(Bundle values) {
					String token = facebook.getAccessToken();
					UserDmw.setFacebookAccessToken(token);
					String expires = Long.toString(facebook.getAccessExpires());
					UserDmw.setFacebookAccessExpires(expires);
					UserDmw.saveData();
					listener.onComplete(values);
				}

				@Override
				public void onFacebookError(FacebookError error) {
					listener.onFacebookError(error);
				}

				@Override
				public void onError(DialogError e) {
					listener.onError(e);
				}

				@Override
				public void onCancel() {
					listener.onCancel();
				}
			});
		} else {
			// Session already valid: the caller gets onComplete with a null Bundle, so listeners
			// must not rely on values.
			listener.onComplete(null);
		}
	}

	public static UserFBLoginBean setProfileInformation(
			final AsyncFacebookRunner.RequestListener rl) {
		Bundle params = new Bundle();
		params.putString("fields", "id,name");
		// The bean is returned at once and only filled later in onComplete, so callers must read
		// it after their listener's onComplete fires.
		final UserFBLoginBean ufblb = new UserFBLoginBean();
		mAsyncRunner.request("me", params, new AsyncFacebookRunner.RequestListener() {

			@Override
			public void onMalformedURLException(MalformedURLException e,
					Object state) {
				rl.onMalformedURLException(e, state);

			}

			@Override
			public void onIOException(IOException e, Object state) {
				rl.onIOException(e, state);
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e,
					Object state) {
				rl.onFileNotFoundException(e, state);
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
				rl.onFacebookError(e, state);
			}

			@Override
			public void onComplete(String response, Object state) {
				Log.d("Profile", response);
				try {
					JSONObject profile = new JSONObject(response);
					String name = profile.getString("name");
					// The id is read as a number and turned back into text; a missing field or bad
					// JSON reaches the listener as a FacebookError.
					Long id = profile.getLong("id");
					ufblb.setFBName(name);
					ufblb.setFBUserId(id.toString());
					ufblb.setAccessToken(facebook.getAccessToken());
					UserDmw.setFBLoginUserData(ufblb);
					rl.onComplete(response, state);
				} catch (JSONException e) {
					e.printStackTrace();
					rl.onFacebookError(new FacebookError(e.getMessage()), state);
				}
			}
		});
		return ufblb;
	}

}
