// Stand-in for Firebase Cloud Messaging: com.google.firebase.messaging.RemoteMessage. It is built, as in
// the real SDK, from the extras of the delivered message: "from", the data pairs, and the notification
// fields "gcm.notification.title", ".body", ".title_loc_key", ".body_loc_key" and ".body_loc_args"
// (a JSON array of strings). A test or host runner builds one with new RemoteMessage(bundle).
package com.google.firebase.messaging;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private static final String N = "gcm.notification.";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    /** The data pairs: every string extra except the sender and the "google."/"gcm." fields. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")
                    && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, (String) value);
            }
        }
        return Collections.unmodifiableMap(data);
    }

    /** The notification part, or null if the message has none. */
    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith(N)) return new Notification(bundle);
        }
        return null;
    }

    public static class Notification {
        private final String title, body, titleLocKey, bodyLocKey;
        private final String[] bodyLocArgs;

        Notification(Bundle b) {
            title = b.getString(N + "title");
            body = b.getString(N + "body");
            titleLocKey = b.getString(N + "title_loc_key");
            bodyLocKey = b.getString(N + "body_loc_key");
            bodyLocArgs = strings(b.getString(N + "body_loc_args"));
        }

        private static String[] strings(String json) {
            if (json == null) return null;
            try {
                JSONArray array = new JSONArray(json);
                String[] out = new String[array.length()];
                for (int i = 0; i < out.length; i++) out[i] = array.optString(i);
                return out;
            } catch (JSONException e) {
                return null;
            }
        }

        public String getTitle() {
            return title;
        }

        public String getTitleLocalizationKey() {
            return titleLocKey;
        }

        public String getBody() {
            return body;
        }

        public String getBodyLocalizationKey() {
            return bodyLocKey;
        }

        public String[] getBodyLocalizationArgs() {
            return bodyLocArgs == null ? null : bodyLocArgs.clone();
        }
    }
}
