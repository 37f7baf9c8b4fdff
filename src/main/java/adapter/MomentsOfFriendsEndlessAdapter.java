/*
 * Deprecated feed that merges the moments of all friends into one list. A background load fetches
 * the friend list, then asks for up to ten moments of each friend with the same offset and
 * first-item id. It gathers and sorts them by Moment's natural order, then replaces the scratch
 * list. It reports no further pages, so it runs once, and appendCachedData adds the sorted batch
 * to the wrapped MomentArrayAdapter.
 */
package adapter;

import activitys.basic.BasicListViewLayoutActivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.commonsware.cwac.endless.EndlessAdapter;

import de.syvenor.dmw.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import model.ApiDmwAnswer;
import model.ApiFactory;
import model.Friend;
import model.Moment;

@Deprecated
public class MomentsOfFriendsEndlessAdapter extends EndlessAdapter {
	private BasicListViewLayoutActivity basicListView;
	MomentArrayAdapter adapter;

	private List<Moment> myMoments;

	private View pendingView = null;

	public MomentsOfFriendsEndlessAdapter(BasicListViewLayoutActivity basicListView,
			ListAdapter listAdapter) {
		super(listAdapter);
		this.basicListView = basicListView;
		myMoments = new LinkedList<Moment>();
		adapter = (MomentArrayAdapter) getWrappedAdapter();
	}

	@Override
	protected View getPendingView(ViewGroup parent) // hier den spinner einsetzen
	{
		View pendingView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.pending_item, null);

		View view = pendingView.findViewById(R.id.pending_item_RelativeLayout);
		view.setVisibility(View.VISIBLE);

		return view;
	}

	@Override
	protected boolean cacheInBackground() throws Exception {

		myMoments.clear();
		 
		List<Friend> friendsList = new LinkedList<Friend>();
		// Collected locally and published to myMoments only after sorting, so a failing request
		// leaves myMoments empty from the clear above.
		List<Moment> s = new LinkedList<Moment>();
		try {
			String startId = null;
			if (adapter.getCount() != 0)
				startId = adapter.getItem(0).getMomentId();
			friendsList.addAll(ApiFactory.loadUserFriends());
			for(Friend f:friendsList){				
				// One request per friend: with 5 friends and an empty list this makes 5 calls,
				// each at offset 0 with a null startId, for up to 50 moments.
				s.addAll(ApiFactory.loadMomentsOfUser(adapter.getCount(),10,startId, f.getUserName()));
			}
			
		} catch (ApiDmwAnswer e) {
			basicListView.openApiDmwExceptionDialog(e);
			throw e;
		}
		// Sorting uses Moment's compareTo, so the merged order does not depend on the order of
		// friends.
		Collections.sort(s);
		myMoments = s;
		return false;
	}

	@Override
	protected void appendCachedData() {
		for (Moment m : myMoments)
			adapter.add(m);
	}

}
