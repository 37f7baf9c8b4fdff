/*
 * Renders the user's friends as FriendView rows backed by the supplied list. Tapping a row opens
 * FriendsMomentsActivity with that friend as the "friend" extra. The tap also records the row
 * index, which getLastFriendPosition returns (-1 before any tap).
 */
package adapter;

import activitys.FriendsMomentsActivity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.syvenor.dmw.R;

import java.util.List;

import model.Friend;

import views.FriendView;

public class FriendsArrayAdapter extends ArrayAdapter<Friend>{
	private Context context;
	private int lastPosition;

	public FriendsArrayAdapter(Context context, List<Friend> friendList) {
		// ArrayAdapter keeps the passed list as its backing store, so later add calls on this
		// adapter go into that same list.
		super(context, R.layout.basic_listview_layout,friendList);
		this.context = context;
		lastPosition = -1;
	}
	public int getLastFriendPosition(){
		return lastPosition;
	}
	static class ViewHolder {
		public TextView userName;
		public TextView city;
		public TextView commentsCount;
		public TextView proCount;
		public TextView contraCount;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Friend friend = getItem(position);
		final int pos = position;
		FriendView friendView = new FriendView(parent.getContext(), friend);
		friendView.setTag(friend);
		friendView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FriendsMomentsActivity.class);
				intent.putExtra("friend", friend);
				// Recorded at tap time rather than at bind time, so it holds the last row actually
				// opened.
				lastPosition = pos;
				context.startActivity(intent);
			}
		});
		
		return friendView;
	}
}
