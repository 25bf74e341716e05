package com.windmill.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the WindMill ad SDK's full-screen ad screen (the ad service is not rebuilt here).
 * The shown ad starts when the screen is created and plays for PLAY_MILLIS; a tap on it is a
 * click, and closing it (back, or finish) closes the ad.
 */
public class AdActivity extends Activity {
    public static final long PLAY_MILLIS = 3000;

    /** The steps of a shown ad that its screen reports. */
    public interface Playback {
        void started();

        void finished();

        void clicked();

        void closed();
    }

    private static Playback sNextPlayback;
    private Playback mPlayback;
    private TextView mAdView;
    private final Runnable mFinish = () -> mPlayback.finished();

    /** Opens the ad screen over the given activity and plays the ad on it. */
    public static void play(Activity from, Playback playback) {
        sNextPlayback = playback;
        from.startActivity(new Intent(from, AdActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlayback = sNextPlayback;
        sNextPlayback = null;
        mAdView = new TextView(this);
        mAdView.setText("AD");
        mAdView.setTextColor(Color.WHITE);
        mAdView.setBackgroundColor(Color.DKGRAY);
        mAdView.setGravity(Gravity.CENTER);
        mAdView.setOnClickListener(v -> mPlayback.clicked());
        setContentView(mAdView);
        mPlayback.started();
        mAdView.postDelayed(mFinish, PLAY_MILLIS);
    }

    @Override
    public void finish() {
        if (!isFinishing()) {
            mAdView.removeCallbacks(mFinish);
            mPlayback.closed();
        }
        super.finish();
    }
}
