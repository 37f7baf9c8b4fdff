package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.syvenor.dmw.R;

import model.ChatEntry;

import views.ChatEntryView;

/**
 * Chat rows for ChatEndlessAdapter; every row is a new ChatEntryView, nothing is recycled.
 */
public class ChatArrayAdapter extends ArrayAdapter<ChatEntry> {

	public ChatArrayAdapter(Context context) {
		super(context, R.layout.basic_listview_layout);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return new ChatEntryView(parent.getContext(), getItem(position));
	}
}
