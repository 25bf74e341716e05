/*
 * Callbacks an RvInstance raises across a reward ad's life, from request through load, show,
 * click, reward and close; all but onRewardVideoRequest carry the instance's flag so a receiver
 * can tell instances apart.
 */
package com.qq.ads.rewarded;

import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.reward.WMRewardInfo;

public interface RvManagerListener {
    void onRewardVideoAdVerify(String flag, AdInfo adInfo, WMRewardInfo wmRewardInfo, String openId, String scenes);

    void onRewardVideoClose(String flag, String scenes);

    void onRewardVideoLoaded(String flag);

    void onRewardVideoLoadedFailed(String flag, int code, String message);

    void onRewardVideoPlayFailed(String flag, String message, String scenes);

    void onRewardVideoRequest();

    void onRewardVideoShow(String flag, AdInfo adInfo, String scenes);

    void onRewardVideoClick(String flag, String scenes);

}
