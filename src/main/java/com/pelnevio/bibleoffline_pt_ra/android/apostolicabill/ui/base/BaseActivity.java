/*
 * Gives subclasses message helpers that exist only between onCreate and onDestroy. logInfo passes
 * a message to the logger's long form and logError to its short form.
 */
package com.pelnevio.bibleoffline_pt_ra.android.apostolicabill.ui.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelnevio.bibleoffline_pt_ra.android.apostolicabill.ui.feedback.ActivityWrapper;
import com.pelnevio.bibleoffline_pt_ra.android.apostolicabill.ui.feedback.ToastHelper;

public abstract class BaseActivity extends AppCompatActivity {

    private ActivityWrapper activityWrapper;
    private ToastHelper logger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activityWrapper = new ActivityWrapper(this);
		logger = new ToastHelper(this);
	}
	
	protected void logInfo(String message) {
		logger.showLong(message);
	}
	
	protected void logError(String message) {
		logger.showShort(message);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this point, logInfo and logError would throw NullPointerException because logger
		// is null.
		activityWrapper = null;
		logger = null;
	}
}
