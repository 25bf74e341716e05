/*
 * Launch screen that decides whether to show a permission-consent popup before moving on to
 * UnityPlayerActivity. onCreate first drops a duplicate launcher instance. On API 23 and above it
 * then skips the popup if either of two stored flags is set: the one in the permission_access
 * preferences, written on every pass through startMain, or show_permission in USER_PROPERTY_FILE,
 * written when the user taps allow. Allowing stores the flag and enters the game; rejecting only
 * dismisses the popup and finishes, so the popup returns on the next launch.
 */
package com.tortezo.tlgt.one;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.tapque.ads.KKApplication;
import com.tortezo.tlgt.one.view.PermissionAccessPop;

import java.io.File;

public class SplashActivity extends AppCompatActivity {
    /**
     * Flag kept in the permission_access preference file; startMain sets it on every path into the
     * game, so once any launch reaches the game, later launches skip the popup.
     */
    private static final String KEY_FOR_POP_PERMISSION_SHOWED = "pop_permission_showed";
    /**
     * Key for the user's allow choice, stored in USER_PROPERTY_FILE rather than permission_access;
     * public so other code can read it through getShowPermission.
     */
    public static final String SHOW_PERMISSION = "show_permission";

    private PermissionAccessPop mPermissionAccessPop;

    /**
     * Layout root, used only as the queue on which showing the popup is posted.
     */
    View root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so that a duplicate launcher instance is finished at once and
        // the return skips all setup below.
        if (checkoutActivityError()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_splash);
        root = findViewById(R.id.unity_root);

        // Below API 23 the popup is never offered and the game starts at once.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkPopShow()) {
                startMain();
            } else if (getShowPermission(this)) {
                startMain();
            } else {
                showPermissionPop(null);
            }
        } else {
            startMain();
        }

        // Still runs when startMain was already called above, since finish() only schedules the
        // activity's destruction.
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

    private boolean checkPopShow() {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("permission_access", Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_FOR_POP_PERMISSION_SHOWED, false);
    }

    private void recordPopShowState() {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("permission_access", Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_FOR_POP_PERMISSION_SHOWED, true).apply();
    }

    /**
     * 检查是否不需要显示权限灰色弹窗
     */
    private boolean checkNotShowPermissionPop() {
        String channelName = getAppChannelName(this);
        return channelName.equals("");
    }

    /**
     * 延迟初始化SDK
     */
    private void initDelaySdk() {
        KKApplication.initSdk();
    }

    /**
     * 显示授权弹窗
     */
    private void showPermissionPop(PermissionAccessPop.PermissionConfig config) {
        // Called from onCreate with a null config; the listener below is the only thing that moves
        // the flow on while the popup is up.
        mPermissionAccessPop = new PermissionAccessPop(this, config);
        mPermissionAccessPop.setClickListener(new PermissionAccessPop.IPermissionAccessListener() {
            @Override
            public void onClickAllow() {
                // Stores the choice before startMain, which also writes the permission_access
                // flag, so both checks in onCreate pass next time.
                setShowPermission(SplashActivity.this, true);
                startMain();
            }

            @Override
            public void onClickReject() {
                // Reject writes no flag, so the next launch shows the popup again.
                if (mPermissionAccessPop != null) {
                    mPermissionAccessPop.dismiss();
                }
                finish();
            }
        });
        // Deferred with root.post so the popup is shown from the view's message queue after the
        // layout set in onCreate is attached, not during onCreate itself.
        root.post(() -> mPermissionAccessPop.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0));
    }

    /**
     * Single exit into the game: dismisses the popup if one exists, records that the popup step is
     * done, starts UnityPlayerActivity and finishes; overridePendingTransition comes right after
     * finish so the fade-in enter animation, with no exit animation, applies to this switch.
     */
    private void startMain() {
        if (mPermissionAccessPop != null) {
            mPermissionAccessPop.dismiss();
        }
        recordPopShowState();
        startActivity(new Intent(this, UnityPlayerActivity.class));
        finish();
        overridePendingTransition(R.anim.alpha_in, 0);
    }

    /**
     * 判断app是否已保存版本信息
     *
     */
    private boolean checkIsOldVersion() {
        String path = getFilesDir().getAbsolutePath() + File.separator + "AdjustAttribution";
        File file = new File(path);
        return file.exists();
    }

    public void logE(String tag, Object message) {
    }

    private void startSettingPage() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Uses the application context so any Context can be passed, including from static callers;
     * this file is separate from permission_access.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("USER_PROPERTY_FILE", MODE_PRIVATE);
    }

    public static boolean getShowPermission(Context context) {
        return getSharedPreferences(context).getBoolean(SHOW_PERMISSION, false);
    }

    public static void setShowPermission(Context context, boolean showPermission) {
        getSharedPreferences(context).edit().putBoolean(SHOW_PERMISSION, showPermission).apply();
    }

    /**
     * Returns "" for a null context, for a missing meta-data bundle and when the package lookup
     * throws, since the exception is swallowed. If the bundle exists but has no CHANNEL_NAME
     * entry, Bundle.getString yields null, so callers can get null as well as "".
     */
    public static String getAppChannelName(Context context) {
        if (context == null) {
            return "";
        } else {
            try {
                PackageManager packageManager = context.getApplicationContext().getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo applicationInfo =
                            packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

                    if (applicationInfo.metaData != null) {
                        return applicationInfo.metaData.getString("CHANNEL_NAME");
                    }
                }
            } catch (Exception ignored) {
            }

            return "";
        }
    }

    /**
     * True only when this instance is not its task's root and its intent carries both ACTION_MAIN
     * and CATEGORY_LAUNCHER. Example: the task already holds the game screen and the launcher
     * delivers a new splash on top; onCreate finishes it so the existing screen shows. A splash at
     * its task's root, or started by any other intent, gives false.
     */
    private boolean checkoutActivityError() {
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                        Intent.ACTION_MAIN.equals(action)) {
                    return true;
                }
            }
        }
        return false;
    }
}
