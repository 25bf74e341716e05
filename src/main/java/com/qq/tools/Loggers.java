package com.qq.tools;

import android.util.Log;

/**
 * The ads code's log, written to Android's log at error level.
 */
public final class Loggers {
    private static final String TAG = "Loggers";

    private Loggers() {
    }

    public static void LogE(String msg) {
        LogE(TAG, msg);
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, msg);
    }
}
