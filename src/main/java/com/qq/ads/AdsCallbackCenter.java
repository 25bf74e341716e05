package com.qq.ads;

import com.unity3d.player.UnityPlayer;

/**
 * Sends the ads code's messages to the game's ads object.
 */
public final class AdsCallbackCenter {
    private static final String GAME_OBJECT = "AdsManager";

    /** The game object's methods; each constant's name is the Unity method name. */
    public enum MethodName {
        Callback,
        TransIdCallback
    }

    private AdsCallbackCenter() {
    }

    public static void sendMessageComm(String method, String message) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message);
    }
}
