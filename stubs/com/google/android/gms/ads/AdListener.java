// Stand-in for the ad service's AdListener, replacing the Google Mobile Ads SDK (not served to this build).
// Written from its caller only (TravelFragment's banner): every event is a no-op unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
