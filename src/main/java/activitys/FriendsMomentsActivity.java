/*
 * Lists a friend's moments through an endless adapter and, on return to the screen, swaps in a
 * moment that was changed elsewhere. The friend comes from the "friend" serializable extra, which
 * also sets the action bar title.
 */
package activitys;

import activitys.basic.BasicListViewLayoutActivity;

import adapter.FriendsMomentsEndlessAdapter;
import adapter.MomentAdapterActivityHelper;
import adapter.MomentArrayAdapter;
import adapter.MomentViewControler;
import adapter.iMomentAction;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;

import de.syvenor.dmw.R;

import model.Friend;
import model.Moment;

public class FriendsMomentsActivity extends BasicListViewLayoutActivity {

	private Friend friend;
	MomentArrayAdapter momentAdapter = null;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = this;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			friend = (Friend) extras.getSerializable("friend");
			ActionBar ab = getSupportActionBar();
			// Titel dem Friend angleichen
			ab.setTitle(getResources().getString(
					R.string.friends_moments_head_pre)
					+ " " + friend.getUserName());
		}
		initAdapter();
	}

	private void initAdapter() {

		// An endless adapter kept across a configuration change is reused; only when there is none
		// is a new one built around momentAdapter.
		FriendsMomentsEndlessAdapter ea = (FriendsMomentsEndlessAdapter) getLastNonConfigurationInstance();
		// Action interface
		iMomentAction iMomentAction = new MomentViewControler(context);
		momentAdapter = new MomentArrayAdapter(context, iMomentAction);

		if (ea == null) {
			ea = new FriendsMomentsEndlessAdapter(this, friend, momentAdapter);
		}
		setListAdapter(ea);
	}

	protected void onResume() {

		// The helper holds the moment edited elsewhere and its list position; resetting it
		// afterwards keeps the same update from being applied on the next resume.
		if (MomentAdapterActivityHelper.getLastMoment() != null
				&& MomentAdapterActivityHelper.getLastMomentPosition() != -1) {
			reloadMoment(MomentAdapterActivityHelper.getLastMoment(),
					MomentAdapterActivityHelper.getLastMomentPosition());
			MomentAdapterActivityHelper.resetLastMoment();
		}
		super.onResume();
	}

	/**
	 * Replaces the row in place: with [a,b,c] and pos 1, removing b gives [a,c] and inserting at 1
	 * gives [a,new,c]. pos must be a valid index of momentAdapter.
	 */
	private void reloadMoment(Moment newMomentData, int pos) {

		Moment mOld = momentAdapter.getItem(pos);
		momentAdapter.remove(mOld);
		momentAdapter.insert(newMomentData, pos);
		momentAdapter.notifyDataSetChanged();
	}

	public String returnHeadButtonString() {
		return getResources().getString(R.string.friends_moments_zurueck);
	}

	public String returnHeadLine() {
		return getResources().getString(R.string.friends_moments_head);
	}

	public void init() {

	}
}
