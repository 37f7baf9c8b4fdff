/*
 * Handles taps inside a moment row for an activity. Share builds text from resource strings around
 * the moment URL and opens the system chooser. Comment and row taps open DetailMomentActivity with
 * the moment, and pro or contra taps cast a vote. A vote runs the API call on a new thread and
 * writes the returned counts into the Moment. It stores the moment in MomentAdapterActivityHelper
 * and refreshes the row view on the UI thread; logged-out users get a dialog instead.
 */
package adapter;

import activitys.DetailMomentActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;

import de.syvenor.dmw.R;

import model.ApiDmwAnswer;
import model.ApiFactory;
import model.Moment;
import model.UserDmw;
import model.bean.VoteMomentBean;

import views.DmwApiExceptionDialog;
import views.MomentView;

public class MomentViewControler implements iMomentAction {
	private MomentArrayAdapter momentArrayAdapter;
	private Activity context;
	public MomentViewControler(Activity context) {
		this.context = context;
	}

	@Override
	public void onClickShareField(Moment moment) {

		String url = moment.getMomentUrl();		
		String subjectText = context.getResources().getString(R.string.ShareSubject);

		String pre = context.getResources().getString(R.string.SharePre);
		String post = context.getResources().getString(R.string.SharePost);
		// The share text is the pre string, a space, the URL, a space, then the post string.
		String shareString = new StringBuilder(pre).append(" ").append(url).append(" ").append(post).toString();
		
		// A round trip through Html.fromHtml strips markup and decodes entities from the resource
		// strings, giving plain text for the text/plain intent.
		String htmlS = Html.fromHtml(shareString).toString();
	
		share(subjectText,htmlS);
	}	
	private void share(String subject,String html) {

	    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	    intent.setType("text/plain");
	    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	    intent.putExtra(android.content.Intent.EXTRA_TEXT, html);

	    Intent intentC = Intent.createChooser(intent, context.getString(R.string.Share));
	    context.startActivity(intentC);       
	}
	@Override
	public void onClickCommentField(Moment moment) {
		onClickView(context, moment); // auf show details weiterschicken
	}

	@Override
	public void onClickProField(final MomentView momentView, final Moment moment) {
		onVoteAction(momentView, moment, true);
	}

	@Override
	public void onClickContraField(final MomentView momentView,final Moment moment) {
		onVoteAction(momentView, moment, false);
	}

	@Override
	public void onClickView(Context context, Moment moment) {
		
		Intent intent = new Intent(context, DetailMomentActivity.class);
		intent.putExtra("moment", moment);
		context.startActivity(intent);	
	}

	private void onVoteAction(final MomentView momentView,final Moment moment,
			final boolean voteProOrContra) {
		// Voting needs a login, checked on the UI thread before any request starts.
		if (UserDmw.isLogIn()) {

			Thread t = new Thread(new Runnable() {
				public void run() {
					VoteMomentBean b;
					try {
						if (voteProOrContra) {

							b = ApiFactory.voteMomentUp(moment.getMomentId());
						} else {
							b = ApiFactory.voteMomentDown(moment.getMomentId());
						}
						// The Moment is changed on the worker thread; only the view update is
						// moved to the UI thread.
						moment.setVotesUp(b.getChangedMoment().getProCount());
						moment.setVotesDown(b.getChangedMoment()
								.getContraCount());
						MomentAdapterActivityHelper.setLastMoment(moment);
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								momentView.setVoteCount(moment);																					
								momentView.invalidate();							
							}
						});
					} catch (ApiDmwAnswer e) {
						// API errors are only printed, so a failed vote leaves both the counts and
						// the view unchanged.
						e.printStackTrace();
					}
				}
			});
			t.start();
		} else
		{
			String title = momentView.getResources()
					.getString(R.string.login_dialog_login_funktion_nicht_verfuegbar_titel);
			String text = momentView.getResources()
					.getString(R.string.login_dialog_login_funktion_nicht_verfuegbar_text);
			// Logged-out users see the login-required title and text in a DmwApiExceptionDialog.
			DmwApiExceptionDialog dia = new DmwApiExceptionDialog(context, title, text);

			dia.show();
		}
	}

}
