/*
 * Lists the user's own moments through a MyMomentsEndlessAdapter that wraps a deletable array
 * adapter, and replaces an edited moment on resume as the all-moments screen does.
 * sendDeleteMoment calls the delete API on a worker thread behind a loading overlay and shows the
 * reply in a dialog.
 */
package activitys;

import activitys.basic.BasicListViewLayoutActivity;

import adapter.MomentAdapterActivityHelper;
import adapter.MomentArrayAdapter;
import adapter.MomentDeletableArrayAdapter;
import adapter.MomentViewControler;
import adapter.MyMomentsEndlessAdapter;
import adapter.iMomentAction;

import android.os.Bundle;
import android.os.Looper;

import de.syvenor.dmw.R;

import model.ApiDmwAnswer;
import model.ApiFactory;
import model.Moment;
import model.bean.MessageBean;

/**
 * Activity fuer die Liste der eigenen Moments. Die Liste nutzt einen
 * MyMomentsEndlessAdapter mit einem MomentDeletableArrayAdapter, ueber den
 * Moments geloescht werden koennen.
 * 
 */
public class MyMomentsActivity extends BasicListViewLayoutActivity {

	// In diesem Fall ein MomentDeletableArrayAdapter
	private MomentArrayAdapter adapter;
	/**
	 * Holds the same object as this, and is passed into the deletable adapter.
	 */
	private MyMomentsActivity myMomentsActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		myMomentsActivity = this;

		initAdapter();
	}

	private void initAdapter() {

		MyMomentsEndlessAdapter ea = (MyMomentsEndlessAdapter) getLastNonConfigurationInstance();

		iMomentAction iMomentAction = new MomentViewControler(context);
		// A new deletable adapter is built on every call, even when an existing endless adapter is
		// reused below.
		adapter = new MomentDeletableArrayAdapter(myMomentsActivity, context,
				iMomentAction);

		if (ea == null)
			ea = new MyMomentsEndlessAdapter(this, adapter);

		setListAdapter(ea);

	}

	@Override
	protected void onResume() {

		// Falsl ein ittel geteher wurde muss der Moment da drin ausgetauscht
		// werden :)
		if (MomentAdapterActivityHelper.getLastMoment() != null
				&& MomentAdapterActivityHelper.getLastMomentPosition() != -1) {
			reloadMoment(MomentAdapterActivityHelper.getLastMoment(),
					MomentAdapterActivityHelper.getLastMomentPosition());
			MomentAdapterActivityHelper.resetLastMoment();
		}
		super.onResume();
	}

	/**
	 * Replaces the moment at pos in place by removing the old entry and inserting the new one at
	 * the same index.
	 */
	private void reloadMoment(Moment m, int pos) {
		Moment mOld = adapter.getItem(pos);
		adapter.remove(mOld);
		adapter.insert(m, pos);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void init() {
	}

	/**
	 * Shows the overlay before the thread starts. It is cleared on both the success and the error
	 * path.
	 */
	public void sendDeleteMoment(final String momentId) {
		initLoadingOverlay();
		setLoadingOverlay(true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				MessageBean b = null;
				// Prepares a Looper for this worker thread if it has none, since Android code that
				// creates a Handler on a thread needs one.
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				try {
					b = ApiFactory.deleteMoment(momentId);
					setLoadingOverlay(false);
					// A final copy is needed so the UI runnable can read the reply. The list
					// itself is not changed here.
					final MessageBean bo = b;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							openMessageBeanDialog(bo);
						}
					});
				} catch (final ApiDmwAnswer e) {
					e.printStackTrace();
					setLoadingOverlay(false);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							openApiDmwExceptionDialog(e);
						}
					});
					return;
				}

			}
		}).start();
	}

	@Override
	public String returnHeadButtonString() {
		return getResources().getString(R.string.my_moments_zurueck);
	}

	@Override
	public String returnHeadLine() {
		return getResources().getString(R.string.my_moments_head);
	}
}
