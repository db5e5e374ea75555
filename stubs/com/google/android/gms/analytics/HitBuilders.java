// Stand-in for Google Analytics (play-services-analytics): com.google.android.gms.analytics.HitBuilders.
// Builds the parameter map of a hit, with the Measurement Protocol keys ("&t" = hit type).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        private final Map<String, String> params = new HashMap<String, String>();

        public ScreenViewBuilder() {
            params.put("&t", "screenview");
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }
}
