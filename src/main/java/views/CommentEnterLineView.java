/*
 * Inflates a text field and a send button into itself and exposes them to callers: the typed text
 * through getEditText and the click handler through setOnSendButtonListener. The holder is built
 * in the constructor, so both public methods depend on it existing.
 */
package views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import de.syvenor.dmw.R;

public class CommentEnterLineView extends RelativeLayout {
	
	private ViewHolder viewHolder;
	
	private OnClickListener onBL;
	
	public CommentEnterLineView(Context context) {
		super(context);
		
		View view = LayoutInflater.from(context).inflate(R.layout.comment_enter_line, this);
		
		setValues(view);
	}
	
	/**
	 * The listener is also kept in onBL; calling this again replaces the button's previous click
	 * listener.
	 */
	public void setOnSendButtonListener(OnClickListener onBL){
		this.onBL = onBL;
		viewHolder.button.setOnClickListener(onBL);
	}

	public EditText getEditText(){
		return viewHolder.editText;
	}
	
	/**
	 * The holder goes into a field rather than a local because both public methods read it after
	 * construction.
	 */
	private void setValues( View view ){
		viewHolder = new ViewHolder();
		viewHolder.editText = (EditText) view.findViewById(R.id.comment_enter_line_edittext);
		viewHolder.button = (Button) view.findViewById(R.id.comment_enter_line_button);
		
		view.setTag(viewHolder);
	}
	
	static class ViewHolder{
		public EditText editText;
		public Button button;
	}
	

}
