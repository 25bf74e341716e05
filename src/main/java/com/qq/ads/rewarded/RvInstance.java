/*
 * Wraps one reward-video placement for a host manager. loadRv posts work to the main thread that
 * builds an ad request carrying a token made from the open id, and attaches a listener whose
 * callbacks forward to the RvManagerListener, tagged with mFlag and the scene from the latest
 * showRV call. A successful load stores the ad in mRvAds under mRewardAdId, so each instance keeps
 * at most one ad and a newer load replaces it; hasRv and showRV read that entry. When playback
 * starts, the listener reports revenue through AdsManager and starts the next load. The listener
 * must be set before loadRv, which calls it directly.
 */
package com.qq.ads.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.ads.AdsManager;
import com.qq.tools.CommonUtils;
import com.qq.tools.Loggers;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.reward.WMRewardAd;
import com.windmill.sdk.reward.WMRewardAdListener;
import com.windmill.sdk.reward.WMRewardAdRequest;
import com.windmill.sdk.reward.WMRewardInfo;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONObject;

public class RvInstance {
    /**
     * Held weakly so a finished activity can be collected. loadRv and hasRv replace it, and both
     * the posted load and the preload after each show read it through get(), which gives null once
     * the activity is gone.
     */
    private WeakReference<Activity> mRefAct;
    private RvManagerListener mListener;
    /**
     * Tag sent with every listener callback that takes one, and also used as the log tag; setFlag
     * replaces the default.
     */
    private String mFlag = "123";
    private String mOpenId;
    private boolean mIsAutoLoaded;
    private String mRewardAdId;
    /**
     * Holds only ads that reported a successful load, keyed by mRewardAdId, which never changes
     * after construction.
     */
    private ConcurrentMap<String, WMRewardAd> mRvAds;
    /**
     * Set by showRV and read at callback time, so show, click, close, failure and reward events
     * all carry the scene of the latest showRV call.
     */
    private String mScenes;
    private float mVolumeValue;

    public RvInstance(String rewardAdId, boolean isAutoLoaded, String openId, float volumeValue) {
        mRewardAdId = rewardAdId;
        mIsAutoLoaded = isAutoLoaded;
        mVolumeValue = volumeValue;
        mRvAds = new ConcurrentHashMap<>();
        mOpenId = openId;
    }

    void setFlag(String flag) {
        mFlag = flag;
    }

    void setRvManagerListener(RvManagerListener listener) {
        mListener = listener;
    }

    /**
     * Records the activity, then returns at once when the ad id is null or empty, without firing
     * the request callback.
     */
    void loadRv(Activity context) {
        mRefAct = new WeakReference<Activity>(context);

        if (TextUtils.isEmpty(mRewardAdId)) {
            log("激励广告id不能为空....");
            return;
        }

        // Fires synchronously, before the posted load runs, so the listener always hears of the
        // request before any load result.
        mListener.onRewardVideoRequest();

        // Posting defers ad creation and loading to the main thread, so this method returns before
        // any request reaches the SDK, even when it is already running on that thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A fresh token is made for each load and sent in the request options under the
                // key "token", the same key read back from the ad's options when playback starts.
                String token = SHAUtil.getRandomStr(mOpenId);
                log("当前激励广告加载token = " + token);
                Map<String, Object> options = new HashMap<>();
                options.put("token", token);
                WMRewardAdRequest rewardAdRequest = new WMRewardAdRequest(mRewardAdId, mOpenId, options);
                WMRewardAd rewardAd = new WMRewardAd(mRefAct.get(), rewardAdRequest);

                WMRewardAdListener adListener = new WMRewardAdListener() {

                    /**
                     * load成功回调
                     */
                    @Override
                    public void onVideoAdLoadSuccess(String placementId) {
                        // Only a successful load is stored; a failed load leaves any earlier ad in
                        // place.
                        mRvAds.put(mRewardAdId, rewardAd);
                        mListener.onRewardVideoLoaded(mFlag);
                    }

                    /**
                     * load失败回调
                     */
                    @Override
                    public void onVideoAdLoadError(WindMillError windMillError, String s) {
                        mListener.onRewardVideoLoadedFailed(mFlag,
                                windMillError.getErrorCode(),
                                windMillError.getMessage());
                    }

                    /**
                     * 广告开始播放
                     */
                    @Override
                    public void onVideoAdPlayStart(AdInfo adInfo) {

                        // Sent before the revenue report, and sent even when adInfo is null.
                        mListener.onRewardVideoShow(mFlag, adInfo, mScenes);

                        if (adInfo != null) {

                            try {

                                int networkId = adInfo.getNetworkId();

                                String networkPlacementId = adInfo.getNetworkPlacementId();

                                String placementId = adInfo.getPlacementId();

                                String networkName = "";

                                // Maps the numeric network id to a name for the report; ids that
                                // are not listed give "other", and 13 and 22 give the same name.
                                switch (networkId) {
                                    case 9:
                                        networkName = "sigmob";
                                        break;
                                    case 13:
                                        networkName = "pangle";
                                        break;
                                    case 16:
                                        networkName = "gdt";
                                        break;
                                    case 19:
                                        networkName = "ks";
                                        break;
                                    case 21:
                                        networkName = "baidu";
                                        break;
                                    case 22:
                                        networkName = "pangle";
                                        // Only this case replaces the placement id, taking it from
                                        // the "adnNetworkRitId" field. If that field is missing,
                                        // the network placement id is kept.
                                        String netWorkOptions = adInfo.getNetWorkOptions();

                                        if (!TextUtils.isEmpty(netWorkOptions)) {
                                            JSONObject jsonObject = new JSONObject(netWorkOptions);
                                            networkPlacementId = jsonObject.optString("adnNetworkRitId", networkPlacementId);
                                        }
                                        break;
                                    default:
                                        networkName = "other";
                                        break;
                                }

                                // Parses the eCPM string, so "1500" gives 1500.0 and an ecpm of
                                // 15.0. A string that does not parse throws, so the catch skips
                                // the report and only preloads.
                                double originalEcpm = BigDecimal.valueOf(Double.parseDouble(adInfo.geteCPM())).doubleValue();

                                double ecpm = originalEcpm / 100;

                                double roundedEcpm = CommonUtils.div(ecpm);

                                // Converts per-mille to per-impression: a roundedEcpm of 15.0
                                // gives a revenue of 0.015.
                                double revenue = roundedEcpm / 1000;

                                String tokenStr = "";
                                Map<String, Object> stringObjectMap = adInfo.getOptions();
                                // Without a "token" entry, the report carries an empty token.
                                if (stringObjectMap.containsKey("token")) {
                                    tokenStr = (String) stringObjectMap.get("token");
                                }

                                // Reports the show as a "reward" ad with both the network and own
                                // placement ids, the scene and the derived values.
                                AdsManager.instance().ThinkingTaskEvent(networkName, networkPlacementId, mRewardAdId, "reward", placementId, revenue, mScenes, tokenStr, roundedEcpm, ecpm, "");

                                log("reward广告价值 newNetworkName =" + networkName + "原生ecpm = " + originalEcpm + "ecpm = networkId = " + networkId + " ||" + roundedEcpm + " revenue = " + revenue + "adInfo getNetworkName() 取值 = " + adInfo.getNetworkName() + "| isbid = " + adInfo.isHeaderBidding());

                                // Preloads the next ad using the activity last passed to loadRv or
                                // hasRv. This is skipped when adInfo is null. When anything above
                                // throws, the report is skipped and the catch preloads instead.
                                loadRv(mRefAct.get());

                            } catch (Exception e) {

                                Loggers.LogE("ads", " msg 712 ===== " + e.getMessage());
                                loadRv(mRefAct.get());
                            }
                        }
                    }

                    /**
                     * 广告播放异常
                     */
                    @Override
                    public void onVideoAdPlayError(WindMillError windMillError, String s) {
                        mListener.onRewardVideoPlayFailed(mFlag, windMillError.toString(), mScenes);
                    }

                    /**
                     * 广告播放结束
                     */
                    @Override
                    public void onVideoAdPlayEnd(AdInfo adInfo) {
                    }

                    /**
                     * 广告被点击
                     */
                    @Override
                    public void onVideoAdClicked(AdInfo adInfo) {
                        mListener.onRewardVideoClick(mFlag, mScenes);
                    }

                    /**
                     * 广告关闭
                     */
                    @Override
                    public void onVideoAdClosed(AdInfo adInfo) {
                        mListener.onRewardVideoClose(mFlag, mScenes);
                    }

                    /**
                     * 发奖
                     */
                    @Override
                    public void onVideoRewarded(AdInfo adInfo, WMRewardInfo wmRewardInfo) {
                        // The reward callback is forwarded only with a non-null adInfo, along with
                        // the open id used for the request.
                        if (adInfo != null) {
                            mListener.onRewardVideoAdVerify(mFlag, adInfo, wmRewardInfo, mOpenId, mScenes);
                        }
                    }
                };


                rewardAd.setRewardedAdListener(adListener);
                rewardAd.loadAd();// 调用load广告

            }
        });

    }

    /**
     * Refreshes the weak activity used for later loads, then answers true only when an ad has
     * loaded and the SDK reports it ready.
     */
    boolean hasRv(Activity context) {
        if (mRvAds == null) {
            return false;
        }

        mRefAct = new WeakReference<Activity>(context);

        WMRewardAd wmRewardAd = mRvAds.get(mRewardAdId);

        if (wmRewardAd == null || !wmRewardAd.isReady()) {
            return false;
        }

        return wmRewardAd.isReady();
    }

    void showRV(Activity context, String scenes) {
        // Stored before the checks, so later callbacks carry this scene even when nothing is
        // shown.
        mScenes = scenes;

        if (mRvAds == null) {
            return;
        }

        // Showing runs on the UI thread. With no loaded ad it does nothing and the caller gets no
        // callback. The stored ad stays in the map after showing.
        context.runOnUiThread(() -> {
            WMRewardAd wmRewardAd = mRvAds.get(mRewardAdId);

            if (wmRewardAd != null) {
                wmRewardAd.show(context, null);
            }
        });
    }

    private void log(Object msg) {
        Loggers.LogE(mFlag, msg.toString());
    }
}
