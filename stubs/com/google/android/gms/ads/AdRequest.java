// Stand-in for the ad service's AdRequest, replacing the Google Mobile Ads SDK (not served to this build).
// Written from its callers only (FeatureFragment, VisionFragment, TravelFragment): an empty request
// made through its Builder.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
