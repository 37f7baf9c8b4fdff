/*
 * Builds one chat row by inflating the chat_item layout into itself and filling a message text and
 * a user-and-date line from the ChatEntry. The values are written once in the constructor, so
 * later changes to the entry are not reflected.
 */
package views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.syvenor.dmw.R;

import model.ChatEntry;

public class ChatEntryView extends RelativeLayout {
	
	private ChatEntry chatEntry;
	
	public ChatEntryView(Context context, ChatEntry chatEntry) {
		super(context);
		
		this.chatEntry = chatEntry;
		
		// Passing this as the root attaches the layout to this view and returns this view, so the
		// lookups below search the inflated children.
		View view = LayoutInflater.from(context).inflate(R.layout.chat_item, this);
		
		setValues(view);
	}
	
	private void setValues( View view ){
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.text = (TextView) view.findViewById(R.id.chat_item_text_textView);
		viewHolder.userAndDate = (TextView) view.findViewById(R.id.chat_item_user_date_textview);
		
		viewHolder.text.setText(chatEntry.getText());
		// A user id of "0" gets the admin green text colour; equals is called on getUserId(), so
		// the id must not be null.
		if (chatEntry.getUserId().equals("0")){
			viewHolder.text.setTextColor(getResources().getColor(R.color.dmw_green_admin));
		}
		viewHolder.userAndDate.setText(chatEntry.getUserAndDate());
		
		view.setTag(viewHolder);
	}
	
	static class ViewHolder{
		public TextView text;
		public TextView userAndDate;
	}
	

}
