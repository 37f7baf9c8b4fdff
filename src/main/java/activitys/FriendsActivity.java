package activitys;

import activitys.basic.BasicListViewLayoutActivity;

import adapter.FriendsArrayAdapter;
import adapter.FriendsEndlessAdapter;

import android.os.Bundle;
import android.os.Looper;

import de.syvenor.dmw.R;

import java.util.LinkedList;
import java.util.List;

import model.ApiDmwAnswer;
import model.ApiFactory;
import model.Friend;

public class FriendsActivity extends BasicListViewLayoutActivity {

	FriendsArrayAdapter adapter;
	private LinkedList<Friend> fListItems;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		adapter = null;
		initAdapter();
	}

	private void initAdapter() {
		fListItems = new LinkedList<Friend>();
		// Reuses the endless adapter kept across a configuration change. Only a newly created one
		// wraps the new FriendsArrayAdapter.
		FriendsEndlessAdapter ea = (FriendsEndlessAdapter) getLastNonConfigurationInstance();
		adapter = new FriendsArrayAdapter(context, fListItems);
		if (ea == null)
			ea = new FriendsEndlessAdapter(adapter);
		setListAdapter(ea);
	}

	protected void onResume() {
		// -1 means no friend row is pending. Otherwise that row is refreshed on return.
		if(adapter.getLastFriendPosition() != -1){
			reloadFriend(adapter.getLastFriendPosition());
		}
		super.onResume();
	}

	/**
	 * Reloads the whole friend list on a worker thread and replaces only the row at pos, carrying
	 * over its loaded icon. pos must index the adapter; a shorter new list drops that row.
	 */
	private void reloadFriend(final int pos) {
		initLoadingOverlay();
		setLoadingOverlay(true);
		Thread mThread = new Thread(new Runnable() {

			public void run() {
				try {
					
					// The guard is needed because preparing a thread that already has a Looper
					// throws.
					if (Looper.myLooper() == null) {
						Looper.prepare();
					}
					final Friend remM = adapter.getItem(pos);
					final List<Friend> list = ApiFactory
							.loadUserFriends();
					// Adapter changes and the overlay must be handled on the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							// auf UI thread
							adapter.remove(remM);
							// A friend gone from the end of the new list just loses the row.
							if (pos < list.size()) {
								Friend newM = list.get(pos);
								// Setze vorhandenes Bild in die neue Freundesliste
								newM.setBitmapIcon(remM.getBitmapIcon());
								adapter.insert(newM, pos);
							}
							adapter.notifyDataSetChanged();
							setLoadingOverlay(false);
						}
					});					

				} catch (ApiDmwAnswer e) {
					e.printStackTrace();
					setLoadingOverlay(false);
					openApiDmwExceptionDialog(e);
				}

			}
		});
		mThread.start();
	}

	@Override
	public void init() {

	}

	@Override
	public Object getLastNonConfigurationInstance() {
		return getListAdapter();
	}

	@Override
	public String returnHeadButtonString() {
		return getResources().getString(R.string.friends_zurueck);
	}

	@Override
	public String returnHeadLine() {
		return getResources().getString(R.string.friends_head);
	}

	
}
