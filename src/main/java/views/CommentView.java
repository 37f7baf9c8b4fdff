/*
 * Renders one comment by inflating comment_item into itself and setting a body text and a combined
 * user, city and date line from the Comment. Values are written once in the constructor.
 */
package views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.syvenor.dmw.R;

import model.Comment;

public class CommentView extends RelativeLayout {
	
	private Comment comment;
	
	
	public CommentView(Context context, Comment comment) {
		super(context);
		
		this.comment = comment;
		
		// With this as the root, the layout is attached to this view and the returned view is this
		// one, so the ids below resolve among its children.
		View view = LayoutInflater.from(context).inflate(R.layout.comment_item, this);
		
		setValues(view);
	}
	
	private void setValues( View view ){
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.text = (TextView) view.findViewById(R.id.comment_item_text_textView);
		viewHolder.userAndCityAndDate = (TextView) view.findViewById(R.id.comment_item_user_city_date_textview);
		
		viewHolder.text.setText(comment.getText());
		// The combined user, city and date line comes preformatted from the Comment; this view
		// does no formatting of its own.
		viewHolder.userAndCityAndDate.setText(comment.getUserAndCityAndDate());
		
		view.setTag(viewHolder);
	}
	
	/**
	 * Reads the moment_text_start string resource and converts it to a plain String.
	 */
	private String getDMWText(){
		return getResources().getText(R.string.moment_text_start).toString();
	}
	
	static class ViewHolder{
		public TextView text;
		public TextView userAndCityAndDate;
	}
	

}
