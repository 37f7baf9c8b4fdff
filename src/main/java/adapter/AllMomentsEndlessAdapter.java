/*
 * Feeds an endless list of all moments page by page. The library calls cacheInBackground off the
 * UI thread to fetch the next ten moments into a scratch list. It then calls appendCachedData on
 * the UI thread to copy them into the wrapped MomentArrayAdapter. The first shown moment's id
 * anchors each page request, and API errors are shown through the hosting screen before being
 * rethrown.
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

public class AllMomentsEndlessAdapter extends EndlessAdapter {

	private MomentArrayAdapter adapter;
	/**
	 * Scratch list filled by cacheInBackground and drained by appendCachedData; it is cleared at
	 * the start of each load so an earlier page is not added again.
	 */
	private List<Moment> tmpMoments;
	private iBasicViewLayoutActivity basicListView;

	public AllMomentsEndlessAdapter(iBasicViewLayoutActivity basicListView,
			MomentArrayAdapter momentArrayAdapter) {
		super(momentArrayAdapter);
		adapter = (MomentArrayAdapter) getWrappedAdapter();
		tmpMoments = new LinkedList<Moment>();
		this.basicListView = basicListView;
	}

	@Override
	protected View getPendingView(ViewGroup parent) // hier den spinner einsetzen
	{
		// The list shows this inner RelativeLayout, made visible, as its pending row while a page
		// loads.
		View pendingView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.pending_item, null);

		View view = pendingView
				.findViewById(R.id.pending_item_RelativeLayout);
		view.setVisibility(View.VISIBLE);

		return view;
	}
	
	

	@Override
	protected boolean cacheInBackground() throws Exception {
			try {
				tmpMoments.clear();				
				String startId = null;
				// The offset is the current item count and startId is the first item's id. For
				// example, with 20 items shown the request asks for 10 moments from offset 20;
				// with an empty list startId stays null.
				if(adapter.getCount()!=0)
					startId = adapter.getItem(0).getMomentId();
				List<Moment> list = ApiFactory.loadAllMoments(adapter.getCount(), 10,startId);
				tmpMoments.addAll(list);
				// A full page of 10 keeps the pending row; a shorter one ends the list.
				return list.size() >= 10;
			} catch (ApiDmwAnswer e) {
				// The error is shown to the user, then rethrown so the library treats this load as
				// failed.
				basicListView.openApiDmwExceptionDialog(e);
				throw e;
			}			
	}

	@Override
	protected void appendCachedData() {
		for (Moment m : tmpMoments) 
		{			
			adapter.add(m);
		}
	}
}
