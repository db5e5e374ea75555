/*
 * Keeps the Activity it is given at construction in a final field and has no other behavior.
 */
package com.pelnevio.bibleoffline_pt_ra.android.apostolicabill.ui.feedback;

import android.app.Activity;

public class ActivityWrapper {
    private final Activity activity;

    public ActivityWrapper(Activity activity) {
        this.activity = activity;
    }
}
