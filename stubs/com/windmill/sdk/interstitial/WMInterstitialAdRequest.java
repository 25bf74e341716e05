package com.windmill.sdk.interstitial;

import java.util.Map;

/**
 * Stand-in for the WindMill ad SDK's interstitial ad request (the ad service is not rebuilt here).
 */
public class WMInterstitialAdRequest {
    final String placementId;
    final Map<String, Object> options;

    public WMInterstitialAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
        this.options = options;
    }
}
