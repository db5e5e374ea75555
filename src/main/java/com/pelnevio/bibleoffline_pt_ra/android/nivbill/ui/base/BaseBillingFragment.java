/*
 * Fragment version of the billing base class. It builds the feedback wrapper and toast helper
 * around the host activity in onCreate, shows short toasts through showMessage, and drops both
 * helpers in onDestroy.
 */
package com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelnevio.bibleoffline_pt_ra.android.apostolicabill.ui.feedback.ActivityWrapper;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.toast.ToastHelper;

/**
 * Base class for fragments that require billing.
 */
public abstract class BaseBillingFragment extends Fragment {

	private ActivityWrapper msgHelper;
	private ToastHelper helper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached by onCreate, so getActivity() returns the host here.
        this.msgHelper = new ActivityWrapper(this.getActivity());
        this.helper    = new ToastHelper(this.getActivity());
    }
	
	protected void showMessage(String message) {
		// Messages are short toasts here, not the long ones the activity base shows.
		helper.showShort(message);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// After this, showMessage throws because helper is null.
		this.msgHelper = null;
		this.helper    = null;
	}

}
