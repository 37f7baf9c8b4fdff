/*
 * A moment list row that differs from its parent only in the layout it inflates; it passes a null
 * adapter up to MomentListItemView.
 */
package views;

import adapter.iMomentAction;

import android.content.Context;
import android.view.View;

import de.syvenor.dmw.R;

import model.Moment;

public class MomentListItemDeletableView extends MomentListItemView {
	private View momentV;

	public MomentListItemDeletableView(Context context, Moment moment,
			iMomentAction controler) {
		super(context, moment, controler, null);
	}

	/**
	 * Runs inside the MomentView constructor, before this constructor's body; momentV has no
	 * initializer, so the value assigned here is kept.
	 */
	@Override
	protected View getItemView() {
		momentV = layoutInflater.inflate(R.layout.moment_list_item_deletable,
				this);
		return momentV;
	}

}
