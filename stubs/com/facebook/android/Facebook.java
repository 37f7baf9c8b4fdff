package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Facebook class (a sign-in service that can't be reached here).
 * No Facebook account can be reached: authorize completes only for the profile that a run or test
 * has set with setProfile, and otherwise cancels. The session's token names that profile.
 */
public class Facebook {

	private static String profileId, profileName, profileLocale;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
	}

	/** Sets the profile that signs in next; a null id means nobody can sign in. */
	public static synchronized void setProfile(String id, String name, String locale) {
		profileId = id;
		profileName = name;
		profileLocale = locale;
	}

	/** The profile as the Graph answers "me", or null when no profile is set. */
	static synchronized String getProfileJson() {
		if (profileId == null) {
			return null;
		}
		try {
			return new JSONObject().put("id", profileId).put("name", profileName)
					.put("locale", profileLocale).toString();
		} catch (JSONException e) {
			return null;
		}
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		if (getProfileJson() == null) {
			listener.onCancel();
			return;
		}
		accessToken = "stand-in-token-" + profileId;
		accessExpires = System.currentTimeMillis() + 60L * 24 * 3600 * 1000;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return accessToken != null
				&& (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}
}
