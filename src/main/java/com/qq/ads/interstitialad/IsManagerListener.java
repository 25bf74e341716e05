/*
 * Callbacks through which IsInstance reports one placement's request, load result, show, play
 * failure, click and close to IsManager, with flag naming the reporting instance.
 */
package com.qq.ads.interstitialad;

import com.windmill.sdk.models.AdInfo;

public interface IsManagerListener {

    void onInterstitialRequest();

    void onInterstitialLoaded(String flag);

    void onInterstitialLoadedFailed(String flag, int errorCode, String errorMsg);

    void onInterstitialShow(String flag, AdInfo adInfo, String place);

    void onInterstitialPlayFailed(String flag, String errorMsg, String scenes);

    void onInterstitialClick(String flag, String scenes);

    void onInterstitialClose(String flag, String scenes);
}
