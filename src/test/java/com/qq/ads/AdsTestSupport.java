package com.qq.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** What the ads tests share: the app's manifest meta-data and the analytics events logged. */
public final class AdsTestSupport {
    private AdsTestSupport() {
    }

    /** Sets the manifest meta-data under key; null removes it. */
    public static void setMetaData(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        if (value == null) {
            metaData.remove(key);
        } else {
            metaData.putString(key, value);
        }
    }

    /** The analytics events logged so far whose action (or event name) is the given one. */
    public static List<JSONObject> events(String action) throws JSONException {
        List<JSONObject> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ThinkingManager")) {
            JSONObject event = new JSONObject(item.msg);
            if (action.equals(event.optString("action")) || action.equals(event.optString("event_name"))) {
                events.add(event);
            }
        }
        return events;
    }

    /** The codes of the failed "ready" events logged so far. */
    public static List<Integer> notReadyCodes() throws JSONException {
        List<Integer> codes = new ArrayList<>();
        for (JSONObject event : events("ready")) {
            if (!event.getBoolean("status")) {
                codes.add(new JSONArray(event.getString("args")).getJSONObject(0).getInt("code"));
            }
        }
        return codes;
    }
}
