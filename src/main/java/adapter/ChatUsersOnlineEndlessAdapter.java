/*
 * Wraps the online-users adapter so the list first shows a pending row, then fills in the user
 * list handed to the constructor. The background step only waits half a second and reports no
 * further pages. appendCachedData then adds every entry of that list to the wrapped adapter.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.endless.EndlessAdapter;

import de.syvenor.dmw.R;

import java.util.ArrayList;

import model.ChatMessagesResponse;
import model.ChatUserEntry;

public class ChatUsersOnlineEndlessAdapter extends EndlessAdapter {

	private ChatUsersOnlineArrayAdapter adapter;
	private ChatMessagesResponse response;
	private ArrayList<ChatUserEntry> listChatUser;

	public ChatUsersOnlineEndlessAdapter(ChatUsersOnlineArrayAdapter adapter,
			ArrayList<ChatUserEntry> listChatUser) {
		super(adapter);
		this.adapter = adapter;
		this.listChatUser = listChatUser;
		response = new ChatMessagesResponse();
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
		// A fixed 500 ms delay on the background thread; returning false removes the pending row
		// after the single append.
		Thread.sleep(500);
		return false;
	}

	@Override
	protected void appendCachedData() {
		// Reads the constructor's list as it stands at append time, so entries added to it before
		// then also appear.
		for (ChatUserEntry cu : listChatUser)
			adapter.add(cu);
	}
}
