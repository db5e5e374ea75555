/*
 * Purchase screen that reports its outcome to the activity that started it through the activity
 * result. Its no-ads hook asks the base class to buy one fixed item id. The result is canceled
 * from onCreate onward and becomes OK only when the base class reports a finished purchase. The
 * screen closes itself after success, after failure, and when billing is unavailable.
 */
package com.pelnevio.bibleoffline_pt_ra.android.bill.ui;

import android.app.Activity;
import android.os.Bundle;

import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.activity.PurchaseBaseActivity;

public class PurchasePassportActivity extends PurchaseBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the result to canceled up front, so any exit before a purchase callback reports
        // canceled.
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    protected void showUnavailable() {
        showLong("Sorry buying the item is not available at this current time");
        finish();
    }
    
    @Override
    protected void buyNoAds() {
    	this.purchaseItem("com.pelnevio.bibleoffline_pt_ra.paid.item.noads");
	}

    @Override
    protected void onPurchaseFinished(IabResult result, Purchase info) {
        super.onPurchaseFinished(result, info);
        // The base class handles the purchase first, and only then is success recorded and the
        // screen closed.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onPurchaseFailed(IabResult result) {
        super.onPurchaseFailed(result);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
