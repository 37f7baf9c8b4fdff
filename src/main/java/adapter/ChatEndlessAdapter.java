/*
 * Loads chat messages into a ChatArrayAdapter and keeps the list at the newest one. Messages
 * arrive two ways: cacheInBackground fetches messages newer than the last known id in one
 * background call, and addData lets the activity push a response directly. Both record the last
 * entry of a non-empty batch in lastChatEntry, whose id anchors the next fetch. Both end in
 * appendCachedData, which adds the entries, jumps to the bottom the first time and then starts the
 * activity's reloader.
 */
package adapter;

import activitys.ChatActivity;
import activitys.basic.iBasicViewLayoutActivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.commonsware.cwac.endless.EndlessAdapter;

import de.syvenor.dmw.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import model.ApiDmwAnswer;
import model.ApiFactory;
import model.ChatEntry;
import model.ChatMessagesResponse;

public class ChatEndlessAdapter extends EndlessAdapter {

	private ChatArrayAdapter adapter;
	private List<ChatEntry> tmpChatEntry;
	private ChatActivity chatActivity;
	private iBasicViewLayoutActivity basicListView;

	/**
	 * Last entry of the most recent non-empty batch; while it is null the fetch passes a null
	 * message id.
	 */
	private ChatEntry lastChatEntry = null;
	
	/**
	 * True until the first append, so the jump to the end and resumeReloader happen only once.
	 */
	private boolean firstStart = true;
	public ChatEndlessAdapter(ChatActivity chatActivity,
			ChatArrayAdapter adapter) {
		super(adapter);
		this.adapter = adapter;
		tmpChatEntry = new LinkedList<ChatEntry>();
		this.chatActivity = chatActivity;
		this.basicListView = chatActivity;
	}

	@Override
	protected View getPendingView(ViewGroup parent) // hier den spinner
													// einsetzen
	{
		View pendingView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.pending_item, null);

		View view = pendingView.findViewById(R.id.pending_item_RelativeLayout);
		view.setVisibility(View.VISIBLE);

		return view;
	}

	/**
	 * Calls appendCachedData directly on the caller's thread, which touches the adapter and
	 * ListView, so it belongs on the UI thread; an empty response leaves both the list and the
	 * last id unchanged.
	 */
	public void addData(ChatMessagesResponse req) {
		tmpChatEntry.clear();
		int pos = req.getChatEntrys().size() - 1;
		if (pos >= 0) {
			setLastMessage(req.getChatEntrys().get(pos));
			tmpChatEntry.addAll(req.getChatEntrys());
			appendCachedData();
		}
	}

	@Override
	protected boolean cacheInBackground() throws Exception {
		try {
			tmpChatEntry.clear();
			String lastMID = getLastMessageId();
			ChatMessagesResponse response = ApiFactory
					.getLatestMessages(lastMID);
			// The activity receives the raw response before any entries are cached, so it sees it
			// even when the batch is empty.
			chatActivity.setLastResponse(response);

			chatActivity.gotChatMessagesResponse(response);
			int pos = response.getChatEntrys().size() - 1;
			if (pos >= 0) {
				setLastMessage(response.getChatEntrys().get(pos));
			}

			tmpChatEntry.addAll(response.getChatEntrys());
			// Returning false tells the library that no more pages follow, so the pending row goes
			// away after this one fetch.
			return false;
		} catch (ApiDmwAnswer e) {
			basicListView.openApiDmwExceptionDialog(e);
			throw e;
		}

	}

	private void setLastMessage(ChatEntry lastMessage) {
		this.lastChatEntry = lastMessage;
	}

	public String getLastMessageId() {
		return lastChatEntry==null?null:lastChatEntry.getMessageId();
	}

	@Override
	protected void appendCachedData() {
		for (final ChatEntry c : tmpChatEntry) {
			adapter.add(c);
		}
		final ListView lv = chatActivity.getListView();

		if (firstStart) {
			// Posted so the selection runs after the list has taken in the added rows, letting
			// getCount include them.
			chatActivity.getListView().post(new Runnable() {
				@Override
				public void run() {
					lv.setSelection(lv.getCount());
				}
			});
			firstStart = false;
			chatActivity.resumeReloader();
		}

		// only follow new messages if the list is already scrolled near the bottom
		int lastPos = lv.getLastVisiblePosition();
		// Follows only when the last visible row is within two of the bottom index. For example,
		// with 30 rows the bottom is 29, and last visible positions 27 through 31 trigger the
		// scroll; a reader scrolled further up keeps their place.
		if(lastPos+1==getbotElementPos()||
		   lastPos==getbotElementPos()||
		   lastPos-1==getbotElementPos()||
		   
		   lastPos-2==getbotElementPos()||	
		   lastPos+2==getbotElementPos())
				lv.smoothScrollToPosition(getbotElementPos());
	}
	
	/**
	 * Index of the last row, clamped to 0 for an empty list.
	 */
	private int getbotElementPos() {
		
		int p = chatActivity.getListView().getCount()-1;
		if(p<0)p = 0;
		return p;
	}
}
