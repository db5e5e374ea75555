/*
 * Wraps Toast.makeText so callers show a message in one call, long or short, using the context
 * given at construction.
 */
package com.pelnevio.bibleoffline_pt_ra.android.bill.ui.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
	private final Context context;

	public ToastHelper(final Context context) {
		this.context = context;
	}

	public void showLong(final String message) {
		makeToast(message, Toast.LENGTH_LONG).show();
	}

	public void showShort(final String message) {
		makeToast(message, Toast.LENGTH_SHORT).show();
	}

	private Toast makeToast(final String message, final int duration) {
		return Toast.makeText(context, message, duration);
	}
}
