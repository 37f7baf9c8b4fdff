package activitys;

import activitys.basic.BasicListViewLayoutActivity;

import adapter.ChatUsersOnlineArrayAdapter;
import adapter.ChatUsersOnlineEndlessAdapter;

import android.content.Intent;
import android.os.Bundle;

import de.syvenor.dmw.R;

import java.util.ArrayList;

import model.ChatUserEntry;

/**
 * Activity fuer die Liste der Chat-Benutzer. Shows the users given as extra "users"; a tapped
 * user is returned to ChatActivity as extra "user".
 */
public class ChatUsersOnlineActivity extends BasicListViewLayoutActivity {

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		ArrayList<ChatUserEntry> users = (ArrayList<ChatUserEntry>) getIntent()
				.getSerializableExtra("users");
		if (users == null) {
			users = new ArrayList<ChatUserEntry>();
		}
		setListAdapter(new ChatUsersOnlineEndlessAdapter(
				new ChatUsersOnlineArrayAdapter(this, this), users));
	}

	/**
	 * Called by ChatUsersOnlineArrayAdapter when a row is tapped.
	 */
	public void chatUserSelected(ChatUserEntry user) {
		setResult(RESULT_OK, new Intent().putExtra("user", user));
		finish();
		overridePendingTransition(R.anim.slide_left_to_right_enter, R.anim.slide_left_to_right_exit);
	}

	@Override
	public void init() {
	}

	@Override
	public String returnHeadLine() {
		return getResources().getString(R.string.chat_users_online_head);
	}

	@Override
	public String returnHeadButtonString() {
		return getResources().getString(R.string.chat_users_online_zurueck);
	}
}
