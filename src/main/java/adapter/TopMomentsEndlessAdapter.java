/*
 * Pages top-ranked moments for a fixed time span and top mode into a MomentArrayAdapter, following
 * the EndlessAdapter cycle. cacheInBackground fetches a batch into tmpMoments off the UI thread,
 * and appendCachedData adds that batch to the wrapped adapter.
 */
package adapter;

import activitys.basic.iBasicViewLayoutActivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.endless.EndlessAdapter;

import de.syvenor.dmw.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import model.ApiDmwAnswer;
import model.ApiFactory;
import model.Moment;

public class TopMomentsEndlessAdapter extends EndlessAdapter implements Serializable{

	private List<Moment> tmpMoments;
	private iBasicViewLayoutActivity basicListView;
	MomentArrayAdapter adapter;
	private String topTimeSpan;
	private String selectedTopMode;

	public TopMomentsEndlessAdapter(iBasicViewLayoutActivity basicListView,
			MomentArrayAdapter listAdapter, String topTimeSpan, String selectedTopMode) {
		super(listAdapter);
		this.basicListView = basicListView;
		this.adapter = listAdapter;
		this.topTimeSpan = topTimeSpan;
		this.selectedTopMode = selectedTopMode;
		tmpMoments = new ArrayList<Moment>();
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
			tmpMoments.clear();
			List<Moment> list;
			String startId = null;

			// The first item's id anchors every later page; it is null while the list is empty.
			if (adapter.getCount() != 0) {
				startId = adapter.getItem(0).getMomentId();
			}
			// The label "all the time" becomes a null span for the request. Because the field
			// itself is overwritten, every later batch also sends null.
			if ("all the time".equals(this.topTimeSpan)){
				this.topTimeSpan = null;
			}
			list = ApiFactory.loadTopMoments(adapter.getCount(),
					10, startId, topTimeSpan, selectedTopMode);
			tmpMoments.addAll(list);
			
			
		} catch (ApiDmwAnswer e) {

			// The error dialog opens before the exception is rethrown, so the EndlessAdapter still
			// sees the failure.
			basicListView.openApiDmwExceptionDialog(e);
			throw e;
		}
		// Loading continues while a batch returns anything, so only an empty batch ends it.
		return tmpMoments.size() != 0;
	}

	@Override
	protected void appendCachedData() {
		for (Moment m : tmpMoments)
			adapter.add(m);
	}
}
