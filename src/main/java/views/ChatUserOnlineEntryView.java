/*
 * Builds one row of the online-user list: it inflates chat_user_online_item into itself and fills
 * a user name and a last-status line from the ChatUserEntry. Everything is written once in the
 * constructor.
 */
package views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.syvenor.dmw.R;

import model.ChatUserEntry;

public class ChatUserOnlineEntryView extends RelativeLayout  {
	
	private ChatUserEntry chatUserEntry;
	
	public ChatUserOnlineEntryView(Context context, ChatUserEntry chatUserEntry) {
		super(context);
		
		this.chatUserEntry = chatUserEntry;
		
		// With this as root the inflated children become children of this view, and the returned
		// view is this view itself.
		View view = LayoutInflater.from(context).inflate(R.layout.chat_user_online_item, this);
		
		setValues(view);
	}
	
	private void setValues( View view ){
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.userName = (TextView) view.findViewById(R.id.chat_user_online_item_username_textview);
		viewHolder.lastStatus = (TextView) view.findViewById(R.id.chat_user_online_item_status_textview);
		
		viewHolder.userName.setText(chatUserEntry.getUserName());
		// Only the name is coloured for user id "0"; the status line keeps the layout's colour.
		// getUserId() must be non-null because equals is called on it.
		if (chatUserEntry.getUserId().equals("0")){
			viewHolder.userName.setTextColor(getResources().getColor(R.color.dmw_green_admin));
		}
		// The status text is taken as given from the entry, with no formatting here.
		viewHolder.lastStatus.setText(chatUserEntry.getLastStatusText());
		
		view.setTag(viewHolder);
	}
	
	static class ViewHolder{
		public TextView userName;
		public TextView lastStatus;
	}
	

}
