package com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.base;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.pelnevio.bibleoffline_pt_ra.android.nivbill.util.Logger2;

/**
 * Base class for activities that buy an item. Billing is set up as in BaseRestoreActivity;
 * restorePurchase starts the purchase of the item.
 */
public abstract class BasePurchaseActivity extends BaseRestoreActivity {

	private static final int PURCHASE_REQUEST = 10001;

	/**
	 * Starts the Play Store purchase of the item.
	 */
	@Override
	protected void restorePurchase(String sku) {
		Logger2.log("Purchasing: " + sku);
		billingHelper.launchPurchaseFlow(this, sku, PURCHASE_REQUEST, purchaseListener);
	}

	// Listener that's called when the purchase finishes
	IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Logger2.log("Purchase finished: " + result + ", purchase: " + purchase);
			if (result.isFailure()) {
				onRestoreError(result);
			} else {
				onItemRestored(result, purchase);
			}
		}
	};

	/*
	 * Override this when the item is bought
	 */
	protected void onItemRestored(IabResult result, Purchase purchase) {
		Logger2.log("Item Purchased: " + result);
	}
}
