package com.tortezo.tlgt.one;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: starts the app from its launcher activity as a phone's launcher does, taps 同意 on
 * the permission notice, and prints each screen it reaches (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherRun {

    private static void print(Activity screen) {
        PopupWindow popup = shadowOf(screen.getApplication()).getLatestPopupWindow();
        ViewGroup content = screen.findViewById(android.R.id.content);
        System.out.println("Screen reached: " + screen.getClass().getSimpleName()
                + ", showing " + content.getChildAt(0).getClass().getSimpleName()
                + (popup != null && popup.isShowing() ? " under the permission notice" : ""));
    }

    /** Builds the activity that the intent names and takes it to the resumed state. */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        print(splash);
        shadowOf(splash.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_permission_allow).performClick();
        print(start(shadowOf(splash).getNextStartedActivity()));
    }
}
