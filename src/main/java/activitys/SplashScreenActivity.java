/*
 * Shows a splash layout while a background thread creates UserDmw with this activity, loads its
 * stored data and creates an AdAdapter. The thread then waits up to splashTime in 100 ms steps
 * while _active is true. Its finally block closes the splash and opens the home screen, even after
 * an interruption.
 */
package activitys;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidUtil.AdAdapter;

import com.actionbarsherlock.app.SherlockActivity;

import de.syvenor.dmw.R;

import model.UserDmw;

public class SplashScreenActivity 
extends 
SherlockActivity {

	// Attribute
	private SplashScreenActivity context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		context = this;

		// Thread
		splashscreen(1600, new Intent(this, MenuHomeActivity.class));
	}

	@Override
	protected void onStart() {
		super.onStart();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Thread fuer den Start
	 */
	boolean _active = true;
	private void splashscreen(final int splashTime, final Intent intentAfter) {

		Thread splashThread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;

					new UserDmw(context);
					UserDmw.loadData();

					new AdAdapter();
					
					// The wait starts only after loading, so load time adds to it. With 1600,
					// sixteen 100 ms sleeps bring waited to 1600 and end the loop.
					while (_active && (waited < splashTime)) {
						sleep(100);
						if (_active) {
							waited += 100;
						}
					}

				} catch (InterruptedException e) {
					// do nothing
				} finally {
					// Finishing first removes the splash from the back stack, so back from home
					// does not return to it.
					finish();
					startActivity(intentAfter);
				}
			}
		};
		splashThread.start();
	}
}
