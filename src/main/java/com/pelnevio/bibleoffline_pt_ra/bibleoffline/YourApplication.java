package com.pelnevio.bibleoffline_pt_ra.bibleoffline;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.HashMap;

/**
 * The app's Application. Hands out the analytics trackers that the screens send their screen
 * views to: one per TrackerName, made on first use and kept for the life of the process.
 */
public class YourApplication extends Application {

    /**
     * The trackers the screens ask for. APP_TRACKER is the app's own tracker.
     */
    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    public synchronized Tracker getTracker(TrackerName trackerId) {
        Tracker tracker = trackers.get(trackerId);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
            trackers.put(trackerId, tracker);
        }
        return tracker;
    }
}
