package com.pelnevio.bibleoffline_pt_ra.android.apostolicabill.ui.base;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.pelnevio.bibleoffline_pt_ra.android.apostolicabill.logging.AppLog;

/**
 * Billing setup as in BillingActivity; restorePurchase starts the subscription purchase of the item
 * and routes its outcome to onItemRestored(result, purchase) or onRestoreError.
 */
public abstract class PurchaseBaseActivity extends BillingActivity {
	private static final int PURCHASE_REQUEST = 10001;

	// Listener handed to the helper when subscribing.
	IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			AppLog.debug("Purchase finished: " + result + ", purchase: " + purchase);
			if (result.isFailure()) {
				onRestoreError(result);
			} else {
				onItemRestored(result, purchase);
			}
		}
	};

	@Override
	protected void restorePurchase(final String sku) {
		AppLog.debug("Subscribing: " + sku);
		billingHelper.launchSubscriptionPurchaseFlow(this, sku, PURCHASE_REQUEST, purchaseListener);
	}

	protected void onItemRestored(IabResult result, Purchase purchase) {
		AppLog.debug("Item Purchased: " + result);
	}
}
