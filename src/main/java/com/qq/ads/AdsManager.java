package com.qq.ads;

import com.qq.analytics.ThinkingConstants;
import com.qq.analytics.ThinkingManager;
import com.qq.tools.Loggers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the ads code and the game screen share: ad state changes, permission results and revenue
 * reports.
 */
public final class AdsManager {

    /** Told of every ad state, such as REWARD_LOADED, with its message. */
    public interface AdsStateChangeListener {
        void onAdsStateChange(String state, String message);
    }

    private static final AdsManager INSTANCE = new AdsManager();

    private AdsManager() {
    }

    public static AdsManager instance() {
        return INSTANCE;
    }

    /**
     * Hands a permission result on to the game, as PERMISSION_GRANTED:&lt;permission&gt; or
     * PERMISSION_DENIED:&lt;permission&gt;.
     */
    public void onPermissionIsGranted(boolean granted, String permission) {
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(),
                (granted ? "PERMISSION_GRANTED:" : "PERMISSION_DENIED:") + permission);
    }

    /**
     * Reports the revenue of an ad that started playing, as the show event of its ad type.
     */
    public void ThinkingTaskEvent(String networkName, String networkSlotId, String adUnitId, String adType,
                                  String sdkName, double revenue, String scenes, String token,
                                  double ecpm, double rawEcpm, String extra) {
        JSONObject args = new JSONObject();
        try {
            args.put("network_name", networkName);
            args.put("network_slot_id", networkSlotId);
            args.put("ad_unit_id", adUnitId);
            args.put("ad_type", adType);
            args.put("sdk_name", sdkName);
            args.put("revenue", revenue);
            args.put("scenes", scenes);
            args.put("token", token);
            args.put("ecpm", ecpm);
            args.put("raw_ecpm", rawEcpm);
            args.put("extra", extra);
        } catch (JSONException e) {
            Loggers.LogE("ads", "ThinkingTaskEvent " + e.getMessage());
        }
        String eventName = "inter".equals(adType)
                ? ThinkingConstants.Ads.INTER_SHOW_COUNT : ThinkingConstants.Ads.REWARD_SHOW_COUNT;
        ThinkingManager.instance().logThinkingDataEventArgs(eventName, args.toString());
    }
}
