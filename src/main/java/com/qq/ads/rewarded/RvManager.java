/*
 * Runs the app's single rewarded-video flow: init reads ad settings from the manifest and creates
 * one RvInstance, showRewardVideo either plays a cached ad or returns a numeric reason code, and
 * the listener receives the ad callbacks. Each callback records a status in mCurrentRvStatus,
 * which showRewardVideo later reads to pick its reason code, and forwards an event string to the
 * AdsStateChangeListener and AdsCallbackCenter. Every step is also logged to ThinkingManager as a
 * one-element JSON array. Impressions are reported to a server with a signed parameter map, and an
 * optional tip text and popup are drawn over the activity most recently created after init
 * registered the lifecycle callbacks.
 */
package com.qq.ads.rewarded;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qq.ads.AdsCallbackCenter;
import com.qq.ads.AdsManager;
import com.qq.ads.R;
import com.qq.ads.constant.AdLastStatus;
import com.qq.ads.utils.AdsUtils;
import com.qq.ads.utils.HttpAdShowManager;
import com.qq.analytics.ThinkingManager;
import com.qq.tools.CommonUtils;
import com.qq.tools.Loggers;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.reward.WMRewardInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc : 激励视频
 */


public final class RvManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Set true by init; before init has run it is false, and that is what lets showRewardVideo
     * return 3103.
     */
    private boolean mInitSigMobAdStates;//初始化状态
    private WeakReference<Activity> mRefAct;
    /**
     * Whether loadRewardVideo may request ads; it is also passed to RvInstance and splits several
     * reason codes in showRewardVideo.
     */
    private boolean mAdAutoLoaded;
    private AdsManager.AdsStateChangeListener mAdsStateChangeListener;
    private String mRwAdId1;
    /**
     * Status from the last callback: 1 before any request, 2 requesting, 3 loaded, 4 load failed,
     * 5 showing, 6 closed.
     */
    private int mCurrentRvStatus = 1;   // 激励广告状态初始化状态
    /**
     * Stays LAST_DEFAULT until the first load result, so showRewardVideo can tell a first request
     * (3110) from a later one (3113).
     */
    private AdLastStatus mAdLastRvStatus = AdLastStatus.LAST_DEFAULT;//上次激励广告请求时的状态
    /**
     * Time of the last show attempt that passed the one-second throttle; throttled calls leave it
     * unchanged.
     */
    private long lastShowTime = 0; // 记录上次show广告的时间

    private RvInstance mRvInstance1;
    /**
     * Read from the manifest; when true, a shown ad also gets the tip text and the popup.
     */
    private boolean mTipSwitch;//提示开关
    /**
     * Non-null only while a popup is on screen; showPopupWindow creates a new one only when this
     * is null.
     */
    private PopupWindow mRewardPopupWindow;
    /**
     * Image resource for the popup; 0 means the built-in default drawable is used.
     */
    private int mIvResId = 0;

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization makes that happen once even across threads.
     */
    private static final class Holder {

        private static final RvManager INSTANCE = new RvManager();

    }

    public static RvManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Registers this object for activity lifecycle callbacks so onActivityCreated can track the
     * current activity, then reads the ad id, tip switch and volume from the manifest.
     */
    public void init(Activity ac, AdsManager.AdsStateChangeListener adsStateChangeListener, final String userId, boolean isAutoLoad) {
        ac.getApplication().registerActivityLifecycleCallbacks(this);
        this.mAdsStateChangeListener = adsStateChangeListener;
        this.mAdAutoLoaded = isAutoLoad;
        //标记网盟的初始化状态
        this.mInitSigMobAdStates = true;
        //获取广告位id
        mRwAdId1 = AdsUtils.readValueFromManifestString(ac, "tt_rewardVideo_id1");
        mTipSwitch = AdsUtils.readValueFromManifestBoolean(ac, "tt_tip_switch");
        float volumeValue = AdsUtils.readValueFromManifestFloat(ac, "tt_volume_value");
        // With no ad id configured, mRvInstance1 stays null, so every show misses the cache and
        // every load is skipped.
        if (!TextUtils.isEmpty(mRwAdId1)) {
            mRvInstance1 = new RvInstance(mRwAdId1, mAdAutoLoaded, userId, volumeValue);
            mRvInstance1.setRvManagerListener(listener);
        }


    }


    /**
     * Loads only when an instance exists and auto-load mode is on; in manual mode this does
     * nothing.
     */
    public void loadRewardVideo(final Activity ac) {
        if (mRvInstance1 != null && mAdAutoLoaded) {
            mRvInstance1.loadRv(ac);
        }

    }

    /**
     * Returns 1 when a cached ad is shown, otherwise a reason code taken from mCurrentRvStatus; a
     * miss logs a "ready" false event and starts a new load.
     */
    public int showRewardVideo(final Activity ac, String scenes) {
        ThinkingManager.instance().logTaskEventWithPage("ad", "content", "trigger", true, thinkingTaskParams("", "1", scenes));
        int code = 0;
        // Throttle example: a call at 5000 ms with lastShowTime 0 passes and stores 5000; a call
        // at 5600 returns 3199; a call at 6100 passes because 6100 - 5000 = 1100 is at least 1000.
        long currentTime = System.currentTimeMillis();
        // 广告请求间隔过短时，给出相应提示,防止过度频繁广告请求。
        if ((currentTime - lastShowTime) < 1000) {
            code = 3199;
            log("请求频繁...3199");
        } else {
            // 该变量用来记录上次广告请求的时间。以限制过短的广告请求
            lastShowTime = currentTime;

            // A cache hit returns 1 at once, which skips the failure event and the loadRewardVideo
            // call at the end.
            if (mRvInstance1 != null && mRvInstance1.hasRv(ac)) {//有广告缓存
                ThinkingManager.instance().logTaskEventWithPage("ad", "content", "ready", true, thinkingTaskParams("", "", scenes));
                mRvInstance1.showRV(ac, scenes);
                return 1;
            }

            // 以下为未命中缓存的情况
            switch (mCurrentRvStatus) {
                // No request has been made yet; auto mode gives 3101, and manual mode gives 3102
                // after init or 3103 before it.
                case 1://3101/3102/3103
                    if (mAdAutoLoaded) {//自动请求模式
                        code = 3101;
                        log("自动模式下，聚合尚未初始化完成");
                    } else {
                        if (mInitSigMobAdStates) {//非自动请求下
                            code = 3102;
                            log("非自动模式下，激励没有调用手动请求");
                        } else {
                            code = 3103;
                            log("非自动模式下，聚合尚未初始化完成");
                        }

                    }
                    break;
                case 2: //3110/3113
                    // Status 2 means a request is in flight; whether any load result has ever
                    // arrived decides between 3110 and 3113.
                    if (mAdLastRvStatus == AdLastStatus.LAST_DEFAULT) {//第一次请求
                        code = 3110;
                        log("首次激励广告请求中");
                    } else {//不是第一次请求
                        code = 3113;
                    }


                    break;
                case 3:
                    code = 3140;
                    log("聚合广告加载成功，实际isReady是false");
                    break;
                case 4:
                    code = 3150;
                    log("聚合广告刚加载失败，状态请求广告之前过早调用has接口");
                    break;
                case 5:
                    code = 3120;
                    log("激励广告正在播放中");
                    break;
                // After a close the status stays 6 until the next request sets it to 2, so a miss
                // in that window gives 3130 in auto mode and 3131 in manual mode.
                case 6:
                    if (!mAdAutoLoaded) {
                        code = 3131;
                        log("非自动请求广告模式下，激励没有请求下一个广告");
                    } else {
                        code = 3130;
                        log("请求过于频繁，激励广告间隔小于延迟时间");
                    }
                    break;
                default:
                    code = 3190;
                    break;
            }
        }
        // Reached both for throttled calls (3199) and for cache misses, so both are logged as a
        // failed "ready" event.
        JSONArray paramArrays = new JSONArray();
        JSONObject paramObj = new JSONObject();
        try {
            paramObj.put("ad_type", "reward");
            paramObj.put("tech", "1");
            paramObj.put("code", code);
            paramObj.put("scenes", scenes);
            paramArrays.put(paramObj);
            ThinkingManager.instance().logTaskEventWithPage("ad", "content", "ready", false, paramArrays.toString());

        } catch (Exception e) {
            Loggers.LogE("ads", " msg ===== " + e.getMessage());
        }

        // Runs after every non-hit path, including throttled calls, so auto mode keeps requesting
        // a new ad.
        loadRewardVideo(ac);//调用show完之后开始调用加载接口

        return code;
    }

    /**
     * Builds a one-element JSON array whose object has ad_type "reward" plus only the arguments
     * that are non-empty; TextUtils.isEmpty treats null as empty too. For example ("", "1",
     * "home") gives an object with tech "1", scenes "home" and ad_type, with no errorcode key.
     */
    private String thinkingTaskParams(String errorCode, String tech, String scenes) {
        JSONArray paramArrays = new JSONArray();
        JSONObject paramObj = new JSONObject();
        try {
            if (!TextUtils.isEmpty(errorCode)) {
                paramObj.put("errorcode", errorCode);
            }
            if (!TextUtils.isEmpty(tech)) {
                paramObj.put("tech", tech);
            }
            if (!TextUtils.isEmpty(scenes)) {
                paramObj.put("scenes", scenes);
            }
            paramObj.put("ad_type", "reward");

        } catch (Exception e) {
            log("ThinkingTaskArgs == 扩展参数异常");
        }
        paramArrays.put(paramObj);
        return paramArrays.toString();
    }

    /**
     * Receives the RvInstance callbacks; each one that sets mCurrentRvStatus changes the code a
     * later cache miss in showRewardVideo returns.
     */
    RvManagerListener listener = new RvManagerListener() {
        /**
         * This method is called before rewarded video request.
         * 请求激励广告
         */
        @Override
        public void onRewardVideoRequest() {
            log("激励请求 onRewardVideoRequest");
            // Status 2 marks a request in flight until a load result replaces it.
            mCurrentRvStatus = 2;
            ThinkingManager.instance().logTaskEventWithPage("ad", "content", "request", true, thinkingTaskParams("", "1", ""));

        }


        /**
         * This method call be called after the content of rewarded video ad has been preloaded successfully.
         * 加载成功
         *
         * @param flag
         */
        @Override
        public void onRewardVideoLoaded(String flag) {
            log(flag + "激励加载成功...onRewardVideoLoaded");
            // Status 3 means a load succeeded; a later miss with this status gives 3140.
            mCurrentRvStatus = 3;
            mAdLastRvStatus = AdLastStatus.LAST_LOADED;
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("REWARD_LOADED", "");
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_LOADED");

            ThinkingManager.instance().logTaskEventWithPage("ad", "content", "result", true, thinkingTaskParams("", "1", ""));
        }

        /**
         * This method call be called before the preload content of rewarded video ad fails to meet the requirements.
         * 加载失败
         *
         * @param flag
         * @param code
         * @param message
         */
        @Override
        public void onRewardVideoLoadedFailed(String flag, int code, String message) {
            log(flag + "激励加载失败...code =" + code + " msg =" + message);
            // Status 4 and LAST_NO_FILL; the failure text sent to the listener is "code:" + code +
            // "msg:" + message.
            mCurrentRvStatus = 4;
            mAdLastRvStatus = AdLastStatus.LAST_NO_FILL;
            String errorMsg = "code:" + code + "msg:" + message;
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("REWARD_FAILED", errorMsg);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_FAILED");

            JSONArray paramArrays = new JSONArray();
            JSONObject paramObj = new JSONObject();
            try {
                paramObj.put("ad_type", "reward");
                paramObj.put("tech", "1");
                paramObj.put("code", code);
                paramObj.put("msg", message);
                paramObj.put("network_code", "");
                paramObj.put("network_msg", "");
                paramObj.put("duration", 0);
                paramArrays.put(paramObj);
            } catch (Exception e) {
                Loggers.LogE("ads", " msg 215 ===== " + e.getMessage());
            }
            ThinkingManager.instance().logTaskEventWithPage("ad", "content", "result", false, paramArrays.toString());


        }

        /**
         * This method called when rewarded video ad slot will be showing.
         * 激励视频广告即将播放
         *
         * @param flag
         * @param info
         */
        @Override
        public void onRewardVideoShow(String flag, AdInfo info, String scenes) {
            log(flag + "激励展示成功..");
            // Status 5 covers playback; a miss during it gives 3120. All reporting below sits in
            // one try block, so any exception skips the impression log, the verify report and the
            // tip.
            mCurrentRvStatus = 5;
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("REWARD_OPEN", "");
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_OPEN");
            try {
                JSONArray paramArrays = new JSONArray();
                JSONObject paramObj = new JSONObject();
                // Maps the numeric network id to the report name used for both the impression
                // event and the sign; ids not listed become "other".
                String adUnitId = info.getNetworkPlacementId();
                String networkTitle;
                int networkId = info.getNetworkId();
                switch (networkId) {
                    case 9:
                        networkTitle = "sigmob";
                        break;
                    case 19:
                        networkTitle = "ks";
                        break;
                    case 16:
                        networkTitle = "gdt";
                        break;
                    case 21:
                        networkTitle = "baidu";
                        break;
                    // For network 22, the reported placement id is replaced by adnNetworkRitId
                    // from the network options JSON, when that key is there.
                    case 22:
                        networkTitle = "pangle";
                        String thirdNetWorkOptions = info.getNetWorkOptions();//第三方扩展参数
                        if (!TextUtils.isEmpty(thirdNetWorkOptions)) {
                            JSONObject innerJsonObj = new JSONObject(thirdNetWorkOptions);
                            adUnitId = innerJsonObj.optString("adnNetworkRitId", adUnitId);
                        }
                        break;
                    case 13:
                        networkTitle = "pangle";
                        break;
                    default:
                        networkTitle = "other";
                        break;
                }
                paramObj.put("network", networkTitle);
                paramObj.put("ad_type", "reward");
                paramObj.put("tech", "1");
                // Bidding is reported as the string "1" or "0" in the event, the verify map and
                // the sign.
                boolean bidNetwork = info.isHeaderBidding();//判断是否是bid
                paramObj.put("isBid", bidNetwork ? "1" : "0");
                paramObj.put("network_id", info.getNetworkId());

                // The eCPM string is parsed to a double, divided by 100 and passed to
                // CommonUtils.div; for example "250" becomes 2.5 before that call. A value that
                // cannot be parsed throws and ends this block.
                double eCPM = BigDecimal.valueOf(Double.parseDouble(info.geteCPM())).doubleValue();
                double ecpm = CommonUtils.div(eCPM / 100);
                paramObj.put("ecpm", ecpm);
                paramArrays.put(paramObj);
                ThinkingManager.instance().logShowEventWithPage("ad", "content", "impression", paramArrays.toString());


                // The token defaults to empty when the options map has no "token" key; a value
                // that is not a String throws and ends this block.
                String tokenStr = "";
                Map<String, Object> map = info.getOptions();
                if (map.containsKey("token")) {
                    tokenStr = (String) map.get("token");
                }
                // LinkedHashMap keeps the keys in the order they are inserted when the map is
                // handed to showAdVerify.
                Map<String, String> objMap = new LinkedHashMap<>();
                objMap.put("network", networkTitle);
                objMap.put("token", tokenStr);
                objMap.put("placeId", adUnitId);//广告位id
                objMap.put("scenes", scenes); //场景id
                objMap.put("ecpm", String.valueOf(ecpm));//ecpm
                objMap.put("bidding", bidNetwork ? "1" : "0");//是否是bid
                // The signed string joins network, token, placement id, eCPM and bid flag with
                // colons, for example "other::p1:2.5:0" for an unlisted network with no token.
                String signStr = networkTitle + ":" + tokenStr + ":" + adUnitId + ":" + ecpm + ":" + (bidNetwork ? "1" : "0");

                objMap.put("sign", SHAUtil.getSHA256(signStr));
                showAdVerify(objMap);//展示验证上报
                // Uses the activity most recently created after init; addText and showPopupWindow
                // each skip a null activity.
                if (mTipSwitch) {
                    addText(mRefAct.get());//提示文字
                    showPopupWindow(mRefAct.get());

                }

            } catch (Exception e) {
                log(flag + "激励show异常 = " + e.getMessage());

            }
        }

        /**
         * This method call be called when rewarded video ad slot open failure.
         * 展示失败
         *
         * @param flag
         */
        @Override
        public void onRewardVideoPlayFailed(String flag, String msg, String scenes) {
            // The status is left unchanged here, so a miss after a play failure still reports
            // whatever the status was before.
            log(flag + "激励show失败,移除超时任务..." + "msg = " + msg);
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("REWARD_PLAY_ERROR", msg);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_PLAY_ERROR");
            JSONArray paramArrays = new JSONArray();
            JSONObject paramObj = new JSONObject();
            try {
                paramObj.put("ad_type", "reward");
                paramObj.put("tech", "1");
                paramObj.put("again", "0");
                paramObj.put("errorcode", "");
                paramObj.put("scenes", scenes);
                paramObj.put("msg", msg);

            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            paramArrays.put(paramObj);
            ThinkingManager.instance().logTaskEventWithPage("ad", "content", "error", false, paramArrays.toString());

        }


        /**
         * This method call be called before user getting the reward item, if not the reward failed.
         * 这个回调在视频播放完毕，给用户发放奖励时的回调
         *
         * @param flag
         * @param info
         */
        @Override
        public void onRewardVideoAdVerify(String flag, AdInfo info, WMRewardInfo windMillExtraInfo, String openId, String scenes) {
            log("是否下发奖励: " + windMillExtraInfo.isReward() + " info = " + info.toString());
            // Only a granted reward produces REWARD_COMPLETE and the transId message; otherwise
            // REWARD_VERIFY_FAILED is sent.
            if (windMillExtraInfo.isReward()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    Map<String, Object> map = windMillExtraInfo.getCustomData();
                    String network;
                    String adUnitId = info.getNetworkPlacementId();
                    int networkId = info.getNetworkId();
                    int thirdErrorCode = 0;
                    String thirdErrorCodeMsg = "";
                    switch (networkId) {
                        case 9:
                            network = "sigmob";
                            break;
                        case 19:
                            network = "ks";
                            break;
                        case 16:
                            network = "gdt";
                            break;
                        case 21:
                            network = "baidu";
                            break;
                        case 22:
                            network = "pangle";
                            String thirdNetWorkOptions = info.getNetWorkOptions();
                            if (!TextUtils.isEmpty(thirdNetWorkOptions)) {
                                JSONObject innerJsonObj = new JSONObject(thirdNetWorkOptions);
                                adUnitId = innerJsonObj.optString("adnNetworkRitId", adUnitId);
                            }
                            // For this network only, an errorCode in the reward custom data is
                            // read and goes into the sign; other networks keep code 0 and an empty
                            // message.
                            if (map != null && map.get("errorCode") != null) {

                                thirdErrorCode = (Integer) map.get("errorCode");
                                thirdErrorCodeMsg = (String) map.get("errorMsg");
                            }
                            break;
                        case 13:
                            network = "pangle";
                            break;
                        default:
                            // Unlisted networks are named "bid" here, while the impression report
                            // names them "other".
                            network = "bid";
                            break;
                    }
                    // The sign covers "errorCode:openId" using the open id passed to this callback,
                    // not the token from info options. With no network error it is, for example,
                    // "0:user-1".
                    String sign = SHAUtil.getSHA256(thirdErrorCode + ":" + openId);
                    // Only a non-zero network error code is logged as an ad_sign_error event; the
                    // sign is still built and sent either way.
                    if (thirdErrorCode != 0) {

                        onNetworkErrorCode(sign, thirdErrorCode, thirdErrorCodeMsg);

                    }
                    // The same eCPM derivation as in onRewardVideoShow, so both reports carry the
                    // same value for one ad.
                    double eCPM = BigDecimal.valueOf(Double.parseDouble(info.geteCPM())).doubleValue();
                    double ecpm = CommonUtils.div(eCPM / 100);

                    Map<String, Object> options = info.getOptions();
                    String tokenStr = "";
                    if (options.containsKey("token")) {
                        tokenStr = (String) options.get("token");
                    }

                    log("当前激励广告onRewardVideoAdVerify token = " + tokenStr);

                    jsonObject.put("sign", sign);
                    jsonObject.put("adUnitId", adUnitId);//广告位 ID
                    jsonObject.put("ecpm", String.valueOf(ecpm));//ECPM 数值
                    jsonObject.put("networkName", network);//广告平台名称
                    jsonObject.put("token", tokenStr);
                    jsonObject.put("scenes", scenes);//场景id
                    jsonObject.put("transId", windMillExtraInfo.getTrans_id());//激励回调返回的

                } catch (Exception e) {
                    log("激励验证异常...getTrans_id 不存在" + e.getMessage());
                }
                // The catch above only logs, so REWARD_COMPLETE is still sent with whatever keys
                // were put before an exception.
                log("激励验证成功..." + jsonObject.toString());
                ThinkingManager.instance().logTaskEventWithPage("ad", "content", "rewardcplete", true, thinkingTaskParams("", "", ""));


                // The listener receives the full JSON, while AdsCallbackCenter gets the plain
                // event name first and the JSON through a separate TransIdCallback message.
                if (mAdsStateChangeListener != null) {
                    mAdsStateChangeListener.onAdsStateChange("REWARD_COMPLETE", jsonObject.toString());
                }
                AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_COMPLETE");
                AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.TransIdCallback.toString(), jsonObject.toString());

            } else {//失败
                // Failure payload: the custom data as a string, eCPM, scenes and transId, with no
                // sign.
                JSONObject jsonObject = new JSONObject();
                try {
                    double eCPM = BigDecimal.valueOf(Double.parseDouble(info.geteCPM())).doubleValue();
                    double ecpm = CommonUtils.div(eCPM / 100);
                    jsonObject.put("data", windMillExtraInfo.getCustomData().toString());
                    jsonObject.put("ecpm", String.valueOf(ecpm));//ECPM 数值
                    jsonObject.put("scenes", scenes);//场景id
                    jsonObject.put("transId", windMillExtraInfo.getTrans_id());//激励回调返回的


                } catch (Exception e) {
                    Loggers.LogE("ads", " msg 215 ===== " + e.getMessage());
                }
                log("激励验证失败...." + jsonObject.toString());
                if (mAdsStateChangeListener != null) {
                    mAdsStateChangeListener.onAdsStateChange("REWARD_VERIFY_FAILED", jsonObject.toString());
                }
                AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_VERIFY_FAILED");
                // The failure JSON is passed as the errorCode argument, so it is logged under the
                // "errorcode" key.
                ThinkingManager.instance().logTaskEventWithPage("ad", "content", "rewardcplete", false, thinkingTaskParams(jsonObject.toString(), "1", ""));
            }

        }

        /**
         * This method is called when rewarded video ad is clicked.
         * 激励视频广告点击
         *
         * @param flag
         */
        @Override
        public void onRewardVideoClick(String flag, String scenes) {
            log(flag + "激励点击..");
            ThinkingManager.instance().logClickEventWithPage("ad", "content", "adclick", thinkingTaskParams("", "", scenes));
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("REWARD_CLICK", "");
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_CLICK");
        }

        /**
         * This method call be called when video ad was closed.
         * 激励视频广告关闭后的回调
         *
         * @param flag
         */
        @Override
        public void onRewardVideoClose(String flag, String scenes) {
            log(flag + "激励关闭..");
            // Status 6 stays until the next request starts.
            mCurrentRvStatus = 6;
            ThinkingManager.instance().logTaskEventWithPage("ad", "content", "adclose", true, thinkingTaskParams("", "", scenes));

            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("REWARD_CLOSE", "");
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_CLOSE");
        }
    };

    // 记录最近创建的 Activity
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Overwritten on each created activity; the weak reference lets a finished activity be
        // collected, after which get() returns null.
        mRefAct = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Adds a new copy of the tip layout to the decor view on each call, pushed 250 pixels down by
     * top padding.
     */
    private void addText(Activity ac) {
        if (ac != null) {
            FrameLayout decorView = (FrameLayout) ac.getWindow().getDecorView();
            View view = LayoutInflater.from(ac).inflate(R.layout.top_text_reward, null);
            // The text is 14 characters long, so the span from 10 to 14 colours its last four
            // characters.
            SpannableStringBuilder builder = new SpannableStringBuilder("观看完整视频即可获得现金红包");

            // 设置高亮文字颜色
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ffff00")), 10, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ((TextView) view.findViewById(R.id.text1)).setText(builder);
            // Padding is in pixels, so the visible offset changes with screen density.
            view.setPadding(0, 250, 0, 0); // 通过padding来设置偏移

            // 直接把你的textView 布局添加到界面上
            decorView.addView(view);
        }

    }


    /**
     * 默认单独设置图片
     *
     * @param resId
     */
    public void setDefaultImageView(int resId) {
        // Pass 0 to return to the default drawable; the value is read only when a popup is next
        // created.
        mIvResId = resId;

    }


    /**
     * Posts to the decor view so the popup is built and shown on the UI thread through the view's
     * message queue.
     */
    private void showPopupWindow(Activity ac) {
        if (ac != null) {
            View decorView = ac.getWindow().getDecorView();
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    // The null check stops a second popup from stacking while one is still on
                    // screen.
                    if (mRewardPopupWindow == null) {

                        View contentView = LayoutInflater.from(ac).inflate(R.layout.popupwindow_reward, null);
                        if (mIvResId != 0) {
                            ((ImageView) contentView.findViewById(R.id.iv_video)).setImageResource(mIvResId);
                        } else {
                            ((ImageView) contentView.findViewById(R.id.iv_video)).setImageResource(R.drawable.reward_ad_price_tip);

                        }
                        mRewardPopupWindow = new PopupWindow(contentView,
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        mRewardPopupWindow.setClippingEnabled(false);//允许弹窗超出屏幕边界
                        //给popwindow添加动画
                        mRewardPopupWindow.setAnimationStyle(R.style.anim_popupWindow);

                        mRewardPopupWindow.showAtLocation(decorView, Gravity.NO_GRAVITY, 0, 0);
                        mRewardPopupWindow.setFocusable(true);
                        mRewardPopupWindow.setTouchable(false);
                        // Runs 2500 ms in total; onTick does nothing, so the timer only dismisses
                        // the popup in onFinish.
                        CountDownTimer timer = new CountDownTimer(2500, 1000) {
                            @Override
                            public void onTick(long l) {
                            }

                            @Override
                            public void onFinish() {
                                // Clearing the field after dismiss lets the next shown ad create a
                                // new popup.
                                if (mRewardPopupWindow != null) {
                                    mRewardPopupWindow.dismiss();
                                    mRewardPopupWindow = null;

                                    cancel();
                                }
                            }
                        };
                        timer.start();

                    }
                }
            });
        }
    }

    /**
     * Logs one ad_sign_error event carrying the sign, the network error code and its message.
     */
    private void onNetworkErrorCode(String sign, int code, String msg) {
        JSONArray paramArrays = new JSONArray();
        JSONObject paramObj = new JSONObject();
        try {
            paramObj.put("adn_sign", sign);
            paramObj.put("adn_code", code);
            paramObj.put("adn_msg", msg);

        } catch (Exception e) {
            Loggers.LogE("ads", " msg 215 ===== " + e.getMessage());
        }
        paramArrays.put(paramObj);
        ThinkingManager.instance().logThinkingDataEventArgs("ad_sign_error", paramArrays.toString());


    }

    /**
     * 广告展示验证上报
     *
     * @param objMap
     */
    private void showAdVerify(Map<String, String> objMap) {

        // Runs the HTTP report on a new single-thread executor, so the caller on the ad callback
        // thread is not blocked.
        Loggers.LogE("ads", " showAdVerify ===== " + objMap.toString());
        // A new executor is made on every call; shutdown after execute still lets the queued task
        // finish, and the thread then ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Callback httpCallback = new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Loggers.LogE("ads", " showAdVerify 验证失败" + e.getMessage());
                        }


                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Only a successful response with a body is parsed; a JSON code of
                            // 6000 is logged as a pass, and other codes are ignored.
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    try {
                                        String body = response.body().string();
                                        JSONObject jsonObject = new JSONObject(body);
                                        int resCode = jsonObject.getInt("code");
                                        if (resCode == 6000) {
                                            Loggers.LogE("ads", " showAdVerify 验证成功");
                                        }


                                    } catch (Exception e) {
                                        Loggers.LogE("ads", " showAdVerify异常  44===== " + e.getMessage());
                                    }


                                }

                            }
                            // Closes the response on every path through onResponse, whether or not
                            // the body was read.
                            response.close();
                        }
                    };
                    HttpAdShowManager.getSingleInstance().getApi(objMap).enqueue(httpCallback);
                } catch (Exception e) {
                    Loggers.LogE("showAdVerify异常 ===== " + e.getMessage());
                }

            }
        });
        executor.shutdown();

    }

    /**
     * 打印日志
     */
    private void log(Object msg) {
        // Every message goes through Loggers.LogE, and toString means a null msg throws.
        Loggers.LogE(msg.toString());
    }

}
