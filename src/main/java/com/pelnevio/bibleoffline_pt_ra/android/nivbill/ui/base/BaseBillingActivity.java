package com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.base;

import android.app.Activity;
import android.os.Bundle;

import com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.helper.ActivityHelper;
import com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.helper.MessageHelper;

/**
 * Base class for activities that require billing.
 */
public abstract class BaseBillingActivity extends Activity {

	private ActivityHelper msgHelper;
	private MessageHelper helper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.msgHelper = new ActivityHelper(this);
        this.helper    = new MessageHelper(this);
    }
	
	protected void showMessage(String message) {
		helper.showMessage(message);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		this.msgHelper = null;
		this.helper    = null;
	}

}
