/*
 * Builds one JSON object per analytics event and writes it with Loggers.LogE under the tag
 * "ThinkingManager", so the event log is the only output. Task, show and click events pass through
 * logEvent, which fills the event type, page, e_type, action, status and args.
 * logThinkingDataEventArgs records only an event name and its args. A JSONException while filling
 * is logged, and the partly filled object is still written. The one shared instance keeps no
 * state, so calls may come in any order.
 */
package com.qq.analytics;

import com.qq.tools.Loggers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records the analytics events of the ads code under the names in ThinkingConstants and writes
 * each to the log under the tag "ThinkingManager".
 */
public final class ThinkingManager {
    /**
     * AdsTestSupport.events reads events back from the log by this tag, so renaming it hides every
     * event from the tests.
     */
    private static final String TAG = "ThinkingManager";
    private static final ThinkingManager INSTANCE = new ThinkingManager();

    private ThinkingManager() {
    }

    public static ThinkingManager instance() {
        return INSTANCE;
    }

    public void logTaskEventWithPage(String page, String eType, String action, boolean status, String args) {
        logEvent("task", page, eType, action, status, args);
    }

    public void logShowEventWithPage(String page, String eType, String action, String args) {
        logEvent("show", page, eType, action, null, args);
    }

    public void logClickEventWithPage(String page, String eType, String action, String args) {
        logEvent("click", page, eType, action, null, args);
    }

    /**
     * args arrives as a JSON string, such as the revenue object built by AdsManager, and is stored
     * as a string value, so readers must parse it a second time.
     */
    public void logThinkingDataEventArgs(String eventName, String args) {
        JSONObject event = new JSONObject();
        try {
            event.put(ThinkingConstants.eventName, eventName);
            event.put(ThinkingConstants.args, args);
        } catch (JSONException e) {
            Loggers.LogE(TAG, e.getMessage());
        }
        Loggers.LogE(TAG, event.toString());
    }

    /** A task event has a status; show and click events have none (null). */
    private void logEvent(String eventType, String page, String eType, String action, Boolean status, String args) {
        JSONObject event = new JSONObject();
        try {
            event.put(ThinkingConstants.eventType, eventType);
            event.put(ThinkingConstants.page, page);
            event.put(ThinkingConstants.e_type, eType);
            event.put(ThinkingConstants.action, action);
            // With Android's org.json, putting a null value removes the key, so show and click
            // events carry no status field at all.
            event.put(ThinkingConstants.status, status);
            event.put(ThinkingConstants.args, args);
        } catch (JSONException e) {
            Loggers.LogE(TAG, e.getMessage());
        }
        Loggers.LogE(TAG, event.toString());
    }
}
