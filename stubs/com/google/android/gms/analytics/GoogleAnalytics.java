// Stand-in for Google Analytics: com.google.android.gms.analytics.GoogleAnalytics. Makes the Trackers; no
// hit leaves the device (see Tracker).
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (context == null) throw new NullPointerException("context must not be null");
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
