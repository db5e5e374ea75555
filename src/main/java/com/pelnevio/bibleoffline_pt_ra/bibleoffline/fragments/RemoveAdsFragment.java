/*
 * Lets the user buy or restore the no-ads purchase and records a successful outcome in the
 * "Options" preferences. onCreateView sets up the preferences and backup helper, appends this
 * fragment's class name to a numbered list in preferences, and wires both buttons to one listener.
 * That listener starts the purchase or restore activity for a result. onActivityResult routes the
 * outcome to onPurchaseSuccess or onPurchaseFailure, and both of these use fields set in
 * onCreateView, so the view must have been created first.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.fragments;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelnevio.bibleoffline_pt_ra.android.bill.util.BillingLog;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.PurchasePassportActivity;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.RestorePurchaseActivity;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.activity.BaseFragment;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class RemoveAdsFragment extends BaseFragment {
    Button buyButton;
    Button restoreButton;
    private Context context;
    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    public RemoveAdsFragment() {

    }

    /**
     * Declared as an instance method, so it needs an existing fragment to call it on. The fragment
     * it returns carries desc under the "REMOVEADS_FRAGMENT" argument key.
     */
    public RemoveAdsFragment newInstance(String desc) {
        RemoveAdsFragment frag = new RemoveAdsFragment();
        Bundle args = new Bundle();
        args.putString("REMOVEADS_FRAGMENT", desc);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.removeadslay, container, false);
        // The application context outlives the activity, so the preferences and BackupManager held
        // in fields do not keep the activity alive.
        context = getActivity().getApplicationContext();
        backupManager = new BackupManager(context);
        prefs = context.getSharedPreferences("Options", 0);
        prefsEditor = prefs.edit();
        // Appends the class name at index tfragment_size and bumps the size. For example, with
        // size 0 it writes "tfragment_0" = "RemoveAdsFragment" and the size becomes 1. Each new
        // view adds another entry, and commit writes synchronously before the view is returned.
        int next_tfragment = prefs.getInt("tfragment_size", 0);
        prefsEditor.putString("tfragment_" + next_tfragment, this.getClass().getSimpleName().toString());
        prefsEditor.putInt("tfragment_size", next_tfragment + 1); //increase offset counter
        prefsEditor.commit();
        // 2012 = purchase request, 2013 = restore request
        buyButton = (Button) view.findViewById(R.id.btncompra);
        restoreButton = (Button) view.findViewById(R.id.btnrestore);
        buyButton.setOnClickListener(clickListener);
        restoreButton.setOnClickListener(clickListener);

        getActivity().setTitle(getString(R.string.ads));
        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BillingLog.logDebug("Entrei");
        // Any result other than RESULT_OK, including a cancelled screen, counts as failure;
        // request codes other than 2012 and 2013 are ignored.
        if (2012 == requestCode) {
            if(Activity.RESULT_OK == resultCode){
                onPurchaseSuccess(1);
            } else {
                onPurchaseFailure(1);
            }
        }
        else if (2013 == requestCode) {
            if(Activity.RESULT_OK == resultCode){
                onPurchaseSuccess(2);
            } else {
                onPurchaseFailure(2);
            }
        }
    }

    // requestCode: 1 = purchase, 2 = restore
    private void onPurchaseSuccess(Integer requestCode){
        // Purchase and restore both set the same "compra_noads" flag. commit is synchronous, so
        // the flag is stored before dataChanged asks the backup service to schedule a backup.
        prefsEditor.putBoolean("compra_noads", true);
        prefsEditor.commit();
        backupManager.dataChanged(); // make a backup
        if(requestCode == 2){
            BillingLog.logDebug("Purchased restored");
            showLong(getString(R.string.restore_purchase_config));
        }
        else {
            BillingLog.logDebug("Passport purchased");
            try {
                // Any exception from the analytics call is caught, so the success message still
                // shows; the logged amount is fixed at 1.99 USD.
                AppEventsLogger.newLogger(getActivity()).logPurchase(BigDecimal.valueOf(1.99), Currency.getInstance("USD"));
            }catch (Exception e){}
            showLong(getString(R.string.purchase_successful));
        }
    }

    /**
     * Only logs and shows a message; preferences are left unchanged, so an earlier "compra_noads"
     * value of true stays set.
     */
    private void onPurchaseFailure(Integer requestCode){
        if(requestCode == 2){
            BillingLog.logDebug("Failed to restore purchase");
            showLong(getString(R.string.restore_purchase_no_config));
        }
        else{
            BillingLog.logDebug("Passport purchase failed");
            showLong(getString(R.string.purchase_no_successful));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(v.getId() == buyButton.getId()) {
                Intent purchaseIntent;
                try {
                    // Checkout still starts even if this logging throws; request code 2012 brings
                    // the result back to onActivityResult as a purchase.
                    AppEventsLogger.newLogger(getActivity()).logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT);
                }catch (Exception e){}
                purchaseIntent = new Intent(getActivity(), PurchasePassportActivity.class);
                startActivityForResult(purchaseIntent,2012);
            }
            if(v.getId() == restoreButton.getId()) {
                Intent restoreIntent;
                try {
                    // If starting the restore activity throws, the exception is dropped and no
                    // restore screen appears.
                    restoreIntent = new Intent(getActivity(), RestorePurchaseActivity.class);
                    startActivityForResult(restoreIntent, 2013);
                }catch (Exception e){}
            }

        }
    };
}
