package com.go.raw;

import android.app.Activity;

/**
 * Stand-in for an outside library that the game screen starts; nothing in the project shows what
 * it does, so this one does nothing.
 */
public final class Lets {
    private Lets() {
    }

    public static void go(Activity activity) {
    }
}
