/*
 * Asks the user whether to receive the newsletter. A picture is downloaded from a URL held in a
 * string resource on a worker thread and scaled to the image view's width. The yes and no buttons
 * finish with RESULT_OK or RESULT_CANCELED, which the calling activity reads through its request
 * code.
 */
package activitys;

import activitys.basic.BasicLayoutActivity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.syvenor.dmw.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class NewsLetterActivity extends BasicLayoutActivity {

	private LinearLayout basicLayoutLinearLayout;
	private View contentNewsLetter;
	private LayoutInflater layoutInflater;
	private ImageView imageView;
	/**
	 * 75 and 76 serve both as the "RegisterType" extra value and as request codes for starting
	 * this screen.
	 */
	public static final int INTENT_EXTRA_NEWSLETTER_REGISTER_DMW = 75;
	public static final int INTENT_EXTRA_NEWSLETTER_REGISTER_FB = 76;
	private int registerType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Stays -1 when the intent carries no extras. The extra is removed from the intent after
		// it is read.
		registerType = -1;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			registerType = extras.getInt("RegisterType");
			getIntent().removeExtra("RegisterType");
		}

		layoutInflater = getLayoutInflater();
		// Inflated without a parent and added to the base layout's LinearLayout in initMenu.
		contentNewsLetter = layoutInflater.inflate(R.layout.content_newsletter,
				null);

		basicLayoutLinearLayout = (LinearLayout) findViewById(R.id.basic_layout_LinearLayout);
		imageView = (ImageView) contentNewsLetter
				.findViewById(R.id.content_newsletter_imageView);
		initMenu();
	}

	@Override
	protected void onStart() {
		// Runs on every start, so the picture is downloaded again each time the screen becomes
		// visible.
		loadPicture();
		super.onStart();
	}

	private void loadPicture() {
		initLoadingOverlay();
		setLoadingOverlay(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				String url;
				url = getResources().getString(R.string.newsletter_picture_url);
				try {
					URL img_value = new URL(url);
					InputStream in = img_value.openConnection().getInputStream();
					final Bitmap picture = BitmapFactory.decodeStream(in);
					in.close();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (picture != null) {
								// Höhe der View berrechnen...
								double viewWidthToBitmapWidthRatio = (double) imageView
										.getWidth() / (double) picture.getWidth();

								imageView.getLayoutParams().height = (int) (picture
										.getHeight() * viewWidthToBitmapWidthRatio);
								imageView.setImageBitmap(picture);
							}
							// Data that is no picture leaves the view empty; the overlay goes either way.
							setLoadingOverlay(false);
						}
					});

				} catch (MalformedURLException e) {
					e.printStackTrace();
					// On either error the overlay is cleared and the image view stays empty.
					setLoadingOverlay(false);

				} catch (IOException e) {
					e.printStackTrace();
					setLoadingOverlay(false);

				}

			}
		}).start();
	}

	private void initMenu() {

		basicLayoutLinearLayout.addView(contentNewsLetter);

	}

	public void clickHandler(View v) {
		switch (v.getId()) {
		case R.id.content_newsletter_button_ja:
			// RESULT_OK means yes. The home screen turns it into true for the more-information
			// setting, and no into false.
			setResult(RESULT_OK);
			finish();
			break;

		case R.id.content_newsletter_button_nein:
			setResult(RESULT_CANCELED);
			finish();
			break;

		}

	}

	@Override
	public String returnHeadButtonString() {
		return getResources().getString(R.string.newsletter_zurueck);
	}

	@Override
	public String returnHeadLine() {
		return getResources().getString(R.string.newsletter_head);
	}

	@Override
	public void init() {
	}
}
