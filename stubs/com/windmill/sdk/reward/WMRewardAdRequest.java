package com.windmill.sdk.reward;

import java.util.Map;

/**
 * Stand-in for the WindMill ad SDK's rewarded ad request (the ad service is not rebuilt here).
 */
public class WMRewardAdRequest {
    final String placementId;
    final Map<String, Object> options;

    public WMRewardAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
        this.options = options;
    }
}
