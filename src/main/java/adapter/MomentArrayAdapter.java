/*
 * Shows moments as MomentListItemView rows, each given the shared iMomentAction so the row's
 * fields can report taps. A tap on the row itself first stores the moment and its position in
 * MomentAdapterActivityHelper, so both can be read back after the action. It then hands the moment
 * to iMomentAction.onClickView.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.syvenor.dmw.R;

import model.Moment;

import views.MomentListItemView;

public class MomentArrayAdapter extends ArrayAdapter<Moment> {
	Context context;
	protected LayoutInflater layoutInflater;
	// der listener der die views verbindet
	protected iMomentAction iMomentAction;
	MomentArrayAdapter adapter;
	private Moment lastMoment;

	public MomentArrayAdapter(Context context, iMomentAction iMomentAction) {
		// Starts empty; rows arrive through add, which is how the endless adapters fill it.
		super(context, R.layout.basic_listview_layout);
		this.context = context;
		this.iMomentAction = iMomentAction;
		layoutInflater = LayoutInflater.from(context);
		lastMoment = null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Moment moment = getItem(position);
		// A new view is built for each call rather than reusing convertView.
		View mliv = new MomentListItemView(parent.getContext(), moment,iMomentAction,adapter);
		mliv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MomentAdapterActivityHelper.setLastMoment(moment);
				MomentAdapterActivityHelper.setLastMomentPosition(position);	
				iMomentAction.onClickView(context,moment);
			}
		});
		return mliv;
	}

}
