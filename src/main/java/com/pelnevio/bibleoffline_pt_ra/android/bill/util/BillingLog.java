/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.pelnevio.bibleoffline_pt_ra.android.bill.util;

import android.util.Log;

public class BillingLog {

    public static void logDebug(String message) {
        Log.d("SIAPv3", message);
    }
}
