/*
 * Runs a billing flow for one fixed item ID and reports the outcome to the activity that started
 * it. The result is set to RESULT_CANCELED at creation, and only onItemRestored replaces it with
 * RESULT_OK plus the purchase JSON. A setup failure or a restore error ends the activity with the
 * result still cancelled.
 */
package com.pelnevio.bibleoffline_pt_ra.android.apostolicabill.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.util.Purchase;
import com.pelnevio.bibleoffline_pt_ra.android.apostolicabill.ui.base.PurchaseBaseActivity;

public class PurchasePassportActivity extends PurchaseBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setting this before any callback runs means that back navigation or an early finish
		// reports cancellation.
		setResult(Activity.RESULT_CANCELED);
	}

	@Override
	protected void onSetupFailed() {
		logInfo("Sorry buying the item is not available at this current time");
		// Finishing here leaves the RESULT_CANCELED set in onCreate as the returned result.
		finish();
	}

	@Override
	protected void onSetupSuccess() {
		// Setup success starts the subscription purchase flow for the one item (restorePurchase in
		// the base).
		restorePurchase("com.pelnevio.bibleoffline_pt_ra.paid.item.apostolica");
	}

	@Override
	protected void onItemRestored(com.android.vending.billing.util.IabResult result, Purchase purchase) {
		super.onItemRestored(result, purchase);
		Intent data = new Intent();
		// The caller receives purchase.getOriginalJson() under the "purchaseData" extra, together with
		// RESULT_OK.
		data.putExtra("purchaseData", purchase.getOriginalJson());
		setResult(Activity.RESULT_OK,data);
		finish();
	}
	
	@Override
	protected void onRestoreError(com.android.vending.billing.util.IabResult result) {
		super.onRestoreError(result);
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
}
