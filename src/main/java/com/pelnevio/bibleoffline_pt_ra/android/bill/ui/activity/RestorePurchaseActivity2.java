/*
 * Restores an earlier in-app purchase through IabHelper and closes the activity with the outcome.
 * onCreate shows the purchase layout, sets result 0 and starts billing setup, and
 * onIabSetupFinished then calls the subclass's onBillingReady or onBillingUnavailable.
 * restorePurchase starts an async inventory query whose listener sets the shared premium flag from
 * whether the fixed no-ads SKU has a purchase. That listener then reports through onRestoreError
 * or onItemRestored and finishes. onActivityResult forwards to the helper, and onDestroy disposes
 * it.
 */
package com.pelnevio.bibleoffline_pt_ra.android.bill.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.pelnevio.bibleoffline_pt_ra.android.bill.util.BillingLog;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.ArrayList;

public abstract class RestorePurchaseActivity2 extends BaseActivity implements IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener {
	IabHelper billingHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_purchase);
	    // Result 0 equals Activity.RESULT_CANCELED, so the caller sees a cancel unless a subclass
	    // sets another result before finish.
	    setResult(0);
	    billingHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
	    // Setup reports asynchronously to onIabSetupFinished; restorePurchase relies on this setup
	    // having succeeded, which onBillingReady signals.
	    billingHelper.startSetup(this);
	}

	
	@Override
	public void onIabSetupFinished(final IabResult result) {
		if (result.isSuccess()) {
			BillingLog.logDebug("In-app Billing set up" + result);
			onBillingReady();
		} else {
			BillingLog.logDebug("Problem setting up In-app Billing: " + result);
			onBillingUnavailable();
		}
	}
	
	protected void restorePurchase(final String item)
	{
		BillingLog.logDebug("Entrei para o restorepurchade: "+item);
		
		ArrayList<String> skuList = new ArrayList<String>();
		
		skuList.add(item);
		
		try {
			// The query goes to inventoryListener, not to this activity's own
			// onQueryInventoryFinished; an exception while starting it is dropped, so no callback
			// or error report follows.
			billingHelper.queryInventoryAsync(inventoryListener);
		}
		catch (Exception ex) {
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding lets IabHelper see results of billing flows it launched from this activity.
		billingHelper.handleActivityResult(requestCode, resultCode, data);
	}

	
	
	/**
	 * Set by either inventory callback; true only when the inventory holds a purchase for the
	 * no-ads SKU.
	 */
	boolean premium = false;

	/**
	 * Handles results the same way as onQueryInventoryFinished below. This is the listener restorePurchase passes
	 * to the query.
	 */
	IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			BillingLog.logDebug("Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				BillingLog.logDebug("Failed to query inventory: " + result);
				onRestoreError(result);
				return;
			}

			BillingLog.logDebug("Query inventory was successful:" + result);
			BillingLog.logDebug("Query inventory was successful inv:" + inv);

			// Do we have the premium upgrade?
			premium = inv.getPurchase("com.pelnevio.bibleoffline_pt_ra.paid.item.noads") != null;

			if (!premium) {
				onRestoreError(result);
				BillingLog.logDebug("Usuário não é premium: "+result);
			} else
				onItemRestored(result, inv);

			BillingLog.logDebug("User is " + (premium ? "PREMIUM" : "NOT PREMIUM"));

			// Every successful query finishes the activity, premium or not; a failed query returns
			// early and the activity stays open.
			finish();
		}
	};
	
	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		BillingLog.logDebug( "Query inventory finished.");

		// Is it a failure?
		if (result.isFailure()) {
			BillingLog.logDebug("Failed to query inventory: " + result);
			onRestoreError(result);
			return;
		}

		BillingLog.logDebug("Query inventory was successful:" + result);
		BillingLog.logDebug("Query inventory was successful inv:" + inv);
		
		// Do we have the premium upgrade?
		premium = inv.getPurchase("com.pelnevio.bibleoffline_pt_ra.paid.item.noads") != null;
		
	    if (!premium) {
	        onRestoreError(result);
	        BillingLog.logDebug("Usuário não é premium: "+result);
	    } else
		onItemRestored(result, inv);
        	
		BillingLog.logDebug("User is " + (premium ? "PREMIUM" : "NOT PREMIUM"));
	    
		finish();
	}
	
	protected abstract void onBillingReady();
	
	protected abstract void onBillingUnavailable();
	
	protected void onRestoreError(final IabResult result)
	{
		BillingLog.logDebug("Error Restoring: "+result);
	}
	
	
	protected void onItemRestored(final IabResult result, final Inventory inv)
	{
		BillingLog.logDebug("Item Restored: "+result);
	}
	

	@Override
	protected void onDestroy() {
		// The helper is disposed before super.onDestroy, and errors from dispose are ignored so
		// teardown still continues.
		disposeHelper();
		super.onDestroy();
	}
	
	private void disposeHelper()
	{
		if (billingHelper != null) { 
			try {
				billingHelper.dispose();
			} catch (Exception ex) {
			}
		}
		billingHelper = null;
	}
}
