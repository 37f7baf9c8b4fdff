/*
 * Shows one random moment at a time on top of DetailMomentActivity's detail layout. The layout
 * hook sets up the send bar and loads the first moment. Each load clears the layout, fetches a
 * moment on a worker thread, stores its id in the inherited momentId and passes it to showMoment.
 * The "Nächster Moment" action-bar item runs the same load again.
 */
package activitys;

import android.os.Bundle;
import android.os.Looper;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.syvenor.dmw.R;

import model.ApiDmwAnswer;
import model.ApiFactory;
import model.Moment;

/**
 * Activity fuer zufaellige Moments.
 *
 */
public class RandomMomentsActivity extends DetailMomentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void loadDetailMomentLayout() {
		initSendBar();
		loadNext();
	}

	private void loadNext() {
		initLoadingOverlay();
		setLoadingOverlay(true);
		// Clearing before the fetch means that a failed or empty load leaves the layout blank.
		basicLayoutLinearLayout.removeAllViews();
		new Thread(new Runnable() {

			// Kept as a field of the runnable so the try block can assign it and the code after it
			// can read it.
			private Moment mom;

			@Override
			public void run() {

				if (Looper.myLooper() == null) {
					Looper.prepare();
				}

				try {
					mom = ApiFactory.loadRandomMoment();

				} catch (final ApiDmwAnswer e) {
					setLoadingOverlay(false);
					openApiDmwExceptionDialog(e);
					return;
				}
				// A null moment leaves momentId unchanged and shows nothing, but the overlay is
				// still removed.
				if (mom != null) {
					momentId = mom.getMomentId();
					showMoment(mom);
				}
				setLoadingOverlay(false);
			}
		}).start();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// The base class builds its menu first, and the refresh item is added after it.
		super.onCreateOptionsMenu(menu);
		menu.add("Nächster Moment").setIcon(R.drawable.ic_refresh_inverse)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public String returnHeadButtonString() {
		return getResources()
				.getString(R.string.random_momente_button_zurueck);
	}

	@Override
	public String returnHeadLine() {
		return getResources().getString(R.string.random_momente_head);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		// The item is found by its title, which must match the string added in onCreateOptionsMenu
		// exactly.
		if (item.getTitle().equals("Nächster Moment")) {
			loadNext();
		}

		return super.onOptionsItemSelected(item);
	}
}
