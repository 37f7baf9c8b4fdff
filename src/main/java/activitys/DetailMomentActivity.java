package activitys;

import activitys.basic.BasicLayoutActivity;

import adapter.MomentAdapterActivityHelper;
import adapter.MomentViewControler;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.syvenor.dmw.R;

import model.ApiDmwAnswer;
import model.ApiFactory;
import model.Comment;
import model.Moment;
import model.bean.AddCommentBean;
import model.bean.ReportBean;

import views.CommentEnterLineView;
import views.CommentView;
import views.MomentView;

/**
 * Activity fuer einen einzelnen Moment mit seinen Kommentaren. The moment comes as the
 * Serializable extra "moment"; subclasses may fill the screen differently by overriding
 * loadDetailMomentLayout.
 */
public class DetailMomentActivity extends BasicLayoutActivity {

	protected LinearLayout basicLayoutLinearLayout;
	/**
	 * Id of the shown moment; comments and reports go to it. Written by worker threads in
	 * subclasses, hence volatile.
	 */
	protected volatile String momentId;
	private CommentEnterLineView commentEnterLineView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		basicLayoutLinearLayout = (LinearLayout) findViewById(R.id.basic_layout_LinearLayout);
		loadDetailMomentLayout();
	}

	/**
	 * Shows the moment from the intent; without one only the send bar is shown.
	 */
	protected void loadDetailMomentLayout() {
		Moment moment = (Moment) getIntent().getSerializableExtra("moment");
		initSendBar();
		if (moment != null) {
			momentId = moment.getMomentId();
			showMoment(moment);
		}
	}

	/**
	 * Replaces the content with the moment and its comments. May be called from any thread; the
	 * views are built on the UI thread.
	 */
	protected void showMoment(final Moment m) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				basicLayoutLinearLayout.removeAllViews();
				MomentView mv = new MomentView(DetailMomentActivity.this, m,
						new MomentViewControler(DetailMomentActivity.this));
				mv.setParentActivityForErrorDialogs(DetailMomentActivity.this);
				basicLayoutLinearLayout.addView(mv);
				if (m.getComments() != null) {
					for (Comment c : m.getComments()) {
						basicLayoutLinearLayout.addView(new CommentView(DetailMomentActivity.this, c));
					}
				}
			}
		});
	}

	/**
	 * Adds the comment bar once, below the ScrollView, so clearing the content keeps it.
	 */
	protected void initSendBar() {
		if (commentEnterLineView != null) {
			return;
		}
		commentEnterLineView = new CommentEnterLineView(this);
		LinearLayout root = (LinearLayout) findViewById(R.id.basic_layout_root);
		root.addView(commentEnterLineView, 1);
		commentEnterLineView.setOnSendButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = commentEnterLineView.getEditText().getText().toString().trim();
				if (text.length() == 0 || momentId == null) {
					return;
				}
				sendComment(text);
			}
		});
	}

	/**
	 * On success the returned moment is shown and handed to MomentAdapterActivityHelper, so the
	 * list the user came from shows it on return.
	 */
	private void sendComment(final String text) {
		initLoadingOverlay();
		setLoadingOverlay(true);
		final String id = momentId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				try {
					AddCommentBean b = ApiFactory.addComment(text, id);
					Moment m = b == null ? null : b.getChangedMoment();
					if (m != null) {
						MomentAdapterActivityHelper.setLastMoment(m);
						showMoment(m);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							commentEnterLineView.getEditText().setText("");
						}
					});
				} catch (ApiDmwAnswer e) {
					e.printStackTrace();
					openApiDmwExceptionDialog(e);
				}
				setLoadingOverlay(false);
			}
		}).start();
	}

	private void reportMoment() {
		final String id = momentId;
		if (id == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				try {
					final ReportBean b = ApiFactory.reportMoment(id);
					if (b != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								openMessageBeanDialog(b);
							}
						});
					}
				} catch (ApiDmwAnswer e) {
					e.printStackTrace();
					openApiDmwExceptionDialog(e);
				}
			}
		}).start();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// The title is the key in onOptionsItemSelected, so both strings must stay equal.
		menu.add("Melden")
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if ("Melden".equals(item.getTitle())) {
			reportMoment();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void init() {
	}

	@Override
	public String returnHeadLine() {
		return getResources().getString(R.string.moment_detail_head);
	}

	@Override
	public String returnHeadButtonString() {
		return getResources().getString(R.string.moment_detail_zurueck);
	}
}
