/*
 * Moment list row that overrides getItemView so the MomentView constructor inflates
 * moment_list_item instead of the detail layout.
 */
package views;

import adapter.MomentArrayAdapter;
import adapter.iMomentAction;

import android.content.Context;
import android.view.View;

import de.syvenor.dmw.R;

import model.Moment;

public class MomentListItemView extends MomentView {

	private View momentV;

	public MomentListItemView(Context context, Moment moment,
			iMomentAction controler, MomentArrayAdapter adapter) {
		super(context, moment, controler);
	}

	/**
	 * This layout must provide every id that MomentView.setValues looks up, or the matching holder
	 * field is null and setting it fails.
	 */
	@Override
	protected View getItemView() {
		momentV = layoutInflater.inflate(R.layout.moment_list_item, this);
		return momentV;
	}

}
