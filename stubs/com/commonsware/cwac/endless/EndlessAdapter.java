package com.commonsware.cwac.endless;

import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Small replacement for CWAC's EndlessAdapter (not served by a registry), written from its
 * callers. It wraps a ListAdapter and shows getPendingView's row after the wrapped rows while more
 * may come. When that row is shown, cacheInBackground runs off the UI thread, then
 * appendCachedData runs on the UI thread. False from cacheInBackground, or an exception, ends the
 * pending row.
 */
public abstract class EndlessAdapter extends BaseAdapter {

	private final ListAdapter wrapped;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private View pendingView;
	private volatile boolean keepOnAppending = true;
	private boolean loading;

	public EndlessAdapter(ListAdapter wrapped) {
		this.wrapped = wrapped;
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	protected abstract View getPendingView(ViewGroup parent);

	protected abstract boolean cacheInBackground() throws Exception;

	protected abstract void appendCachedData();

	public ListAdapter getWrappedAdapter() {
		return wrapped;
	}

	@Override
	public int getCount() {
		return wrapped.getCount() + (keepOnAppending ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return position < wrapped.getCount() ? wrapped.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position < wrapped.getCount() ? wrapped.getItemId(position) : -1;
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position < wrapped.getCount() ? wrapped.getItemViewType(position)
				: IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return position < wrapped.getCount() && wrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < wrapped.getCount()) {
			return wrapped.getView(position, convertView, parent);
		}
		if (pendingView == null) {
			pendingView = getPendingView(parent);
		}
		if (!loading) {
			loading = true;
			new Thread(new Runnable() {
				public void run() {
					boolean more = false, failed = false;
					try {
						more = cacheInBackground();
					} catch (Exception e) {
						e.printStackTrace();
						failed = true;
					}
					final boolean keep = more, append = !failed;
					handler.post(new Runnable() {
						public void run() {
							if (append) {
								appendCachedData();
							}
							keepOnAppending = keep;
							loading = false;
							pendingView = null;
							notifyDataSetChanged();
						}
					});
				}
			}).start();
		}
		return pendingView;
	}
}
