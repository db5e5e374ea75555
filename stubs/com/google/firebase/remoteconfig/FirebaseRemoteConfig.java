// Stand-in for Firebase Remote Config: com.google.firebase.remoteconfig.FirebaseRemoteConfig. No
// config service is reachable, so the values are the in-app defaults: getString/getBoolean/getLong
// answer the default set with setDefaults, or "" / false / 0 for a key without one.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {

    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public synchronized void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> e : defaults.entrySet()) {
            Object v = e.getValue();
            if (v != null) this.defaults.put(e.getKey(), v instanceof byte[] ? new String((byte[]) v) : v.toString());
        }
    }

    /** Defaults from an XML resource: a defaultsMap of entry elements, each with a key and a value. */
    public synchronized void setDefaults(int resourceId) {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        if (context == null) throw new IllegalStateException("No application context to read the defaults from");
        Map<String, Object> read = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) read.put(key, value == null ? "" : value);
                    if ("entry".equals(parser.getName())) key = value = null;
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not read the Remote Config defaults resource", e);
        } finally {
            parser.close();
        }
        setDefaults(read);
    }

    public synchronized String getString(String key) {
        String v = defaults.get(key);
        return v == null ? "" : v;
    }

    public boolean getBoolean(String key) {
        return TRUE.matcher(getString(key)).matches();
    }

    /**
     * Only getString, getBoolean and getLong read values in this stub. The real
     * FirebaseRemoteConfig also has getDouble and getValue, and fetch and activate calls.
     */
    public long getLong(String key) {
        String v = getString(key).trim();
        if (v.isEmpty()) return 0;
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("[Value: " + v + "] cannot be converted to a long.");
        }
    }
}
