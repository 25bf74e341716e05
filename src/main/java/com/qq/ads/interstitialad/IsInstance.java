/*
 * Wraps one WindMill interstitial placement. loadIs builds a WMInterstitialAd on the main thread
 * and starts a load, and the SDK callbacks forward each load, show, click, close and failure to an
 * IsManagerListener, tagged with mFlag. A loaded ad is kept in mIsAds under the placement id:
 * hasIs checks it is ready and showIs plays it, while failures and closes empty the map.
 * setIsManagerListener must be called before loadIs, because loadIs calls the listener at once.
 * With auto-loading on, a close or play error starts the next load through loadInter, using the
 * activity last kept in mRefAct.
 */
package com.qq.ads.interstitialad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.ads.AdsManager;
import com.qq.tools.CommonUtils;
import com.qq.tools.Loggers;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.interstitial.WMInterstitialAd;
import com.windmill.sdk.interstitial.WMInterstitialAdListener;
import com.windmill.sdk.interstitial.WMInterstitialAdRequest;
import com.windmill.sdk.models.AdInfo;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONObject;

public class IsInstance {

    /**
     * Tag passed with every listener callback and used as the log tag; setFlag replaces it.
     */
    private String mFlag = "234";
    /**
     * Scene of the latest showIs call, reported with the show, click, close and play-error
     * callbacks of whichever ad plays next.
     */
    private String mScenes;
    private IsManagerListener mListener;
    /**
     * Last activity given to loadIs or hasIs; loadInter reloads with it, so once it is collected
     * the SDK is handed null.
     */
    private WeakReference<Activity> mRefAct;//弱引用
    private String mInterstitialId;
    private float mVolumeValue;
    /**
     * Holds at most one loaded ad, keyed by mInterstitialId, so each put replaces the previous
     * one.
     */
    private ConcurrentMap<String, WMInterstitialAd> mIsAds;
    /**
     * When true, a close or a play error triggers a new load.
     */
    private boolean mIsAutoLoaded;

    public IsInstance(String interstitialId, boolean isAutoLoaded, float volumeValue) {
        mInterstitialId = interstitialId;
        mIsAds = new ConcurrentHashMap<>();
        mIsAutoLoaded = isAutoLoaded;
        mVolumeValue = volumeValue;
    }

    void setFlag(String flag) {
        mFlag = flag;
    }

    void setIsManagerListener(IsManagerListener listener) {
        mListener = listener;
    }

    /**
     * 加载插屏广告
     */
    void loadIs(Activity act) {
        // Stored before the id check, so later loadInter calls reuse this activity even when this
        // call returns early.
        mRefAct = new WeakReference<>(act);
        // An empty id returns before the listener hears of a request, so the manager's status
        // stays as it was.
        if (TextUtils.isEmpty(mInterstitialId)) {
            log("插屏广告id不能为空....");
            return;
        }
        log("插屏广告id = " + mInterstitialId);
        // Reported before the ad is built, so the manager switches to its requesting status and
        // starts timing.
        mListener.onInterstitialRequest();
        // The ad is created and loaded on the main looper, whatever thread called loadIs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                //声明插屏广告请求对象
                final WMInterstitialAd interAd = new WMInterstitialAd(mRefAct.get(), new WMInterstitialAdRequest(mInterstitialId, null, null));
                interAd.setInterstitialAdListener(new WMInterstitialAdListener() {
                    @Override
                    public void onInterstitialAdLoadSuccess(String s) {
                        //插屏广告素材加载成功
                        mIsAds.put(mInterstitialId, interAd);
                        mListener.onInterstitialLoaded(mFlag);
                    }

                    @Override
                    public void onInterstitialAdLoadError(WindMillError windMillError, String s) {
                        //广告加载失败
                        mListener.onInterstitialLoadedFailed(mFlag, windMillError.getErrorCode(), windMillError.getMessage());
                        // Emptying the map means a failed load leaves no ad for hasIs to report.
                        onInterStatusClear();
                    }

                    @Override
                    public void onInterstitialAdPlayStart(AdInfo adInfo) {
                        //有效曝光
                        mListener.onInterstitialShow(mFlag, adInfo, mScenes);
                        // The listener was already told, so its status change stands even if the
                        // revenue math below throws.
                        if (null != adInfo) {
                            try {
                                String networkName;
                                String networkSlotId = adInfo.getNetworkPlacementId();
                                String sdkName = adInfo.getPlacementId();
                                int channelId = adInfo.getNetworkId();
                                switch (channelId) {
                                    case 9://Sigmob
                                        networkName = "sigmob";
                                        break;
                                    case 13://穿山甲
                                    case 22:
                                        networkName = "pangle";
                                        break;
                                    case 16://广点通
                                        networkName = "gdt";
                                        break;
                                    case 19://快手
                                        networkName = "ks";
                                        break;
                                    case 21://百度
                                        networkName = "baidu";
                                        break;
                                    default:
                                        networkName = "other";
                                }
                                // For channel 22 the slot id comes from the adnNetworkRitId field
                                // of the options JSON. If the options are empty, the placement id
                                // from getNetworkPlacementId is kept, as it is when the key is
                                // missing.
                                if (channelId == 22) {
                                    String option = adInfo.getNetWorkOptions();
                                    if (!TextUtils.isEmpty(option)) {
                                        networkSlotId = new JSONObject(option).optString("adnNetworkRitId", networkSlotId);
                                    }
                                }
                                // eCPM string from the SDK divided by 100, e.g. "250" gives 2.5;
                                // value is CommonUtils.div of that and revenue is value / 1000.
                                double pubRawEcpm = Double.parseDouble(adInfo.geteCPM());//原生平台广告收益eCPM
                                double pubRawEcpmDol = BigDecimal.valueOf(pubRawEcpm).doubleValue();
                                double eCPM = pubRawEcpmDol / 100;
                                double value = CommonUtils.div(eCPM);
                                double revenue = value / 1000;

                                AdsManager.instance()
                                        .ThinkingTaskEvent(networkName, networkSlotId, mInterstitialId, "inter", sdkName, revenue, mScenes, "", value, eCPM, "");
                                log("inter广告价值 networkName = " +
                                        networkName +
                                        "原生ecpm = " + pubRawEcpmDol + "ecpm = " + value + " revenue = " + revenue + "adInfo getNetworkName() = " + adInfo.getNetworkName()
                                );
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void onInterstitialAdClicked(AdInfo adInfo) {
                        //点击回调
                        mListener.onInterstitialClick(mFlag, mScenes);
                    }

                    @Override
                    public void onInterstitialAdPlayEnd(AdInfo adInfo) {
                        //视频素材播放完毕
                    }

                    @Override
                    public void onInterstitialAdClosed(AdInfo adInfo) {
                        //广告被关闭
                        mListener.onInterstitialClose(mFlag, mScenes);
                        // The listener sees the close before the map is emptied, and the reload
                        // request only follows later.
                        onInterStatusClear();
                        if (mIsAutoLoaded) {
                            // loadInter posts, so the new request starts after this callback
                            // returns.
                            loadInter();
                        }
                    }

                    @Override
                    public void onInterstitialAdPlayError(WindMillError windMillError, String s) {
                        //广告播放失败
                        mListener.onInterstitialPlayFailed(mFlag, windMillError.toString(), mScenes);
                        onInterStatusClear();
                        if (mIsAutoLoaded) {
                            // Same as after a close: the reload runs later, with the activity in
                            // mRefAct.
                            loadInter();
                        }
                    }
                });
                interAd.loadAd();//加载广告
            }
        });
    }

    private void onInterStatusClear() {
        // Drops the stored ad, so hasIs reports false until the next successful load.
        mIsAds.clear();
    }

    /**
     * 是否预加载完成
     */
    boolean hasIs(Activity act) {
        if (mIsAds == null) {
            return false;
        }
        // Also refreshes the activity that later automatic reloads use.
        mRefAct = new WeakReference<>(act);
        WMInterstitialAd interAd = mIsAds.get(mInterstitialId);
        // Only a stored ad that the SDK reports ready counts; a stored ad that is not ready gives
        // false.
        if (interAd != null && interAd.isReady()) {
            return interAd.isReady();
        }
        return false;
    }

    /**
     * 显示插屏广告
     */
    void showIs(final Activity act, String place) {
        // Recorded even when nothing is shown; it is read by the callbacks of the ad that plays.
        mScenes = place;
        if (mIsAds == null) {
            return;
        }
        // If no ad is stored by the time this runs on the UI thread, nothing is shown and no
        // callback fires.
        act.runOnUiThread(() -> {
            WMInterstitialAd interAd = mIsAds.get(mInterstitialId);
            if (interAd != null) {
                interAd.show(act, null);
            }
        });
    }

    void loadInter() {
        log("插屏广告加载...");
        // new Handler() binds to the calling thread's looper, so the caller needs one; the reload
        // runs after the current callback returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loadIs(mRefAct.get());
            }
        });
    }

    private void log(final Object info) {
        // Logs at error level under mFlag.
        Loggers.LogE(mFlag, info.toString());
    }
}
