/*
 * Hosts the Unity player as the whole content view and forwards lifecycle, focus, memory,
 * configuration and input events to it, while onCreate also sets up crash reporting, the WeChat
 * API and edge-to-edge bars. Public methods with plain int and string results or no arguments
 * cover WeChat login, an install check, deep-link read-out, permission prompts and vibration. A
 * deep link captured in onNewIntent is held in mWebLinkData until getWebLinkData hands it out
 * once. Permission prompts keep their explanation dialog in agreeDialogFragment, and
 * onRequestPermissionsResult reports each result to AdsManager and dismisses that dialog.
 */
package com.tortezo.tlgt.one;

import android.app.Service;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.go.raw.Lets;
import com.qq.ads.AdsManager;
import com.qq.tools.ToolsUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;
import com.tortezo.cutecatblast.one.view.AgreeDialogFragment;
import com.tortezo.tlgt.one.wxapi.WXEntryActivity;

import java.lang.reflect.Method;
import java.util.UUID;

public class UnityPlayerActivity extends AppCompatActivity implements IUnityPlayerLifecycleEvents {
    /**
     * Request codes for the two permission prompts; onRequestPermissionsResult handles both the
     * same way and passes any other code only to the superclass.
     */
    private static final int PERMISSION_REQ_CODE_READ_PHONE_STATE = 2023;
    private static final int PERMISSION_REQ_CODE_STORAGE = 2024;
    protected UnityPlayer mUnityPlayer;
    /**
     * Main-thread handler for the delayed permission requests; onDestroy clears everything still
     * queued on it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ViewGroup mUnityRoot;
    private ProgressBar mPurchasePb;
    private String mWebLinkData;
    private String channelName = "Vivo";
    private int UnityLogOutLevel = 1;

    AgreeDialogFragment agreeDialogFragment;

    public IWXAPI wxApi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is started first, before the player or any other set-up step, using the
        // application object from ToolsUtil.
        CrashReport.initCrashReport(ToolsUtil.getApplication());

        // Created with signature checking off and kept for WechatLogin; checkWXInstall builds its
        // own instance with checking on.
        wxApi = WXAPIFactory.createWXAPI(this, WXEntryActivity.APP_ID, false);

        // Static fields on WXEntryActivity, set here before WechatLogin can send any login
        // request.
        WXEntryActivity.GameObjectName = "LoginPanel";
        WXEntryActivity.CallBackFuncName = "LoginFun";

        // The "unity" extra passes through updateUnityCommandLineArguments and is written back
        // before the player is constructed, so an override's changes are in place when the player
        // starts.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        // The player becomes the entire content view and takes focus so key events reach this
        // activity's overrides and are passed on to it.
        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        Window window = getWindow();

        // 让内容延伸到状态栏和导航栏下
        WindowCompat.setDecorFitsSystemWindows(window, false);
        // 设置状态栏和导航栏为透明
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        // 设置状态栏字体颜色（深色或浅色）
        boolean isLightBackground = true; // true: 浅色背景，false: 深色背景
        setLightStatusBars(isLightBackground);

        // 设置底部导航栏字体颜色
        boolean isLightBackgroundNav = true; // true: 浅色背景，false: 深色背景
        setLightNavigationBars(isLightBackgroundNav);

        // 隐藏导航栏
        boolean hideNavigationBars = true;
        // Hides only the navigation bar; the status bar stays, transparent with dark icons as set
        // above.
        hideNavigationBars(hideNavigationBars);


        // Failures here are only logged under the initGet tag, so the rest of start-up still
        // completes.
        try {
            Lets.go(this);
        } catch (Exception e) {
            Log.e("initGet", e.toString());
        }

    }

    /**
     * 设置状态栏浅色外观（深色字体）
     */
    public void setLightStatusBars(boolean isLightBackground) {
        Window window = getWindow();
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());
        insetsController.setAppearanceLightStatusBars(isLightBackground);
    }

    /**
     * 设置导航栏浅色外观（深色字体）
     */
    public void setLightNavigationBars(boolean isLightBackground) {
        Window window = getWindow();
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());
        insetsController.setAppearanceLightNavigationBars(isLightBackground);
    }

    /**
     * 隐藏底部导航栏
     */
    public void hideNavigationBars(boolean hideNavigationBars) {
        Window window = getWindow();
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());
        if (hideNavigationBars) {
            insetsController.hide(WindowInsetsCompat.Type.navigationBars());
        } else {
            insetsController.show(WindowInsetsCompat.Type.navigationBars());
        }
    }

    /**
     * Hook for subclasses; here it returns its argument unchanged, null included.
     */
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    /**
     * Moves the whole task to the background instead of finishing, so the activity stays alive
     * after the player unloads.
     */
    public void onUnityPlayerUnloaded() {
        moveTaskToBack(true);
    }

    public void onUnityPlayerQuitted() {
    }

    /**
     * setIntent must come first: disposeDeepLink reads getIntent(), which would otherwise still
     * return the intent that started the activity.
     */
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        mUnityPlayer.newIntent(intent);
        logE("CJY==deepLink", "onNewIntent");
        disposeDeepLink();
    }

    /**
     * The player is destroyed before super.onDestroy, and queued handler callbacks are dropped so
     * a pending one-second permission request cannot fire after the activity is gone.
     */
    protected void onDestroy() {
        mUnityPlayer.destroy();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    protected void onResume() {
        super.onResume();
        if (mPurchasePb != null && mPurchasePb.getVisibility() == View.VISIBLE) {
            mHandler.post(() -> {
                mPurchasePb.setVisibility(View.GONE);
            });
        }
        mUnityPlayer.resume();
    }

    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    /**
     * Only TRIM_MEMORY_RUNNING_CRITICAL reaches the player; other levels go to the superclass
     * alone.
     */
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }

    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    /**
     * ACTION_MULTIPLE events go straight to the player; other key events take normal dispatch,
     * which lands in onKeyDown and onKeyUp below and is injected there.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Returns 1 when WeChat is installed and 0 otherwise, using a fresh API instance with
     * signature checking on.
     */
    public int checkWXInstall() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, WXEntryActivity.APP_ID, true);
        if (!api.isWXAppInstalled()) {
            return 0;
        }
        return 1;
    }

    public void logE(String tag, Object message) {
    }

    /**
     * Stores the full URI only for a VIEW intent whose data host is home, both compared ignoring
     * case. Example: a VIEW intent whose URI host is HOME is stored whole; one whose host is shop
     * leaves any earlier stored link untouched.
     */
    public void disposeDeepLink() {
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        if (Intent.ACTION_VIEW.equalsIgnoreCase(action) && data != null) {
            logE("CJY==deepLink==uri", data.toString());
            if ("home".equalsIgnoreCase(data.getHost())) {
                mWebLinkData = data.toString();
            }
        }
    }

    /**
     * Hands the stored link out once: the value is returned and the field reset to "", so a second
     * call returns "" until another deep link arrives. A null field also gives "".
     */
    public String getWebLinkData() {
        String link = "";
        if (TextUtils.isEmpty(mWebLinkData)) {
            link = "";
        } else {
            link = mWebLinkData;
            mWebLinkData = "";
        }
        return link;
    }

    private static void sendUnityMessage(String objName, String mthName, String msg) {
        if (objName.length() == 0 || mthName.length() == 0)
            return;
        try {
            Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            Method toCall = unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            toCall.invoke(null, objName, mthName, msg);
        } catch (Exception ignored) {
        }
    }

    /**
     * Needs wxApi from onCreate. Each call makes a new random state and stores it in
     * WXEntryActivity.LoginState as well as sending it with the request.
     */
    public void WechatLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        //用于保持请求和回调的状态，授权请求后原样带回给第三方。
        //该参数可用于防止csrf攻击（跨站请求伪造攻击），建议第三方带上该参数，可设置为简单的随机数加session进行校验
        req.state = UUID.randomUUID().toString();
        WXEntryActivity.LoginState = req.state;
        wxApi.sendReq(req);
    }

    /**
     * Acts only on API 23 and above and only while READ_PHONE_STATE is not granted: it shows the
     * explanation dialog first, asks for the permission one second later, and leaves the dialog up
     * until onRequestPermissionsResult dismisses it.
     */
    public void showAgreeDialog() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return;
        }

        agreeDialogFragment = AgreeDialogFragment.newInstance("设备权限申请说明", "用于识别设备,进行信息推送和安全保障等功能使用");
        agreeDialogFragment.show(getSupportFragmentManager(), "agree");
        mHandler.postDelayed(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQ_CODE_READ_PHONE_STATE);
            }
        }, 1000);
    }

    /**
     * Asks for external-storage read and write access; it returns early only when both are
     * granted, and if either is missing it requests both after the one-second delay.
     */
    public void showLocationDialog() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Writes the same agreeDialogFragment field that showAgreeDialog uses, so the result
        // handler dismisses whichever dialog was stored last.
        agreeDialogFragment = AgreeDialogFragment.newInstance("存储权限使用说明", "用于存储游戏、风控相关数据");
        agreeDialogFragment.show(getSupportFragmentManager(), "agreeStorage");
        mHandler.postDelayed(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, PERMISSION_REQ_CODE_STORAGE);
            }
        }, 1000);

    }

    /**
     * Reports each result to AdsManager as granted unless it equals PERMISSION_DENIED; the caller
     * passes one result at a time.
     */
    private void onPermissions(int[] grantResults, String permission) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                AdsManager.instance().onPermissionIsGranted(false, permission);
            } else {
                AdsManager.instance().onPermissionIsGranted(true, permission);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissions[i] is paired with grantResults[i]. If the request is interrupted both arrays
        // can be empty, which reports nothing but still dismisses the dialog.
        if (requestCode == PERMISSION_REQ_CODE_READ_PHONE_STATE || requestCode == PERMISSION_REQ_CODE_STORAGE) {
            for (int i = 0; i < permissions.length; i++) {
                onPermissions(new int[]{grantResults[i]}, permissions[i]);
            }

            if (agreeDialogFragment != null) {
                agreeDialogFragment.dismiss();
            }
        }
    }

    /***波形震动***
     *@param context 上下文
     *@param milliseconds 震动持续时间 毫秒
     *@param amplitude 震动强度 取值 1～255 只在API 26及后面版本生效
     *          所有时间为间隔时间 震动在原地震动 注意需要清单文件添加震动权限<uses-permission android:name="android.permission.VIBRATE"/>
     */
    public static void vibratorWave(Context context, long milliseconds, int amplitude) {
        // Exactly API 21 uses the pattern {ms, ms}, a wait of ms then a vibration of ms, with -1
        // for no repeat; other levels below 26 vibrate for ms and ignore amplitude; 26 and above
        // play a waveform with a 0 ms first step, then ms at the given amplitude. Example: 50 ms
        // at 128 on API 26 vibrates at once for 50 ms, while on API 21 it waits 50 ms first.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
            long[] time = {milliseconds, milliseconds};
            int repeat = -1;
            vibrator.vibrate(time, repeat);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(milliseconds);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
            long[] time = {0, milliseconds};
            int[] amplitudes = {amplitude, amplitude};
            vibrator.vibrate(VibrationEffect.createWaveform(time, amplitudes, -1));
        }
    }

    /***单次震动***
     *@param context 上下文
     *@param milliseconds 震动持续时间 毫秒
     *@param amplitude 震动强度 取值 1～255 只在API 26及后面版本生效
     *          所有时间为间隔时间 震动在原地震动 注意需要清单文件添加震动权限<uses-permission android:name="android.permission.VIBRATE"/>
     */
    public static void vibratorOnce(Context context, long milliseconds, int amplitude) {
        Log.i("TAG", "======================");
        // Same API split as vibratorWave, but API 26 and above uses createOneShot, which throws
        // IllegalArgumentException for a non-positive duration or an amplitude outside 1 to 255
        // other than DEFAULT_AMPLITUDE.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
            long[] time = {milliseconds, milliseconds};
            int repeat = -1;
            vibrator.vibrate(time, repeat);
            Log.i("TAG", "1======================");
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(milliseconds);
            Log.i("TAG", "2======================");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, amplitude));
            Log.i("TAG", "3======================");
        }
        Log.i("TAG", "ssss======================");
    }

    /**
     * 停止震动
     */
    public static void StopVibratorWave(Context context) {
        // Ends a running vibration by starting a 1 ms one at amplitude 1, relying on a new vibrate
        // call replacing the current one.
        vibratorOnce(context, 1L, 1);
    }
}
