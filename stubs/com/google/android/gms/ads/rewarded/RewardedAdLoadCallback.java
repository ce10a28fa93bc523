// Stand-in for the ad service's RewardedAdLoadCallback, replacing the Google Mobile Ads SDK (not served to
// this build). Written from its callers only (FeatureFragment, VisionFragment): no-op load events.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {

    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
