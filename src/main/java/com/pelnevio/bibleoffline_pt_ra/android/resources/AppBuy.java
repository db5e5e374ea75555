package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.PurchasePassportActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.fragments.RemoveAdsFragment;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

/**
 * Offers the remove-ads purchase to a user who has not bought it ("compra_noads" in the
 * "Options" preferences).
 */
public class AppBuy {

    public static void promptPurchase(final Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("Options", Context.MODE_PRIVATE);
        if (prefs.getBoolean("compra_noads", false)) {
            return;
        }
        View content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        Snackbar.make(content, R.string.appbuy_offer, Snackbar.LENGTH_LONG)
                .setAction(R.string.appbuy_remove_ads, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPurchase(activity);
                    }
                })
                .show();
    }

    /**
     * The purchase screen is RemoveAdsFragment, which records a purchase; it goes into the
     * activity's container. An activity without one gets the purchase activity itself.
     */
    private static void openPurchase(Activity activity) {
        if (activity instanceof FragmentActivity && activity.findViewById(R.id.container) != null) {
            RemoveAdsFragment removeAdsFragment = new RemoveAdsFragment().newInstance(activity.getString(R.string.ads));
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, removeAdsFragment).addToBackStack(null).commit();
        } else {
            activity.startActivity(new Intent(activity, PurchasePassportActivity.class));
        }
    }
}
