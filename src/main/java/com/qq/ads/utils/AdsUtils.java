package com.qq.ads.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data from the manifest.
 */
public final class AdsUtils {
    private AdsUtils() {
    }

    /** The value under key as text, or "" where there is none. */
    public static String readValueFromManifestString(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "";
    }

    /** The value under key as a number, or 0 where there is none. */
    public static float readValueFromManifestFloat(Context context, String key) {
        try {
            return Float.parseFloat(readValueFromManifestString(context, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** True only where the value under key is true. */
    public static boolean readValueFromManifestBoolean(Context context, String key) {
        return Boolean.parseBoolean(readValueFromManifestString(context, key));
    }
}
