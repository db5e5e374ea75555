/*
 * Sends each message to the debug log under the single tag "SIAPv4".
 */
package com.pelnevio.bibleoffline_pt_ra.android.nivbill.util;

import android.util.Log;

public class Logger2 {

	public static void log(String message) {
		Log.d("SIAPv4", message);
	}
	
}
