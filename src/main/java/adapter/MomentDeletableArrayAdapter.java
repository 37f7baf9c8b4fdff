/*
 * Moment list whose rows carry a trash icon that asks for confirmation before deleting. For each
 * row it builds a MomentListItemDeletableView and a confirmation dialog, and the icon shows that
 * dialog. Confirming sends the delete request through MyMomentsActivity and removes the moment
 * from this adapter. Tapping the row body acts as in the base adapter, recording the moment and
 * position before delegating to iMomentAction.
 */
package adapter;

import activitys.MyMomentsActivity;
import activitys.basic.BasicListViewLayoutActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.syvenor.dmw.R;

import model.Moment;

import views.MomentListItemDeletableView;

public class MomentDeletableArrayAdapter extends MomentArrayAdapter {
	private MyMomentsActivity mma;

	protected LayoutInflater layoutInflater;
	MomentDeletableArrayAdapter adapter;

	public MomentDeletableArrayAdapter(MyMomentsActivity mma,
			BasicListViewLayoutActivity context, iMomentAction iMomentAction) {
		super(context, iMomentAction);
		this.mma = mma;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Moment moment = getItem(position);
		// Uses the activity context stored by the base class, which also builds the dialog below.
		View mliv = new MomentListItemDeletableView(context, moment,
				iMomentAction);
		ImageView viewTrash = (ImageView) mliv
				.findViewById(R.id.moment_list_item_deletable_trash);
		// A dialog is created for every bound row but shown only when that row's trash icon is
		// tapped.
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setMessage(R.string.moment_delete_dialog_text);
		b.setTitle(R.string.moment_delete_dialog_head);
		b.setIcon(context.getResources().getDrawable(
				android.R.drawable.ic_menu_info_details));
		b.setPositiveButton(R.string.moment_delete_dialog_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The request is sent first, then the moment is removed from this adapter,
						// which refreshes the list.
						mma.sendDeleteMoment(moment.getMomentId());
						remove(moment);
					}
				});

		b.setNegativeButton(R.string.moment_delete_dialog_cancel,
				new DialogInterface.OnClickListener() {

					// Cancel does nothing beyond the dialog closing.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		final AlertDialog ad = b.create();
		viewTrash.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.show();
			}
		});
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
