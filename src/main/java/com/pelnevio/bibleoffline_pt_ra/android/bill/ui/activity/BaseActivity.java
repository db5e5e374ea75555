/*
 * Gives activities a shared base that builds an activity feedback wrapper and a toast helper in
 * onCreate and drops both in onDestroy, so subclasses get helpers bound to this activity for its
 * lifetime.
 */
package com.pelnevio.bibleoffline_pt_ra.android.bill.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.pelnevio.bibleoffline_pt_ra.android.apostolicabill.ui.feedback.ActivityWrapper;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.toast.ToastHelper;

public abstract class BaseActivity extends Activity {
	private ActivityWrapper activityHelper;
	private ToastHelper toastHelper;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityHelper = new ActivityWrapper(this);
		toastHelper = new ToastHelper(this);
	}

	protected ActivityWrapper getActivityHelper() {
		return activityHelper;
	}

	/**
	 * Valid only between onCreate and onDestroy, because outside that window the toast helper is
	 * null and this call throws NullPointerException.
	 */
	protected void showLong(final String message) {
		toastHelper.showLong(message);
	}

	protected void showShort(final String message) {
		toastHelper.showShort(message);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the helpers, which hold this activity as their context; any show call after
		// this point fails.
		activityHelper = null;
		toastHelper = null;
	}
}
