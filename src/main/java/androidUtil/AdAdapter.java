package androidUtil;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import de.syvenor.dmw.R;

/**
 * Loads a banner ad into an activity's layout, using one lazily created shared instance and one
 * AdRequest reused for every load.
 */
public class AdAdapter {
	private static AdAdapter instance;
	private static AdRequest adMobRequest;
	
	private View adLayout;
	
	private Activity parentActivity;
	//AdMob
	private AdView mAdmView;
	
	
	public static AdAdapter getInstance(){
		if (instance == null){
			instance = new AdAdapter();
		}
		if (adMobRequest == null){
			adMobRequest = new AdRequest();
		}
		return instance;
	}
	
	public void initAds(Activity pParentActivity) {
		AdView mAdView = (AdView) pParentActivity.findViewById(R.id.adViewElement);
		
		// Layouts without the ad view element are skipped without error.
		if (mAdView != null){
			mAdView.loadAd(adMobRequest);
		}
	}
}
