/*
 * Connects the inherited billing setup callbacks to two abstract hooks and starts a one-off in-app
 * purchase through the inherited billingHelper. purchaseItem relies on that helper being set up,
 * which holds when buyNoAds calls it from onBillingReady. The helper reports back through
 * purchaseListener. Both default result handlers only log, so subclasses override them to act on
 * the outcome.
 */
package com.pelnevio.bibleoffline_pt_ra.android.bill.ui.activity;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.pelnevio.bibleoffline_pt_ra.android.bill.util.BillingLog;

/**
 * Billing setup as in RestorePurchaseActivity2. Subclasses must supply showUnavailable (setup failed)
 * and buyNoAds (setup done), which calls purchaseItem. The purchase result goes to onPurchaseFinished
 * or onPurchaseFailed.
 */
public abstract class PurchaseBaseActivity extends RestorePurchaseActivity2 {
	/**
	 * This request code goes to launchPurchaseFlow, and the helper matches the returned activity
	 * result against it.
	 */
	private static final int PURCHASE_REQUEST = 10001;

	@Override
	protected void onBillingReady() {
		buyNoAds();
	}

	@Override
	protected void onBillingUnavailable() {
		showUnavailable();
	}

	protected abstract void showUnavailable();

	protected abstract void buyNoAds();

	protected void purchaseItem(final String item)
	{
		BillingLog.logDebug("Purchasing: " + item);
		// This uses launchPurchaseFlow rather than the subscription flow, so the item is bought as
		// a one-time product.
		billingHelper.launchPurchaseFlow(this, item, PURCHASE_REQUEST, purchaseListener);
	}

	IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			BillingLog.logDebug("Purchase finished: " + result + ", purchase: " + info);
			if (result.isFailure()) {
				onPurchaseFailed(result);
			} else {
				onPurchaseFinished(result, info);
			}
		}
	};

	protected void onPurchaseFinished(final IabResult result, final Purchase info)
	{
		BillingLog.logDebug("Item Purchased: " + result);
	}

	protected void onPurchaseFailed(final IabResult result)
	{
		BillingLog.logDebug("Error Purchasing: " + result);
	}
}
