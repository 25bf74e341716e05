/*
 * In this stub a load always succeeds on the next main-looper turn and never calls
 * onInterstitialAdLoadError; the public SDK loads over the network and can report a load failure.
 */
package com.windmill.sdk.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.windmill.sdk.AdActivity;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

import java.util.Map;

/**
 * Stand-in for the WindMill ad SDK's interstitial ad (the ad service is not rebuilt here). A load
 * fills every request; the ad is ready from then until it is shown, and plays on AdActivity.
 */
public class WMInterstitialAd {
    private final WMInterstitialAdRequest mRequest;
    private WMInterstitialAdListener mListener;
    private boolean mReady;

    public WMInterstitialAd(Activity activity, WMInterstitialAdRequest request) {
        mRequest = request;
    }

    public void setInterstitialAdListener(WMInterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            mReady = true;
            mListener.onInterstitialAdLoadSuccess(mRequest.placementId);
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void show(Activity activity, Map<String, String> options) {
        if (!mReady) {
            mListener.onInterstitialAdPlayError(new WindMillError(600101, "the ad is not ready"), mRequest.placementId);
            return;
        }
        mReady = false;
        AdInfo adInfo = new AdInfo(mRequest.placementId, mRequest.options, 16, "gdt",
                "gdt_" + mRequest.placementId, "", "800", true);
        AdActivity.play(activity, new AdActivity.Playback() {
            @Override
            public void started() {
                mListener.onInterstitialAdPlayStart(adInfo);
            }

            @Override
            public void finished() {
                mListener.onInterstitialAdPlayEnd(adInfo);
            }

            @Override
            public void clicked() {
                mListener.onInterstitialAdClicked(adInfo);
            }

            @Override
            public void closed() {
                mListener.onInterstitialAdClosed(adInfo);
            }
        });
    }
}
