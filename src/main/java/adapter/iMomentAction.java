package adapter;

import android.content.Context;

import model.Moment;

import views.MomentView;

/**
 * Callbacks through which moment list items pass clicks on the item and on its comment, pro,
 * contra and share fields to a handler.
 */
public interface iMomentAction {
	public void onClickView(Context context, Moment moment);
	
	/**
	 * Intended for the comments button
	 */
	public void onClickCommentField(Moment moment);
	public void onClickProField(MomentView pView, Moment moment);
	public void onClickContraField(MomentView cView, Moment moment);
	public void onClickShareField(Moment moment);
}
