/*
 * Base activity that builds a feedback wrapper and a toast helper around itself in onCreate and
 * releases both in onDestroy. Subclasses call showMessage to show a long toast, but only between
 * those two callbacks.
 */
package com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.base;

import android.app.Activity;
import android.os.Bundle;

import com.pelnevio.bibleoffline_pt_ra.android.apostolicabill.ui.feedback.ActivityWrapper;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.toast.ToastHelper;

/**
 * Base class for activities that require billing.
 */
public abstract class BaseBillingActivity extends Activity {

	private ActivityWrapper msgHelper;
	private ToastHelper helper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.msgHelper = new ActivityWrapper(this);
        this.helper    = new ToastHelper(this);
    }
	
	/**
	 * helper is null before onCreate and after onDestroy, so a call outside that window throws.
	 */
	protected void showMessage(String message) {
		helper.showLong(message);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Clearing the fields drops the helpers' references to this activity once it is destroyed.
		this.msgHelper = null;
		this.helper    = null;
	}

}
