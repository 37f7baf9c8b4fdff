package com.google.ads;

/**
 * Stand-in for AdMob's AdRequest (an ad service that is not rebuilt here): an empty request that
 * AdView.loadAd accepts.
 */
public class AdRequest {
}
