/*
 * Displays one Moment: its text, a user and city line, pro, contra and comment counts, and four
 * clickable bar areas that forward clicks to an iMomentAction. The constructor inflates the layout
 * chosen by the overridable getItemView, then binds values and listeners in setValues, so
 * subclasses change only the layout, which must hold the same ids. setUserAndCityText and
 * setVoteCount let callers update the shown text after construction.
 */
package views;

import activitys.DetailMomentActivity;
import activitys.basic.iBasicViewLayoutActivity;

import adapter.iMomentAction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.syvenor.dmw.R;

import model.Moment;

public class MomentView extends RelativeLayout {

	private ViewHolder viewHolder;
	public Context context;
	protected Moment moment;
	private iMomentAction controler;
	private MomentView momentView;
	protected LayoutInflater layoutInflater;
	private iBasicViewLayoutActivity parentActivity;

	public MomentView(Context context, Moment moment, iMomentAction controler) {
		super(context);
		this.context = context;
		this.moment = moment;
		this.controler = controler;
		// momentView holds this so the anonymous click listeners can pass the view itself to the
		// controller.
		momentView = this;
		// The inflater has to exist before getItemView is called, because overriding subclasses
		// use it from within this constructor.
		layoutInflater = LayoutInflater.from(context);
		View view = getItemView();
		setValues(view);
	}

	public void setParentActivityForErrorDialogs(iBasicViewLayoutActivity p) {
		parentActivity = p;
	}

	protected View getItemView() {
		return layoutInflater.inflate(R.layout.moment_detail_item, this);
	}

	/**
	 * Casts the moment's user-and-city value to String; TopMomentListItemView builds its ranked
	 * line on this.
	 */
	public String getRangUserCity() {
		return (String) this.moment.getUserAndCity();
	}

	/**
	 * Null restores the moment's own user and city text, and any other string replaces it as
	 * given.
	 */
	public void setUserAndCityText(String s) {
		if (s == null) {
			this.viewHolder.userAndCity.setText(getRangUserCity());
		} else {
			this.viewHolder.userAndCity.setText(s);
		}

	}

	/**
	 * Counts are read from the Moment passed in, not the stored one, so a changed moment can be
	 * shown without rebuilding the view; the stored moment stays as it was.
	 */
	public void setVoteCount(Moment m) {
		this.viewHolder.contraCount.setText(m.getContraCount());
		this.viewHolder.proCount.setText(m.getProCount());
	}

	private void setValues(View view) {
		viewHolder = new ViewHolder();
		viewHolder.text = (TextView) view
				.findViewById(R.id.moment_detail_item_text_textview);
		viewHolder.userAndCity = (TextView) view
				.findViewById(R.id.moment_detail_user_textView);
		viewHolder.proCount = (TextView) view
				.findViewById(R.id.moment_bar_vote_pro_textView);
		viewHolder.contraCount = (TextView) view
				.findViewById(R.id.moment_bar_vote_contra_textView);
		viewHolder.commentCount = (TextView) view
				.findViewById(R.id.moment_bar_vote_comment_textView);

		viewHolder.proField = view.findViewById(R.id.moment_item_votebar_proField_LinearLayout);
		viewHolder.contraField = view.findViewById(R.id.moment_item_votebar_contraField_LinearLayout);
		viewHolder.commentField = view.findViewById(R.id.moment_item_votebar_commentField_LinearLayout);
		viewHolder.shareField = view.findViewById(R.id.moment_item_votebar_shareField_LinearLayout);

		String mText = preSpaceTrimmer(moment.getText());
		viewHolder.text.setText(mText);

		setUserAndCityText(null);
		viewHolder.proCount.setText(moment.getProCount());
		viewHolder.contraCount.setText(moment.getContraCount());
		viewHolder.commentCount.setText(moment.getCommentsCount());

		viewHolder.proField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controler.onClickProField(momentView, moment);
			}
		});
		viewHolder.contraField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controler.onClickContraField(momentView, moment);
			}
		});
		viewHolder.commentField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Comment clicks do nothing when the view's context is a DetailMomentActivity; in
				// any other context they go to the controller.
				if (!(context instanceof DetailMomentActivity))
					controler.onClickCommentField(moment);
			}
		});
		viewHolder.shareField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controler.onClickShareField(moment);
			}
		});


		view.setTag(viewHolder);
	}

	/**
	 * Drops exactly one leading space when the text has at least three characters and the second
	 * is not a space: " ab" becomes "ab", "  ab" stays unchanged, " a" stays unchanged, and null
	 * passes through.
	 */
	private String preSpaceTrimmer(String text) {
		if (text != null && text.length() > 2) {
			if (text.charAt(0) == ' ' && text.charAt(1) != ' ') {
				return text.substring(1);
			}
		}
		return text;
	}

	static class ViewHolder {
		public TextView text;
		public TextView userAndCity;
		public TextView proCount;
		public TextView contraCount;
		public TextView commentCount;
		public View proField;
		public View contraField;
		public View commentField;
		public View shareField;
	}
}
