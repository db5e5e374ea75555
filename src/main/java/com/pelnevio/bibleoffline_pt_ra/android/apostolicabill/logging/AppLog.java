/*
 * Sends debug messages to Android's Log.d under one fixed tag.
 */
package com.pelnevio.bibleoffline_pt_ra.android.apostolicabill.logging;

import android.util.Log;

public class AppLog {
	public static void debug(String message){
			Log.d("SIAPv5_Apostolica", message);
		}
	}
