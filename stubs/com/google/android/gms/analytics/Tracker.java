// Stand-in for Google Analytics: com.google.android.gms.analytics.Tracker. There is no analytics
// service: send() merges the tracker's fields (tracking id "&tid", screen name "&cd") into the hit and
// writes it to the log (tag "GAv4"), where the real tracker would queue it for dispatch.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker(String trackingId) {
        if (trackingId != null) fields.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        if (key == null) throw new NullPointerException("Key should be non-null");
        if (value == null) fields.remove(key);
        else fields.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        if (params != null) hit.putAll(params);
        if (!hit.containsKey("&t")) {
            Log.w("GAv4", "Missing hit type (&t) parameter.");
            return;
        }
        Log.v("GAv4", "Hit: " + hit);
    }
}
