/*
 * Pages through one friend's moments into the wrapped MomentArrayAdapter, ten at a time. Each
 * background load asks for the moments of the friend's user name, starting at the current item
 * count and anchored to the first shown moment's id. The next page is requested while full pages
 * come back. API errors are shown through the hosting screen and rethrown.
 */
package adapter;

import activitys.basic.iBasicViewLayoutActivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.commonsware.cwac.endless.EndlessAdapter;

import de.syvenor.dmw.R;

import java.util.LinkedList;
import java.util.List;

import model.ApiDmwAnswer;
import model.ApiFactory;
import model.Friend;
import model.Moment;

public class FriendsMomentsEndlessAdapter extends EndlessAdapter
{
	private iBasicViewLayoutActivity basicListView;
	MomentArrayAdapter adapter;
	private Friend friend;
	private List<Moment> myMoments;

	private View pendingView = null;

	public FriendsMomentsEndlessAdapter(iBasicViewLayoutActivity basicListView, Friend friend,
			ListAdapter listAdapter)
	{
		super(listAdapter);
		this.basicListView = basicListView;
		this.friend = friend;
		myMoments = new LinkedList<Moment>();
		// The cast requires the given list adapter to be a MomentArrayAdapter; any other type
		// fails here with a ClassCastException.
		adapter = (MomentArrayAdapter) getWrappedAdapter();

	}

	@Override
	protected View getPendingView(ViewGroup parent) // hier den spinner einsetzen
	{
		View pendingView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.pending_item, null);

		View view = pendingView
				.findViewById(R.id.pending_item_RelativeLayout);
		view.setVisibility(View.VISIBLE);

		return view;
	}

	@Override
	protected boolean cacheInBackground() throws Exception
	{
		// Emptied before the request, so a failed load leaves nothing to append.
		myMoments.clear();
		String startId = null;
		try
		{
			// On the first load the list is empty, so the offset is 0 and startId is null. With 10
			// moments shown, the next call uses offset 10 and the id of item 0.
			if (adapter.getCount() != 0)
				startId = adapter.getItem(0).getMomentId();
			List<Moment> s = ApiFactory.loadMomentsOfUser(adapter.getCount(), 10, startId,friend.getUserName());
			myMoments.addAll(s);
		} catch (ApiDmwAnswer e)
		{
			basicListView.openApiDmwExceptionDialog(e);
			throw e;
		}
		
		// More pages are requested while a full page of 10 came back; fewer ends loading.
		return myMoments.size()>=10;
	}

	@Override
	protected void appendCachedData()
	{
		for (Moment m : myMoments)
		{
			adapter.add(m);
		}
		
	}

}
