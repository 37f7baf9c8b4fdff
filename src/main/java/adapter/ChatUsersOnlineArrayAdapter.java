/*
 * Shows online chat users, building a new ChatUserOnlineEntryView for every row. A tap on a row
 * goes to the activity's chatUserSelected with that row's entry. The constructor starts with an
 * empty list, so entries come later through add calls.
 */
package adapter;

import activitys.ChatUsersOnlineActivity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.syvenor.dmw.R;

import model.ChatUserEntry;

import views.ChatUserOnlineEntryView;

public class ChatUsersOnlineArrayAdapter extends ArrayAdapter<ChatUserEntry>{
	private Context context;
	private ChatUsersOnlineActivity chatUsersOnlineActivity;
	/**
	 * Starts at -1 and is what getLastFriendPosition returns.
	 */
	private int lastPosition;

	public ChatUsersOnlineArrayAdapter(Context context, ChatUsersOnlineActivity chatUsersOnlineActivity) {
		super(context, R.layout.basic_listview_layout);
		this.context = context;
		this.chatUsersOnlineActivity = chatUsersOnlineActivity; 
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
		// convertView is not reused, so each call builds a new view. The item is captured final so
		// the click listener reports this position's entry.
		final ChatUserEntry item = getItem(position);
		ChatUserOnlineEntryView itemView = new ChatUserOnlineEntryView(parent.getContext(), item);
		itemView.setTag(item);
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chatUsersOnlineActivity.chatUserSelected(item);
				
			}
		});
		
		return itemView;
	}

}
