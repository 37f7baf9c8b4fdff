/*
 * Pages a user's own moments into a MomentArrayAdapter through the CommonsWare EndlessAdapter
 * cycle. The library shows the row from getPendingView while loading and runs cacheInBackground
 * off the UI thread to fetch the next batch into myMoments. It then calls appendCachedData, which
 * adds that batch to the wrapped adapter.
 */
package adapter;

import activitys.basic.iBasicViewLayoutActivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.endless.EndlessAdapter;

import de.syvenor.dmw.R;

import java.util.LinkedList;
import java.util.List;

import model.ApiDmwAnswer;
import model.ApiFactory;
import model.Moment;
import model.UserDmw;

public class MyMomentsEndlessAdapter extends EndlessAdapter {

	private List<Moment> myMoments;
	private View pendingView = null;
	private iBasicViewLayoutActivity basicListView;
	MomentArrayAdapter adapter;

	/**
	 * Creates a new EndlessAdapter wrapper around the specified adapter.
	 */
	public MyMomentsEndlessAdapter(iBasicViewLayoutActivity basicListView,
			MomentArrayAdapter listAdapter) {
		super(listAdapter);
		this.basicListView = basicListView;
		myMoments = new LinkedList<Moment>();
		adapter = listAdapter;
	}

	@Override
	protected View getPendingView(ViewGroup parent) {
		View pendingProgressBar = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.pending_item, null);
		View pendingView = pendingProgressBar
				.findViewById(R.id.pending_item_RelativeLayout);
		pendingView.setVisibility(View.VISIBLE);
		return pendingView;
	}

	@Override
	protected boolean cacheInBackground() throws Exception {
		try {
			myMoments.clear();
			List<Moment> list;
			String startId = null;

			// The first loaded item's id anchors each later page request; while the list is empty
			// the anchor stays null.
			if (adapter.getCount() != 0) {
				startId = adapter.getItem(0).getMomentId();
			}

			// The offset is the current item count and the page size is 10, so after 20 items the
			// next request asks for items 20 to 29.
			list = ApiFactory.loadMomentsOfUser(adapter.getCount(),
					10, startId,
					UserDmw.getUserName());

			myMoments.addAll(list);
		} catch (ApiDmwAnswer e) {

			basicListView.openApiDmwExceptionDialog(e);
			throw e;
		}
		// Only a full page of 10 signals that more may follow; any shorter page stops further
		// loading.
		return myMoments.size() >= 10;
	}

	@Override
	protected void appendCachedData() {
		for (Moment m : myMoments)
			adapter.add(m);
	}
}
