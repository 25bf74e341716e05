package com.windmill.sdk.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.windmill.sdk.AdActivity;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the WindMill ad SDK's rewarded ad (the ad service is not rebuilt here). A load
 * fills every request; the ad is ready from then until it is shown, and plays on AdActivity,
 * rewarding when it has played to its end.
 */
public class WMRewardAd {
    private final WMRewardAdRequest mRequest;
    private WMRewardAdListener mListener;
    private boolean mReady;

    public WMRewardAd(Activity activity, WMRewardAdRequest request) {
        mRequest = request;
    }

    public void setRewardedAdListener(WMRewardAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            mReady = true;
            mListener.onVideoAdLoadSuccess(mRequest.placementId);
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void show(Activity activity, Map<String, String> options) {
        if (!mReady) {
            mListener.onVideoAdPlayError(new WindMillError(600101, "the ad is not ready"), mRequest.placementId);
            return;
        }
        mReady = false;
        AdInfo adInfo = new AdInfo(mRequest.placementId, mRequest.options, 9, "sigmob",
                "sigmob_" + mRequest.placementId, "", "1250", false);
        AdActivity.play(activity, new AdActivity.Playback() {
            @Override
            public void started() {
                mListener.onVideoAdPlayStart(adInfo);
            }

            @Override
            public void finished() {
                mListener.onVideoRewarded(adInfo, new WMRewardInfo(true, UUID.randomUUID().toString(), new HashMap<>()));
                mListener.onVideoAdPlayEnd(adInfo);
            }

            @Override
            public void clicked() {
                mListener.onVideoAdClicked(adInfo);
            }

            @Override
            public void closed() {
                mListener.onVideoAdClosed(adInfo);
            }
        });
    }
}
