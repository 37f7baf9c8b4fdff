package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Stand-in for AdMob's AdView (an ad service that is not rebuilt here): an empty RelativeLayout, as
 * AdMob's is, that the layouts hold as adViewElement. loadAd shows no ad.
 */
public class AdView extends RelativeLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
