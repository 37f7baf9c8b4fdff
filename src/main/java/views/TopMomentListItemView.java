/*
 * List row for a ranked moment that keeps its position number and can prefix the user and city
 * line with it.
 */
package views;

import adapter.MomentArrayAdapter;
import adapter.iMomentAction;

import android.content.Context;

import model.Moment;

public class TopMomentListItemView extends MomentListItemView {
	private int posNumber;

	public TopMomentListItemView(Context context, Moment moment,
			int posNumber, iMomentAction controler, MomentArrayAdapter adapter) {
		super(context, moment, controler, adapter);
		this.posNumber = posNumber;

	}

	/**
	 * The constructor does not call this, so the rank appears only once a caller invokes it;
	 * position 3 gives "#3 " followed by the user and city text.
	 */
	public void AddRangToUserAndCityText() {
		String s = "#" + posNumber + " " + getRangUserCity();
		setUserAndCityText(s);
	}
}
