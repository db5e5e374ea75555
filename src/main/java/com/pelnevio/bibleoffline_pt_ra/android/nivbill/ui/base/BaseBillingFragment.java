package com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.helper.ActivityHelper;
import com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.helper.MessageHelper;

/**
 * Base class for fragments that require billing.
 */
public abstract class BaseBillingFragment extends Fragment {

	private ActivityHelper msgHelper;
	private MessageHelper helper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.msgHelper = new ActivityHelper(this.getActivity());
        this.helper    = new MessageHelper(this.getActivity());
    }
	
	protected void showMessage(String message) {
		helper.showFragmentMessage(message);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		this.msgHelper = null;
		this.helper    = null;
	}

}
