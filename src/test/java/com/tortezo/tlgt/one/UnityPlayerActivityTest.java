/*
 * Drives UnityPlayerActivity under Robolectric and checks what reaches the game and the system:
 * lifecycle and input forwarding to the Unity player, deep-link data, WeChat login round trips,
 * the permission explanation dialogs with their results, and vibration. Messages to the game are
 * read back through GameMessages, either as the whole ordered call list or filtered by game object
 * and method, and are compared as exact strings. Each test starts its own activity through
 * startGame. Work that the activity posts or delays runs only when a test advances the main
 * looper.
 */
package com.tortezo.tlgt.one;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tortezo.cutecatblast.one.view.AgreeDialogFragment;
import com.tortezo.tlgt.one.wxapi.WXEntryActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    private static ActivityController<UnityPlayerActivity> startGame() {
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    @Test
    public void gameScreenRunsTheUnityPlayerAndHandsItsEventsOn() {
        ActivityController<UnityPlayerActivity> controller = startGame();
        UnityPlayerActivity game = controller.get();
        ViewGroup content = game.findViewById(android.R.id.content);
        assertSame(game.mUnityPlayer, content.getChildAt(0));
        assertNotNull(game.wxApi);

        controller.windowFocusChanged(true);
        game.onConfigurationChanged(new Configuration());
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // 15 is ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL; the expected list shows this
        // level reaching the player as lowMemory.
        game.onTrimMemory(15);
        controller.pause().stop().destroy();

        List<String> calls = GameMessages.all();
        String[] expected = {"resume", "windowFocusChanged true", "configurationChanged", "injectEvent KeyEvent",
                "injectEvent MotionEvent", "lowMemory", "pause", "destroy"};
        // Checks that the expected calls appear in this order, with other calls allowed between
        // them. For example, with calls resume, newIntent, windowFocusChanged true, at becomes 1
        // on resume, stays 1 on newIntent and becomes 2 on windowFocusChanged.
        int at = 0;
        for (String call : calls) {
            // startsWith is used because logged calls carry their arguments, such as the
            // configuration or the event's text after configurationChanged and injectEvent.
            if (at < expected.length && call.startsWith(expected[at])) {
                at++;
            }
        }
        assertEquals(calls.toString(), expected.length, at);
    }

    @Test
    public void deepLinkToHomeIsKeptForTheGameOnce() {
        ActivityController<UnityPlayerActivity> controller = startGame();
        UnityPlayerActivity game = controller.get();

        // newIntent imitates a link that arrives at the running game instance rather than at a new
        // one.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tlgtone://home?level=3")));
        assertEquals("tlgtone://home?level=3", game.getWebLinkData());
        // A home link is handed out once: the first read returns it and the next read returns the
        // empty string.
        assertEquals("", game.getWebLinkData());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tlgtone://shop?item=1")));
        // A shop link is not stored, so the read stays empty.
        assertEquals("", game.getWebLinkData());

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tlgtone://home")).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = game.getPackageManager().resolveActivity(link, 0);
        assertEquals(UnityPlayerActivity.class.getName(), target.activityInfo.name);
        // singleTask makes a tapped link reach the existing game through onNewIntent, which is the
        // path the newIntent calls above imitate.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, target.activityInfo.launchMode);
    }

    @Test
    public void wechatLoginAsksWeChatAndPassesItsAnswerToTheGame() {
        UnityPlayerActivity game = startGame().get();
        assertEquals(0, game.checkWXInstall());

        game.WechatLogin();
        // Reading the first login's intent removes it, so the next read gets the second login; its
        // state is kept to send back as a stale answer.
        String earlierState = shadowOf(game.getApplication()).getNextStartedActivity().getStringExtra("_wxapi_sendauth_req_state");
        game.WechatLogin();
        Intent toWeChat = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", toWeChat.getStringExtra("_wxapi_sendauth_req_scope"));
        String state = toWeChat.getStringExtra("_wxapi_sendauth_req_state");
        // Each login sends WeChat a new state value.
        assertNotEquals(earlierState, state);

        int[] errCodes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_AUTH_DENIED,
                BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM};
        // The first answer carries the latest state and the second carries the older one; the
        // three error answers carry no state.
        String[] states = {state, earlierState, null, null, null};
        for (int i = 0; i < errCodes.length; i++) {
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = errCodes[i];
            resp.code = "c0de";
            resp.state = states[i];
            entry.onResp(resp);
            assertTrue(entry.isFinishing());
        }
        // A success reaches LoginPanel.LoginFun with the code after a semicolon, and each failure
        // uses a comma with a reason. The old state gives ERR_STATE_MISMATCH, and ERR_COMM shows
        // as ERR_CODE_-1.
        assertEquals(Arrays.asList("0;c0de", "0,ERR_STATE_MISMATCH", "0,ERR_AUTH_DENIED", "0,ERR_USER_CANCEL",
                "0,ERR_CODE_-1"), GameMessages.to("LoginPanel", "LoginFun"));
    }

    /** Answers the last permission request as Android's prompt does. */
    private static void answer(UnityPlayerActivity game, int... results) {
        // The permission request appears as a start-for-result intent. Its names are copied back
        // unchanged, so results must follow the same order: two names take two results, such as
        // granted then denied.
        Intent prompt = shadowOf(game).getNextStartedActivityForResult().intent;
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        Intent answer = new Intent().putExtra(names, prompt.getStringArrayExtra(names))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Delivering the result makes the activity dispatch it as a permission result.
        shadowOf(game).receiveResult(prompt, Activity.RESULT_OK, answer);
    }

    @Test
    public void permissionPromptsExplainAskAndReportEachResult() {
        UnityPlayerActivity game = startGame().get();
        ShadowActivity shadow = shadowOf(game);

        game.showAgreeDialog();
        // Idling runs the fragment transaction that shows the dialog. The permission itself is not
        // requested yet.
        shadowOf(Looper.getMainLooper()).idle();
        AgreeDialogFragment phone = (AgreeDialogFragment) game.getSupportFragmentManager().findFragmentByTag("agree");
        assertTrue(phone.getDialog().isShowing());
        TextView title = phone.getDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("设备权限申请说明", title.getText().toString());
        assertNull(shadow.getLastRequestedPermission());
        // The system request follows the dialog after a delay of one second or less.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(2023, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        // The dialog stays open while the system prompt is open and closes only after the answer.
        assertNotNull(game.getSupportFragmentManager().findFragmentByTag("agree"));
        answer(game, PackageManager.PERMISSION_GRANTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(game.getSupportFragmentManager().findFragmentByTag("agree"));

        game.showLocationDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The dialog tagged agreeStorage asks for two permissions under request code 2024.
        assertNotNull(game.getSupportFragmentManager().findFragmentByTag("agreeStorage"));
        request = shadow.getLastRequestedPermission();
        assertEquals(2024, request.requestCode);
        // The results go to read and then write external storage, in the order of the requested
        // names.
        answer(game, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(game.getSupportFragmentManager().findFragmentByTag("agreeStorage"));

        // Each answered permission sends AdsManager.Callback one message, its result name and the
        // permission, in answer order across both prompts.
        assertEquals(Arrays.asList(
                "PERMISSION_GRANTED:" + Manifest.permission.READ_PHONE_STATE,
                "PERMISSION_GRANTED:" + Manifest.permission.READ_EXTERNAL_STORAGE,
                "PERMISSION_DENIED:" + Manifest.permission.WRITE_EXTERNAL_STORAGE),
                GameMessages.to("AdsManager", "Callback"));
    }

    @Test
    public void grantedPermissionIsNotAskedAgain() {
        UnityPlayerActivity game = startGame().get();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        game.showAgreeDialog();
        // Two seconds is past the request delay, so any dialog or request would already exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertNull(game.getSupportFragmentManager().findFragmentByTag("agree"));
        assertNull(shadowOf(game).getLastRequestedPermission());
    }

    @Test
    public void vibrationDrivesTheDeviceVibrator() {
        Context context = startGame().get();
        ShadowVibrator vibrator = shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));

        // The vibration lasts the first number, 120 ms; the third argument is not checked here.
        UnityPlayerActivity.vibratorOnce(context, 120, 200);
        assertTrue(vibrator.isVibrating());
        assertEquals(120, vibrator.getMilliseconds());

        UnityPlayerActivity.vibratorWave(context, 300, 100);
        // Pattern {0, 300} means no wait and then 300 ms of vibration; repeat -1 plays it once.
        assertArrayEquals(new long[]{0, 300}, vibrator.getPattern());
        assertEquals(-1, vibrator.getRepeat());

        UnityPlayerActivity.StopVibratorWave(context);
        // The stop is recorded as a 1 ms vibration.
        assertEquals(1, vibrator.getMilliseconds());
    }
}
