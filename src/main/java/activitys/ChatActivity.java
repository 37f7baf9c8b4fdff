package activitys;

import activitys.basic.BasicListViewLayoutActivity;

import adapter.ChatArrayAdapter;
import adapter.ChatEndlessAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.syvenor.dmw.R;

import java.util.ArrayList;
import java.util.Iterator;

import model.ApiDmwAnswer;
import model.ApiFactory;
import model.ChatEntry;
import model.ChatMessagesResponse;
import model.ChatUserEntry;

import views.CommentEnterLineView;

/**
 * Activity fuer den Chat. ChatEndlessAdapter does the first load; after it, new messages are
 * fetched every 5 seconds while the activity is in the foreground.
 */
public class ChatActivity extends BasicListViewLayoutActivity {

	private static final int REQUEST_USERS = 58;
	private static final long RELOAD_MS = 5000;

	private ChatEndlessAdapter endlessAdapter;
	private CommentEnterLineView commentEnterLineView;
	private volatile ChatMessagesResponse lastResponse;

	// Reloader state; only touched on the UI thread.
	private final Handler reloadHandler = new Handler(Looper.getMainLooper());
	private boolean reloaderStarted, reloaderRunning, resumed, loading;
	private final Runnable reloader = new Runnable() {
		@Override
		public void run() {
			reloadHandler.postDelayed(this, RELOAD_MS);
			// A slow request is not overlapped by the next tick.
			if (!loading) {
				loadLatest();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		endlessAdapter = new ChatEndlessAdapter(this, new ChatArrayAdapter(this));
		setListAdapter(endlessAdapter);

		commentEnterLineView = new CommentEnterLineView(this);
		LinearLayout root = (LinearLayout) findViewById(R.id.basic_listview_layout_root);
		root.addView(commentEnterLineView, 1);
		commentEnterLineView.setOnSendButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = commentEnterLineView.getEditText().getText().toString().trim();
				if (text.length() > 0) {
					sendMessage(text);
				}
			}
		});
	}

	private void sendMessage(final String text) {
		final String lastId = endlessAdapter.getLastMessageId();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				try {
					final ChatMessagesResponse r = ApiFactory.sendMessages(text, lastId);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							appendResponse(r);
							commentEnterLineView.getEditText().setText("");
						}
					});
				} catch (ApiDmwAnswer e) {
					e.printStackTrace();
					openApiDmwExceptionDialog(e);
				}
			}
		}).start();
	}

	/**
	 * One reload: fetches messages after the last shown one on a worker thread and appends them
	 * on the UI thread. Errors are only logged; the next tick tries again.
	 */
	private void loadLatest() {
		loading = true;
		final String lastId = endlessAdapter.getLastMessageId();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ChatMessagesResponse r = null;
				try {
					r = ApiFactory.getLatestMessages(lastId);
				} catch (ApiDmwAnswer e) {
					e.printStackTrace();
				}
				final ChatMessagesResponse res = r;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loading = false;
						appendResponse(res);
					}
				});
			}
		}).start();
	}

	/**
	 * UI thread only. Drops entries already shown (a reload and a send may return the same
	 * messages), then appends the rest and keeps the response for the user list.
	 */
	private void appendResponse(ChatMessagesResponse r) {
		if (r == null || r.getChatEntrys() == null) {
			return;
		}
		long lastId = idOf(endlessAdapter.getLastMessageId());
		if (lastId >= 0) {
			for (Iterator<ChatEntry> it = r.getChatEntrys().iterator(); it.hasNext();) {
				if (idOf(it.next().getMessageId()) <= lastId) {
					it.remove();
				}
			}
		}
		endlessAdapter.addData(r);
		setLastResponse(r);
	}

	/**
	 * -1 for a missing or non-numeric id.
	 */
	private static long idOf(String id) {
		try {
			return Long.parseLong(id);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Called by ChatEndlessAdapter from its background thread, and by the reloads.
	 */
	public void setLastResponse(ChatMessagesResponse response) {
		lastResponse = response;
	}

	/**
	 * Called by ChatEndlessAdapter with each background load; only stores it.
	 */
	public void gotChatMessagesResponse(ChatMessagesResponse response) {
		setLastResponse(response);
	}

	/**
	 * Called by ChatEndlessAdapter after the first load. Starts the periodic reload unless it
	 * runs already or the activity is paused; onResume starts it later then.
	 */
	public void resumeReloader() {
		reloaderStarted = true;
		if (reloaderRunning || !resumed) {
			return;
		}
		reloaderRunning = true;
		reloadHandler.postDelayed(reloader, RELOAD_MS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		if (reloaderStarted) {
			resumeReloader();
		}
	}

	@Override
	protected void onPause() {
		resumed = false;
		reloaderRunning = false;
		reloadHandler.removeCallbacks(reloader);
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// The title is the key in onOptionsItemSelected, so both strings must stay equal.
		menu.add("Online")
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if ("Online".equals(item.getTitle())) {
			ChatMessagesResponse r = lastResponse;
			ArrayList<ChatUserEntry> users = new ArrayList<ChatUserEntry>();
			if (r != null && r.getUserEntrys() != null) {
				users.addAll(r.getUserEntrys());
			}
			Intent intent = new Intent(this, ChatUsersOnlineActivity.class);
			intent.putExtra("users", users);
			startActivityForResult(intent, REQUEST_USERS);
			overridePendingTransition(R.anim.slide_right_to_left_enter, R.anim.slide_right_to_left_exit);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A user picked in ChatUsersOnlineActivity is put into the message field as "name: ".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_USERS && resultCode == RESULT_OK && data != null
				&& data.getSerializableExtra("user") instanceof ChatUserEntry) {
			ChatUserEntry user = (ChatUserEntry) data.getSerializableExtra("user");
			EditText et = commentEnterLineView.getEditText();
			et.setText(user.getUserName() + ": ");
			et.setSelection(et.getText().length());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void init() {
	}

	@Override
	public String returnHeadLine() {
		return getResources().getString(R.string.chat_head);
	}

	@Override
	public String returnHeadButtonString() {
		return getResources().getString(R.string.chat_zurueck);
	}
}
