package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Stand-in for the Facebook SDK's AsyncFacebookRunner (a sign-in service that can't be reached
 * here). request("me") answers, on its own thread, the id, name and locale of the profile set on
 * Facebook.setProfile; without a valid session or profile it reports a FacebookError.
 */
public class AsyncFacebookRunner {

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	public void request(final String graphPath, Bundle parameters, final RequestListener listener) {
		new Thread(new Runnable() {
			public void run() {
				String me = Facebook.getProfileJson();
				if (!"me".equals(graphPath) || me == null || !facebook.isSessionValid()) {
					listener.onFacebookError(new FacebookError("Kein Facebook-Profil"), null);
				} else {
					listener.onComplete(me, null);
				}
			}
		}).start();
	}
}
