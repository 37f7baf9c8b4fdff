/*
 * Loads the user's friends into a FriendsArrayAdapter, fetching each friend's large profile
 * picture before the list shows them. The background step downloads the friend list, then each
 * friend's image one after another, storing the decoded bitmap on its Friend. appendCachedData
 * then adds the whole batch on the UI thread.
 */
package adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.endless.EndlessAdapter;

import de.syvenor.dmw.R;

import java.io.InputStream;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import model.ApiFactory;
import model.Friend;

public class FriendsEndlessAdapter extends EndlessAdapter{

	private FriendsArrayAdapter friendsAdapter;
	private List<Friend> newFriends;
	
	public FriendsEndlessAdapter(FriendsArrayAdapter listAdapter) {
		super(listAdapter);
		friendsAdapter = listAdapter;
		newFriends = new LinkedList<Friend>();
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
	protected boolean cacheInBackground() throws Exception {
		// Cleared first so a repeated load does not add earlier friends twice.
		newFriends.clear();
		newFriends.addAll(ApiFactory.loadUserFriends());
		for(Friend friend:newFriends){
			String id = friend.getFb_user_id();
			
			// The picture URL is the graph URL resource, then the friend's fb user id, then a
			// large-size query. Each friend costs one blocking request, so the pending row stays
			// until every image is decoded.
			URL img_value = new URL(friendsAdapter.getContext().getString(R.string.facebook_graph_url) + id + "/picture?type=large");
	        InputStream in = img_value.openConnection().getInputStream();
	        Bitmap mIcon1 = BitmapFactory.decodeStream(in);
	        in.close();
	        friend.setBitmapIcon(mIcon1);
		}
		// No further pages, since the friend list comes back from a single call.
		return false;
	}

	@Override
	protected void appendCachedData() {
		for(Friend f : newFriends){
		friendsAdapter.add(f);}
	}

}
