/*
 * Shows the moments of the user's friends through a MomentsOfFriendsEndlessAdapter that wraps a
 * MomentArrayAdapter, reusing an adapter that is already set if the getter returns one. It also
 * writes the head text onto the Sherlock action bar.
 */
package activitys;

import activitys.basic.BasicListViewLayoutActivity;

import adapter.MomentArrayAdapter;
import adapter.MomentViewControler;
import adapter.MomentsOfFriendsEndlessAdapter;
import adapter.iMomentAction;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;

import de.syvenor.dmw.R;

/**
 * Activity fuer Moments von Freunden.
 * 
 */
public class MomentsOfFriendsActivity extends BasicListViewLayoutActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The title is set on the Sherlock action bar here as well as through returnHeadLine.
		final ActionBar ab = getSupportActionBar();
		ab.setTitle(getResources().getString(R.string.friends_moments_head));

		initAdapter();
	}

	private void initAdapter() {
		// A non-null result is reused as it is, and a new inner array adapter is built only when a
		// fresh endless adapter is needed.
		MomentsOfFriendsEndlessAdapter ea = (MomentsOfFriendsEndlessAdapter) getLastNonConfigurationInstance();

		iMomentAction iMomentAction = new MomentViewControler(
				context);
		if (ea == null)
			ea = new MomentsOfFriendsEndlessAdapter(this,
					new MomentArrayAdapter(context, iMomentAction));

		setListAdapter(ea);
	}

	@Override
	public String returnHeadButtonString() {
		return getResources().getString(R.string.friends_moments_zurueck);
	}

	@Override
	public String returnHeadLine() {
		return getResources().getString(R.string.friends_moments_head);
	}

	@Override
	public void init() {
	}
}
