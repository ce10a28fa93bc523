// Stand-in for the ad service's OnUserEarnedRewardListener, replacing the Google Mobile Ads SDK (not served
// to this build). Written from its callers only (FeatureFragment, VisionFragment).
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
