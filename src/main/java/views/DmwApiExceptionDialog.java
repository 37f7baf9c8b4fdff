/*
 * Alert dialog with an info icon, a title, a message and a single OK button. Both constructors
 * store their arguments and then call init, which applies them to the dialog. The three-argument
 * form installs a listener that cancels the dialog, while the four-argument form uses the caller's
 * listener; setText changes the message afterwards.
 */
package views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DmwApiExceptionDialog extends AlertDialog {
	
	private String title;
	private String text;
	private Context context;
	private AlertDialog ad;
	private OnClickListener listener;
	
	public DmwApiExceptionDialog(Context context, String title, String text){
		super(context);
		this.context = context;
		// ad holds this dialog so the anonymous listener below can cancel it.
		this.ad = this;
		// A null title becomes an empty string here; the four-argument constructor passes its
		// title through unchanged.
		if (title == null) this.title="";
		else this.title = title;
		this.text = text;
		
		setCancelable(true);
		
		listener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				ad.cancel();
			}
		};
		init();
	}
	
	public DmwApiExceptionDialog(Context context, String title, String text, OnClickListener listener){
		super(context);
		this.context = context;
		this.title = title;
		this.text = text;
		this.listener = listener;
		init();
	}

	private void init(){
		setCancelable(true);		
		setIcon(context.getResources().getDrawable(android.R.drawable.ic_menu_info_details));
		// The button is bound to whatever listener holds at this moment, so init has to run after
		// listener is assigned.
		setButton(context.getResources().getString(android.R.string.ok), listener);		
		setTitle(title);
		setMessage(text);
	}
	
	public void setText(String text){
		this.text = text;
		setMessage(text);
	}
	
}
