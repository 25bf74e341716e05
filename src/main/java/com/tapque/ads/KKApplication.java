package com.tapque.ads;

import android.app.Application;

import com.qq.tools.ToolsUtil;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * The app's Application.
 */
public class KKApplication extends Application {

    /**
     * Starts the SDKs that wait until the user has agreed to the permission notice.
     */
    public static void initSdk() {
        CrashReport.initCrashReport(ToolsUtil.getApplication());
    }
}
