package com.qq.tools;

import android.app.Application;

public final class ToolsUtil {
    private ToolsUtil() {
    }

    /**
     * The running Application, as the framework's ActivityThread holds it; null if that can't be
     * read.
     */
    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            Loggers.LogE("ToolsUtil", "no application: " + e);
            return null;
        }
    }
}
