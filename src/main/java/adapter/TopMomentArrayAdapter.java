/*
 * Shows each moment as a ranked top-list item. On tap it records the moment and its position in
 * MomentAdapterActivityHelper, then passes the click to the moment action handler.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import model.Moment;

import views.TopMomentListItemView;

public class TopMomentArrayAdapter extends MomentArrayAdapter {

	public TopMomentArrayAdapter(Context context,
			iMomentAction momentAction) {
		super(context, momentAction);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Moment moment = getItem(position);
		// Rank is one-based, so position 0 shows rank 1.
		TopMomentListItemView tmliv = new TopMomentListItemView(parent.getContext(), moment, position+1, iMomentAction, this);
		
		tmliv.AddRangToUserAndCityText();
		
		tmliv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MomentAdapterActivityHelper.setLastMoment(moment);
				MomentAdapterActivityHelper.setLastMomentPosition(position);
				iMomentAction.onClickView(context, moment);
			}
		});

		return tmliv;
	}
}
