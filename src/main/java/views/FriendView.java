/*
 * Shows one friend entry by inflating friend_item into itself and filling the name, city, up and
 * down vote counts, comment count and avatar bitmap from the Friend. All values are written once
 * in the constructor, and the holder is stored as the tag of the inflated view. The vote counts
 * are integers converted to text, while the comment count is handed straight to setText.
 */
package views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.syvenor.dmw.R;

import model.Friend;

public class FriendView extends RelativeLayout {
	protected Friend friend;
	protected LayoutInflater layoutInflater;
	Context context;

	public FriendView(Context context, Friend friend) {
		super(context);
		this.context = context;

		this.friend = friend;

		layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.friend_item, this);

		setValues(view);
	}

	private void setValues(View view) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.userName = (TextView) view
				.findViewById(R.id.friend_username_textview);
		viewHolder.city = (TextView) view.findViewById(R.id.friend_city_textView);
		// These vote and comment ids carry the moment_bar prefix, so friend_item must contain
		// views with these ids or the setText calls below fail on null.
		viewHolder.proCount = (TextView) view
				.findViewById(R.id.moment_bar_vote_pro_textView);
		viewHolder.contraCount = (TextView) view
				.findViewById(R.id.moment_bar_vote_contra_textView);
		viewHolder.commentCount = (TextView) view
				.findViewById(R.id.moment_bar_vote_comment_textView);

		viewHolder.avatarImage = (ImageView) view
				.findViewById(R.id.friend_avatar_imageView);

		viewHolder.userName.setText(friend.getUserName());
		viewHolder.city.setText(friend.getCity());
		// Integer.toString is needed because setText(int) would look up a string resource id
		// instead of showing the number; for example 5 votes shows as "5".
		viewHolder.proCount.setText(Integer.toString(friend.getVotesUp()));
		viewHolder.contraCount.setText(Integer.toString(friend.getVotesDown()));
		viewHolder.commentCount.setText(friend.getComments());

		viewHolder.avatarImage.setImageBitmap(friend.getBitmapIcon());

		view.setTag(viewHolder);
	}

	static class ViewHolder {
		public TextView userName;
		public TextView city;
		public TextView proCount;
		public TextView contraCount;
		public TextView commentCount;
		public ImageView avatarImage;
	}

}
