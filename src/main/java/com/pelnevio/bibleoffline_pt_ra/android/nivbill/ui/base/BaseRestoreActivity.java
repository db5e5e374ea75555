package com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.base;

import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.pelnevio.bibleoffline_pt_ra.android.nivbill.util.Logger2;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for activities that restore a purchased item.
 */

public abstract class BaseRestoreActivity extends BaseBillingActivity implements IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener {

	IabHelper billingHelper;
	
	boolean premium = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);
		
		setResult(RESULT_CANCELED);
		
		/*
		 * Instantiate the Play Store billing, and initialize
		 */
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		billingHelper = new IabHelper(this,base64EncodedPublicKey);

		/*
		 * Set up the IabHelper and let this Activity know
		 * when the operation is complete.
		 */
		billingHelper.startSetup(this);
	}
	
	/*
	 * Called when the helper is set up with the Google Store and if
	 * billing is available.
	 */
	@Override
	public void onIabSetupFinished(IabResult result) {
		if (result.isSuccess()) {
			Logger2.log("In-app Billing set up" + result);
			onBillingReady();
		} else {
			Logger2.log("Problem setting up In-app Billing: " + result);
			onBillingUnavailable();
		}
	}
	
	/**
	 * Queries the owned items to restore the purchase.
	 */
	protected void restorePurchase(String sku) {
		Logger2.log("Entrei para o restorepurchade: " + sku);
		
		List <String> Lista= new ArrayList<String>();
		Lista.add(sku);
		
		try {
			billingHelper.queryInventoryAsync(inventoryListener);
		} catch (Exception e) {

		}
		
	}
	
	protected abstract void onBillingUnavailable();
	
	protected abstract void onBillingReady();
	
	/*
	 * Let the BillingHelper process the result from the Play Store.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		billingHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                Logger2.log("Query inventory finished.");

                // Is it a failure?
                if (result.isFailure()) {
                	Logger2.log("Failed to query inventory: " + result);
                    onRestoreError(result); 
                    return;
                }

                Logger2.log("Query inventory was successful:" +result);
                Logger2.log("Query inventory was successful inv:" +inventory);
                

                // Do we have the premium upgrade?
                Purchase premiumPurchase = inventory.getPurchase("com.pelnevio.bibleoffline_pt_ra.paid.item.nivlive");
                premium = (null != premiumPurchase);
                if (premium == false ) {
                    onRestoreError(result);
                    Logger2.log("Usuário não é premium: " +result);
                } else {
                	onItemRestored(result, inventory);
                }
                
                
                Logger2.log("User is " + (premium ? "PREMIUM" : "NOT PREMIUM"));
               
                finish();
        }
    };

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		Logger2.log("Query inventory finished.");
        // Is it a failure?
        if (result.isFailure()) {
        	Logger2.log("Failed to query inventory: " + result);
            onRestoreError(result);            
            return;
        }

        Logger2.log("Query inventory was successful:" + result);
        Logger2.log("Query inventory was successful inv:" + inventory);
        
        Purchase premiumPurchase1 = inventory.getPurchase("com.pelnevio.bibleoffline_pt_ra.paid.item.nivlive");
        premium = (premiumPurchase1 != null);
        if (premium == false ) {
            onRestoreError(result);
            Logger2.log("Usuário não é premium: " +result);
        } else {
        	onItemRestored(result, inventory);
        }
        
        Logger2.log("User is " + (premium ? "PREMIUM" : "NOT PREMIUM"));
       
        finish();
	}
	
	/*
	 * Restoring the item resulted in error.
	 */
	protected void onRestoreError(IabResult result) {
		Logger2.log("Error Restoring: " + result);
	}

	/*
	 * Override this when the item is restored
	 */
	protected void onItemRestored(IabResult result, Inventory inv) {
		Logger2.log("Item Restored: " + result);
	}
	
	@Override
	protected void onDestroy() {
		disposeHelper();
		super.onDestroy();
	}
	
	private void disposeHelper() {
		if (billingHelper != null) {
			try {
				billingHelper.dispose();
			} catch (Exception e) {
				// Ignore any exception while releasing the helper
			}
		}
		billingHelper = null;
	}
}
