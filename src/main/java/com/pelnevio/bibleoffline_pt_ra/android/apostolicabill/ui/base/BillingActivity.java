/*
 * Connects an activity to in-app billing and checks whether one fixed item has been bought.
 * onCreate builds an IabHelper and starts setup, and onIabSetupFinished then hands off to the
 * subclass's onSetupSuccess or onSetupFailed. A subclass calls restorePurchase, which starts an
 * asynchronous inventory query; its listener sets isPremium and calls onItemRestored or
 * onRestoreError. All these steps share billingHelper, which is released in onDestroy, so any call
 * after that finds a null helper.
 */
package com.pelnevio.bibleoffline_pt_ra.android.apostolicabill.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Purchase;
import com.pelnevio.bibleoffline_pt_ra.android.apostolicabill.logging.AppLog;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingActivity extends BaseActivity implements IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener {
	IabHelper billingHelper;
    /**
     * Becomes true only when a queried inventory holds a purchase for the fixed item ID, and stays
     * false until such a query succeeds.
     */
    boolean    isPremium       = false;

	// Listener handed to the helper when restoring purchases.
	IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(com.android.vending.billing.util.IabResult result, com.android.vending.billing.util.Inventory inventory) {
			AppLog.debug("Query inventory finished.");
			// On failure the listener returns before calling finish(), so ending the activity is
			// left to onRestoreError.
			if (result.isFailure()) {
				AppLog.debug("Failed to query inventory: " + result);
				onRestoreError(result);
				return;
			}
			AppLog.debug("Query inventory was successful:" + result);
			AppLog.debug("Query inventory was successful inv:" + inventory);
			
			Purchase purchase = inventory.getPurchase("com.pelnevio.bibleoffline_pt_ra.paid.item.apostolica");
			isPremium = (purchase != null);
			if (!isPremium) {
				onRestoreError(result);
				AppLog.debug("Usuário não é premium: " + result);
			}else {
				onItemRestored(result, inventory);
			}
			AppLog.debug("User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));
			// This runs on both the premium and the not-premium paths, after the subclass hook, so
			// the activity closes even if the hook did not call finish.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);
		// This stays the result unless a subclass sets another one on a successful restore.
		setResult(Activity.RESULT_CANCELED);
		// The key is built by joining string pieces and is then passed to the IabHelper
		// constructor together with this activity.
		String base64EncodedPublicKey =
				"MIIBIjANBgkqhkiG9w0B" 
				+"AQEFAAOCAQ8AMIIBCgKC"
				+"AQEAohYOkbrFfw4vpni"
				+"mKVLgxax3oY2ay8dHG1"
				+"MOq68Mys9uazTv3g+4M"
				+"HGE61o5IE0N4metQQ5qC"
				+"oqf/GrOdwc9ah7zshKCh"
				+"9Am/MWMl5x8LUjcDlcZ"
				+"lqjCaHmwhQi3MPSLi4k"
				+"+9nHbiWi6HVjI9HVD76"
				+"AwHYx/ahb1OnC2Wl0Cm"
				+"2auUQn0wgi/va/+WDPCr"
				+"x089coKviAxt6Z0QUd8"
				+"Wn0fKV7gYFVHBjmbrNg"
				+"eKDtWSxj++Lusvon/MaB"
				+"yzO4i/Cz6nngizfBlScklYLfMxom68wwg"
+"/q9NG9hk32qUhck5Un3x8rvCPB" 
+"MkfOE+L8+pZnMWW"+"/6l7IHnOwlZ2qsLJjZ+eQIDAQAB";
		billingHelper = new IabHelper(this, base64EncodedPublicKey);
		// Passing this registers onIabSetupFinished as the setup callback, and setup completes
		// asynchronously, so inventory queries are started from onSetupSuccess.
		billingHelper.startSetup(this);
	}

	// Called when the billing setup has finished.
	@Override
	public void onIabSetupFinished(com.android.vending.billing.util.IabResult result) {
		// Only result.isSuccess() being true leads to onSetupSuccess; any other result goes to
		// onSetupFailed.
		if (result.isSuccess()) {
			AppLog.debug("In-app Billing set up" + result);
			onSetupSuccess();
		} else {
			AppLog.debug("Problem setting up In-app Billing: " + result);
			onSetupFailed();
		}
	}

	protected abstract void onSetupFailed();
	
	protected abstract void onSetupSuccess();

    protected void restorePurchase(final String sku) {
		AppLog.debug("Entrei para o restorepurchade: " + sku);
		List<String> skuList = new ArrayList<String>();
		skuList.add(sku);

		// If queryInventoryAsync throws, the exception is dropped and neither onItemRestored nor
		// onRestoreError runs, which leaves the activity open with RESULT_CANCELED.
		try {
			// Uses queryInventoryListener, which runs the same checks as this activity's own
			// onQueryInventoryFinished(result, inventory).
			billingHelper.queryInventoryAsync(queryInventoryListener);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to the helper so that it can process the results of activities
		// it launched.
		billingHelper.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onQueryInventoryFinished(com.android.vending.billing.util.IabResult result, com.android.vending.billing.util.Inventory inventory) {
			AppLog.debug("Query inventory finished.");
			if (result.isFailure()) {
				AppLog.debug("Failed to query inventory: " + result);
				onRestoreError(result);
				return;
			}
			AppLog.debug("Query inventory was successful:" + result);
			AppLog.debug("Query inventory was successful inv:" + inventory);
			
			isPremium = (inventory.getPurchase("com.pelnevio.bibleoffline_pt_ra.paid.item.apostolica") != null);
			if (!isPremium) {
				onRestoreError(result);
				AppLog.debug("Usuário não é premium: " + result);
			}else {
				onItemRestored(result, inventory);
			}
			AppLog.debug("User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));
			finish();
		}
	
	/**
	 * The default hook only logs, and subclasses override it to set their result and finish.
	 */
	protected void onRestoreError(com.android.vending.billing.util.IabResult result){
		AppLog.debug("Error Restoring: " + result);
	}
	
	/**
	 * The default hook only logs, and the inventory passed in is known to contain the fixed item.
	 */
	protected void onItemRestored(com.android.vending.billing.util.IabResult result, com.android.vending.billing.util.Inventory inventory){
		AppLog.debug("Item Restored: " + result);
	}
	
	@Override
	protected void onDestroy() {
		disposeHelper();
		super.onDestroy();
	}
	
	/**
	 * Because of the null check and the reset to null, a repeated call does nothing, and any
	 * exception thrown by dispose is ignored.
	 */
	private void disposeHelper() {
		if(billingHelper != null) {
			try {
				billingHelper.dispose();
			} catch (Exception e) { }
		}
		billingHelper = null;
	}
	
}
