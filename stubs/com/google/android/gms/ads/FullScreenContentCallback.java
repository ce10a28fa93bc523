// Stand-in for the ad service's FullScreenContentCallback, replacing the Google Mobile Ads SDK (not served
// to this build). Written from its callers only (FeatureFragment, VisionFragment): no-op events of a
// full-screen ad.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
