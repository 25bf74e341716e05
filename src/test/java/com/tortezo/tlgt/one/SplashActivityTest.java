/*
 * Checks the splash screen's launcher paths under Robolectric. On a first launch the permission
 * notice popup shows and nothing starts; Allow then starts UnityPlayerActivity and Reject only
 * finishes. A stored flag skips the notice, and a launch into a task that is already running
 * finishes at once. Each test builds the splash through launch, which sets the task-root flag
 * before the lifecycle runs, then reads the popup and the next started screen through popup and
 * nextScreen.
 */
package com.tortezo.tlgt.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Starts the splash as a phone's launcher does. */
    static ActivityController<SplashActivity> launch(boolean taskRoot) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent);
        // The flag is set on the shadow before setup so that the splash already sees it while its
        // lifecycle runs; false imitates a launcher tap on a task that is already running.
        shadowOf(controller.get()).setIsTaskRoot(taskRoot);
        controller.setup();
        // setup only runs the lifecycle; idling the main looper runs whatever the splash posted
        // meanwhile, so the popup and any started screen are in place before a test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static PopupWindow popup(SplashActivity splash) {
        return shadowOf(splash.getApplication()).getLatestPopupWindow();
    }

    private static String nextScreen(SplashActivity splash) {
        // getNextStartedActivity removes the intent it returns, so a second call for the same
        // start gives null.
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsThePermissionNoticeAndAllowOpensTheGame() {
        SplashActivity splash = launch(true).get();
        PopupWindow popup = popup(splash);
        assertTrue(popup.isShowing());
        assertNull(nextScreen(splash));

        popup.getContentView().findViewById(R.id.btn_permission_allow).performClick();

        assertFalse(popup.isShowing());
        assertEquals(UnityPlayerActivity.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());
        assertTrue(SplashActivity.getShowPermission(splash));
    }

    @Test
    public void rejectClosesTheNoticeAndTheSplash() {
        SplashActivity splash = launch(true).get();
        PopupWindow popup = popup(splash);

        popup.getContentView().findViewById(R.id.btn_permission_reject).performClick();

        assertFalse(popup.isShowing());
        assertNull(nextScreen(splash));
        assertTrue(splash.isFinishing());
        assertFalse(SplashActivity.getShowPermission(splash));
    }

    @Test
    public void laterLaunchGoesStraightToTheGame() {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the flag is stored before the splash reads it; with it
        // set, the test expects no popup and a direct start of the game.
        app.getSharedPreferences("permission_access", Context.MODE_PRIVATE)
                .edit().putBoolean("pop_permission_showed", true).commit();

        SplashActivity splash = launch(true).get();

        assertNull(popup(splash));
        assertEquals(UnityPlayerActivity.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launcherStartWhileTheTaskRunsJustFinishes() {
        SplashActivity splash = launch(false).get();

        assertNull(popup(splash));
        assertNull(nextScreen(splash));
        assertTrue(splash.isFinishing());
    }
}
