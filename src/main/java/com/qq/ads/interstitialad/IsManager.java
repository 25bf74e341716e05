/*
 * Process-wide singleton that owns the one interstitial placement named in the manifest and turns
 * IsInstance events into a status number, app callbacks and analytics events. init must run first:
 * it reads the placement id and volume, and only if the id is present does it create mIsInstance1
 * with the inner listener; otherwise loadInterstitial and showInterstitial find no instance.
 * showInterstitial shows a ready ad and returns 1, or maps mCurrentInterStatus and the mode flags
 * to a numeric code that it logs and returns. The listener writes mCurrentInterStatus,
 * mAdLastInterStatus and startRequestAdsTime, which showInterstitial reads.
 */
package com.qq.ads.interstitialad;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.ads.AdsCallbackCenter;
import com.qq.ads.AdsManager;
import com.qq.ads.constant.AdLastStatus;
import com.qq.ads.utils.AdsUtils;
import com.qq.analytics.ThinkingManager;
import com.qq.tools.CommonUtils;
import com.qq.tools.Loggers;
import com.windmill.sdk.models.AdInfo;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class IsManager {

    private boolean mAdAutoLoaded;
    /**
     * Wall-clock milliseconds of the latest request; load results report the time since it as
     * duration.
     */
    private double startRequestAdsTime;
    /**
     * Set true by init and never cleared in this class, so in manual mode status 1 gives 3202
     * rather than 3203 once init has run.
     */
    private boolean mInitSigMobAdStates;
    private String mIsAdId1;
    private IsInstance mIsInstance1;
    // 1 初始化, 2 请求中, 3 加载成功, 4 加载失败, 5 展示中, 6 已关闭
    private int mCurrentInterStatus = 1;
    /**
     * Stays LAST_DEFAULT until the first load success or failure, which lets showInterstitial tell
     * a first request from later ones.
     */
    private AdLastStatus mAdLastInterStatus = AdLastStatus.LAST_DEFAULT;
    private AdsManager.AdsStateChangeListener mAdsStateChangeListener;

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialisation
     * makes it only once.
     */
    private static final class Holder {
        private static final IsManager INSTANCE = new IsManager();
    }

    public static IsManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Changes only the manager's view of the mode; the existing IsInstance keeps the flag it was
     * built with, so reloads after a close still follow init's value.
     */
    public void setAdAutoLoaded(boolean isAutoLoaded) {
        mAdAutoLoaded = isAutoLoaded;
    }

    public void init(Activity ac, AdsManager.AdsStateChangeListener listener, final boolean isAutoLoad) {
        mAdsStateChangeListener = listener;
        mAdAutoLoaded = isAutoLoad;
        mInitSigMobAdStates = true;
        // Only this one id is read; a missing or empty entry leaves mIsInstance1 null.
        mIsAdId1 = AdsUtils.readValueFromManifestString(ac, "tt_interstitial_id1");
        float volumeValue = AdsUtils.readValueFromManifestFloat(ac, "tt_volume_value");
        if (!TextUtils.isEmpty(mIsAdId1)) {
            mIsInstance1 = new IsInstance(mIsAdId1, isAutoLoad, volumeValue);
            // The listener field is already set here, since field initialisers run during
            // construction.
            mIsInstance1.setIsManagerListener(this.listener);
        }
    }


    /**
     * Does nothing before init or when no placement id is configured.
     */
    public void loadInterstitial(Activity ac) {
        if (mIsInstance1 != null) {
            mIsInstance1.loadIs(ac);
        }
    }

    /**
     * 显示插屏广告
     * 成功返回1，否则返回对应状态码
     */
    public int showInterstitial(Activity ac, String scenes) {
        // A trigger event is logged on every call, before readiness is known.
        ThinkingManager.instance()
                .logTaskEventWithPage("ad", "content", "trigger", true, thinkingTaskParams("", "", scenes));
        int code;
        // hasIs also records ac as the activity that later automatic reloads use.
        if (mIsInstance1 != null && mIsInstance1.hasIs(ac)) {
            ThinkingManager.instance()
                    .logTaskEventWithPage("ad", "content", "ready", true, thinkingTaskParams("", "", scenes));
            mIsInstance1.showIs(ac, scenes);
            return 1;
        }
        // Not ready, so the status picks the code: in auto mode after a close, status 6 returns
        // 3230; in manual mode the same status returns 3231.
        switch (mCurrentInterStatus) {
            case 1://处于初始化阶段
                if (mAdAutoLoaded) {
                    code = 3201;
                    log("自动模式下，聚合尚未初始化完成");
                } else {
                    if (mInitSigMobAdStates) {
                        code = 3202;
                        log("非自动模式下，插屏没有调用手动请求");
                    } else {
                        code = 3203;
                        log("非自动模式下，聚合尚未初始化完成");
                    }
                }
                break;
            case 2://请求广告
                // Before any load has finished this gives 3210; once one has, 3213.
                if (mAdLastInterStatus == AdLastStatus.LAST_DEFAULT) {
                    code = 3210;
                    log("首次插屏广告请求中");
                } else {
                    code = 3213;
                }
                break;
            case 3://加载成功
                // Status says loaded yet no ready ad is stored, so in auto mode a fresh load is
                // started.
                log("聚合广告加载成功，实际isReady是false");
                if (mAdAutoLoaded) {
                    loadInterstitial(ac);
                }
                code = 3240;
                break;
            case 4://加载失败
                // In auto mode a failed load is retried here, on the next show attempt.
                log("聚合广告刚加载失败，状态请求广告之前过早调用has接口");
                if (mAdAutoLoaded) {
                    loadInterstitial(ac);
                }
                code = 3250;
                break;
            case 5://展示中
                code = 3220;
                log("插屏广告正在播放中");
                break;
            case 6://已关闭
                if (mAdAutoLoaded) {
                    code = 3230;
                    log("请求过于频繁，插屏广告间隔小于延迟时间");
                } else {
                    code = 3231;
                    log("非自动请求广告模式下，插屏没有请求下一个广告");
                }
                break;
            default:
                code = 3290;
        }

        // Every path that is not ready ends here and logs a ready=false event carrying the
        // returned code.
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ad_type", "inter");
            jsonObject.put("tech", "1");
            jsonObject.put("scenes", scenes);
            jsonObject.put("code", code);
            array.put(jsonObject);
            ThinkingManager.instance()
                    .logTaskEventWithPage("ad", "content", "ready", false, array.toString());
        } catch (Exception e) {
        }

        return code;
    }

    /**
     * Bridge from IsInstance events to status fields, app-facing callbacks and analytics events.
     */
    IsManagerListener listener = new IsManagerListener() {
        @Override
        public void onInterstitialRequest() {
            log("插屏请求");
            // Start time for the duration reported by the next load result.
            startRequestAdsTime = System.currentTimeMillis();
            mCurrentInterStatus = 2;
            ThinkingManager.instance()
                    .logTaskEventWithPage("ad", "content", "request", true, thinkingTaskParams("", "", ""));
        }

        @Override
        public void onInterstitialLoaded(String flag) {
            log(flag + "插屏加载成功...");
            mCurrentInterStatus = 3;
            // Marks that a load has finished, so later requests in status 2 return 3213 instead of
            // 3210.
            mAdLastInterStatus = AdLastStatus.LAST_LOADED;
            if (mAdsStateChangeListener != null)
                mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_LOADED", "");
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_LOADED");

            JSONArray array = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", "inter");
                jsonObject.put("tech", "1");
                // Milliseconds since the request, e.g. request at 1000 and load at 1750 give
                // 750.0.
                jsonObject.put("duration", System.currentTimeMillis() - startRequestAdsTime);
                array.put(jsonObject);
            } catch (Exception e) {
            }

            ThinkingManager.instance()
                    .logTaskEventWithPage("ad", "content", "result", true, array.toString());
        }

        @Override
        public void onInterstitialLoadedFailed(String flag, int errorCode, String errorMsg) {
            log(flag + "插屏加载失败...msg ==" + errorMsg);
            mCurrentInterStatus = 4;
            mAdLastInterStatus = AdLastStatus.LAST_NO_FILL;
            // E.g. code 5 and message "no fill" give "code:5msg:no fill".
            String msg = "code:" + errorCode + "msg:" + errorMsg;
            if (mAdsStateChangeListener != null)
                mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_FAILED", msg);
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_FAILED");

            JSONArray array = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", "inter");
                jsonObject.put("tech", "1");
                jsonObject.put("code", errorCode);
                jsonObject.put("msg", errorMsg);
                jsonObject.put("duration", System.currentTimeMillis() - startRequestAdsTime);
                array.put(jsonObject);
            } catch (Exception e) {
            }

            ThinkingManager.instance()
                    .logTaskEventWithPage("ad", "content", "result", false, array.toString());
        }

        @Override
        public void onInterstitialShow(String flag, AdInfo adInfo, String scenes) {
            log("插屏有效曝光");
            // Status 5 holds until a close; onInterstitialPlayFailed does not change the status.
            mCurrentInterStatus = 5;
            if (mAdsStateChangeListener != null)
                mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_OPEN", "");
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_OPEN");

            JSONArray array = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                String networkName;
                int channelId = adInfo.getNetworkId();
                // Same network-id-to-name table as in IsInstance, so a change must be made in both
                // places.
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
                jsonObject.put("network", networkName);
                jsonObject.put("ad_type", "inter");
                jsonObject.put("tech", "1");
                jsonObject.put("scenes", scenes);
                jsonObject.put("isBid", adInfo.isHeaderBidding() ? "1" : "0");
                jsonObject.put("network_id", adInfo.getNetworkId());
                double pubRawEcpm = Double.parseDouble(adInfo.geteCPM());//原生平台广告收益eCPM
                double pubRawEcpmDol = BigDecimal.valueOf(pubRawEcpm).doubleValue();
                double eCPM = pubRawEcpmDol / 100;
                // Logged ecpm is CommonUtils.div of the raw eCPM over 100, the same value
                // IsInstance reports as value.
                jsonObject.put("ecpm", CommonUtils.div(eCPM));
            } catch (Exception e) {
                // A failure here, such as missing ad info or an eCPM that does not parse as a
                // number, only skips the impression log.
                log("插屏曝光上报异常 = " + e.getMessage());
                return;
            }
            array.put(jsonObject);
            ThinkingManager.instance()
                    .logShowEventWithPage("ad", "content", "impression", array.toString());
        }

        @Override
        public void onInterstitialPlayFailed(String flag, String errorMsg, String scenes) {
            // Only logs; a play failure changes neither the status nor the app callbacks.
            log(flag + "插屏show失败,移除超时任务...msg = " + errorMsg);
            JSONArray array = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", "inter");
                jsonObject.put("tech", "1");
                jsonObject.put("again", "0");
                // errorcode and msg both carry the SDK error's text.
                jsonObject.put("errorcode", errorMsg);
                jsonObject.put("scenes", scenes);
                jsonObject.put("msg", errorMsg);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            array.put(jsonObject);
            ThinkingManager.instance()
                    .logTaskEventWithPage("ad", "content", "error", false, array.toString());
        }

        @Override
        public void onInterstitialClick(String flag, String scenes) {
            log(flag + "插屏点击..");

            ThinkingManager.instance()
                    .logClickEventWithPage("ad", "content", "adclick", thinkingTaskParams("", "", scenes));
            if (mAdsStateChangeListener != null)
                mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_CLICK", "");
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_CLICK");
        }

        @Override
        public void onInterstitialClose(String flag, String scenes) {
            log(flag + "插屏关闭..当前状态: AdLoadStatus.AD_CLOSE");
            // Status 6, so showInterstitial returns 3230 or 3231 until the next request sets
            // status 2.
            mCurrentInterStatus = 6;
            ThinkingManager.instance()
                    .logTaskEventWithPage("ad", "content", "adclose", true, thinkingTaskParams("", "", scenes));
            if (mAdsStateChangeListener != null)
                mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_CLOSE", "");
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_CLOSE");
        }
    };

    /**
     * Builds a one-element JSON array string and leaves out empty arguments, so the calls here
     * produce scenes and ad_type, or only ad_type when scenes is empty.
     */
    private String thinkingTaskParams(String errorCode, String expand, String scenes) {
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(errorCode)) {
                jsonObject.put("errorcode", errorCode);
            }
            if (!TextUtils.isEmpty(expand)) {
                jsonObject.put("tech", expand);
            }
            if (!TextUtils.isEmpty(scenes)) {
                jsonObject.put("scenes", scenes);
            }
            jsonObject.put("ad_type", "inter");
        } catch (Exception e) {
            log("ThinkingTaskArgs == 扩展参数异常");
        }
        array.put(jsonObject);
        return array.toString();
    }

    private void log(final Object info) {
        // Uses the untagged log call, unlike IsInstance, which tags each line with its flag.
        Loggers.LogE(info.toString());
    }
}
