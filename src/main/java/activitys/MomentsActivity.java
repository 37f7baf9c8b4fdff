/*
 * Lists all moments through an AllMomentsEndlessAdapter that wraps a MomentArrayAdapter.
 * initAdapter reuses the list adapter that is already set, if there is one. On resume, a moment
 * edited on a detail screen replaces the old entry at the position stored in
 * MomentAdapterActivityHelper.
 */
package activitys;

import activitys.basic.BasicListViewLayoutActivity;

import adapter.AllMomentsEndlessAdapter;
import adapter.MomentAdapterActivityHelper;
import adapter.MomentArrayAdapter;
import adapter.MomentViewControler;
import adapter.iMomentAction;

import android.os.Bundle;

import de.syvenor.dmw.R;

import model.Moment;

/**
 * Activity fuer die Liste aller Moments.
 * 
 */
public class MomentsActivity extends BasicListViewLayoutActivity {

	MomentArrayAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		
		adapter = null;
		initAdapter();
	}
	
	private void initAdapter(){
		// Because of the override below, this returns the list adapter already set on this
		// activity. It is null before setListAdapter has run.
		AllMomentsEndlessAdapter ea = (AllMomentsEndlessAdapter) getLastNonConfigurationInstance();

		iMomentAction iMomentAction = new MomentViewControler(context);

		adapter = new MomentArrayAdapter(context, iMomentAction);
		if (ea == null)
			ea = new AllMomentsEndlessAdapter(this, adapter);

		setListAdapter(ea);
	}
	
	@Override
	protected void onResume() {
		
		// Falsl ein ittel geteher wurde muss der Moment da drin ausgetauscht
		// werden :)
		if (MomentAdapterActivityHelper.getLastMoment() != null
				&& MomentAdapterActivityHelper.getLastMomentPosition() != -1) {
			// A stored moment together with a position other than -1 means an edit is waiting. The
			// reset afterwards stops the same replacement from running on the next resume.
			reloadMoment(MomentAdapterActivityHelper.getLastMoment(),
					MomentAdapterActivityHelper.getLastMomentPosition());
			MomentAdapterActivityHelper.resetLastMoment();
		}
		super.onResume();
	}

	/**
	 * Works on the adapter field. pos must lie between 0 and count minus 1, or getItem fails.
	 * Removing then inserting at pos keeps the order, so the moment at index 2 is replaced in
	 * place.
	 */
	private void reloadMoment(Moment newMomentData, int pos) {
		Moment mOld = adapter.getItem(pos);
		adapter.remove(mOld);
		adapter.insert(newMomentData, pos);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void init() {
	}

	@Override
	public Object getLastNonConfigurationInstance() {

		return getListAdapter();
	}

	@Override
	public String returnHeadButtonString() {
		return getResources().getString(R.string.alle_momente_button_zurueck);
	}

	@Override
	public String returnHeadLine() {
		return getResources().getString(R.string.alle_momente_head);
	}
}
