/*
 * Restore screen that waits until the base class reports billing ready, then asks it to restore
 * one fixed no-ads item. The outcome goes back to the caller as the activity result. The result
 * stays canceled from onCreate unless onItemRestored runs. A restore error or unavailable billing
 * leaves it canceled, and every path ends by finishing the screen.
 */
package com.pelnevio.bibleoffline_pt_ra.android.bill.ui;

import android.app.Activity;
import android.os.Bundle;

import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.activity.RestorePurchaseActivity2;

public class RestorePurchaseActivity extends RestorePurchaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    protected void onBillingUnavailable() {
        showLong("Sorry buying the item is not available at this current time");
        finish();
    }

    @Override
    protected void onBillingReady() {
        // Restoring starts only from this callback, so nothing is requested before billing setup
        // has succeeded.
        restorePurchase("com.pelnevio.bibleoffline_pt_ra.paid.item.noads");
    }

    @Override
    protected void onItemRestored(IabResult result, Inventory itemList) {
        super.onItemRestored(result, itemList);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onRestoreError(IabResult result) {
        super.onRestoreError(result);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
