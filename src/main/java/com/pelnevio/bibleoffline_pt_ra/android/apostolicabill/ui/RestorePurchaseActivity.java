/*
 * Restores an earlier purchase of one fixed item and returns its JSON to the calling activity.
 * BillingActivity's onCreate starts billing setup, and its success callback leads here to
 * restorePurchase. The inventory listener then calls either onItemRestored or onRestoreError, and
 * only the first of these yields RESULT_OK.
 */
package com.pelnevio.bibleoffline_pt_ra.android.apostolicabill.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.util.Purchase;
import com.pelnevio.bibleoffline_pt_ra.android.apostolicabill.ui.base.BillingActivity;

public class RestorePurchaseActivity extends BillingActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(Activity.RESULT_CANCELED);
	}

	@Override
	protected void onSetupFailed() {
		logInfo("Sorry buying the item is not available at this current time");
		finish();
	}

	@Override
	protected void onSetupSuccess() {
		restorePurchase("com.pelnevio.bibleoffline_pt_ra.paid.item.apostolica");
	}

	@Override
	protected void onItemRestored(com.android.vending.billing.util.IabResult result, com.android.vending.billing.util.Inventory inventory) {
		super.onItemRestored(result, inventory);
		// This is not null here, because BillingActivity calls onItemRestored only after
		// getPurchase for this same ID returned a purchase.
		Purchase purchase = inventory.getPurchase("com.pelnevio.bibleoffline_pt_ra.paid.item.apostolica");
		Intent data = new Intent();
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
