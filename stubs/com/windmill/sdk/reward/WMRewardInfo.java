package com.windmill.sdk.reward;

import java.util.Map;

/**
 * Stand-in for the WindMill ad SDK's reward of a played ad (the ad service is not rebuilt here).
 */
public class WMRewardInfo {
    private final boolean mReward;
    private final String mTransId;
    private final Map<String, Object> mCustomData;

    public WMRewardInfo(boolean reward, String transId, Map<String, Object> customData) {
        mReward = reward;
        mTransId = transId;
        mCustomData = customData;
    }

    public boolean isReward() {
        return mReward;
    }

    public String getTrans_id() {
        return mTransId;
    }

    public Map<String, Object> getCustomData() {
        return mCustomData;
    }
}
