// Stand-in for the ad service's RewardItem, replacing the Google Mobile Ads SDK (not served to this build).
// Written from its callers only (FeatureFragment, VisionFragment): the reward an ad reports.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
