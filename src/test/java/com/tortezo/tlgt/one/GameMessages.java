package com.tortezo.tlgt.one;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** What the Unity player stand-in logged: every call it took and every message sent to the game. */
public final class GameMessages {
    private GameMessages() {
    }

    public static List<String> all() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The messages that gameObject.method received, in order. */
    public static List<String> to(String gameObject, String method) {
        String prefix = "UnitySendMessage " + gameObject + "." + method + ": ";
        List<String> messages = new ArrayList<>();
        for (String message : all()) {
            if (message.startsWith(prefix)) {
                messages.add(message.substring(prefix.length()));
            }
        }
        return messages;
    }
}
