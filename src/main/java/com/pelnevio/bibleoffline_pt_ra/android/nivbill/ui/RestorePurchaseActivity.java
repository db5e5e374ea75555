package com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui;

import android.os.Bundle;

import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.base.BaseRestoreActivity;

public class RestorePurchaseActivity extends BaseRestoreActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
	}
	
	/*
	 * Billing is not available, so tell the user
	 * that the item may not be bought now
	 */
	@Override
	protected void onBillingUnavailable() {
		showMessage("Sorry buying the item is not available at this current time");
		finish();
	}
	
	/*
	 * Billing is set up, so restore the purchased item.
	 */
	@Override
	protected void onBillingReady() {
		restorePurchase("com.pelnevio.bibleoffline_pt_ra.paid.item.nivlive");
	}

	/*
	 * Called when the item is restored
	 */
	@Override
	protected void onItemRestored(IabResult result, Inventory inv) {
		super.onItemRestored(result,inv);
		
		setResult(RESULT_OK);
		finish();
		
	}

	@Override
	protected void onRestoreError(IabResult result) {
		super.onRestoreError(result);
		
		setResult(RESULT_CANCELED);
		finish();
	}
	
}
