package com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy;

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

import com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.PurchasePassportActivity;
import com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.RestorePurchaseActivity;
import com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.base.BaseBillingFragment;
import com.pelnevio.bibleoffline_pt_ra.android.nivbill.util.Logger2;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

/**
 * Screen for buying or restoring the NIV live audio. Success on either path sets "compra_niv" to
 * true in the "Options" preferences and opens the NIV audio download list.
 */
public class NivLiveBuyFragment extends BaseBillingFragment {
    Button buyButton;
    Button restoreButton;
    private Context context;
    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    public NivLiveBuyFragment() {

    }

    /**
     * Returns a new fragment, not this one, with desc stored under the "NIVLIVEBUY_FRAGMENT"
     * argument key.
     */
    public NivLiveBuyFragment newInstance(String desc) {
        NivLiveBuyFragment frag = new NivLiveBuyFragment();
        Bundle args = new Bundle();
        args.putString("NIVLIVEBUY_FRAGMENT", desc);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nivlivebuylay, container, false);
        context = getActivity().getApplicationContext();
        backupManager = new BackupManager(context);
        prefs = context.getSharedPreferences("Options", 0);
        prefsEditor = prefs.edit();
        // Appends this screen to the "tfragment_<n>" list read on Back.
        int next_tfragment = prefs.getInt("tfragment_size", 0);
        prefsEditor.putString("tfragment_" + next_tfragment, this.getClass().getSimpleName());
        prefsEditor.putInt("tfragment_size", next_tfragment + 1);
        prefsEditor.commit();
        // 2015 = purchase request, 2016 = restore request
        buyButton = (Button) view.findViewById(R.id.btncompra);
        restoreButton = (Button) view.findViewById(R.id.btnrestore);
        buyButton.setOnClickListener(clickListener);
        restoreButton.setOnClickListener(clickListener);

        getActivity().setTitle(getString(R.string.nivtextmenu));
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (2015 == requestCode || 2016 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                onPurchaseSuccess(requestCode);
            } else {
                onPurchaseFailure(requestCode);
            }
        }
    }

    private void onPurchaseSuccess(int requestCode) {
        // The same flag is set for a new purchase and for a restore, as the settings restore does.
        prefsEditor.putBoolean("compra_niv", true);
        prefsEditor.commit();
        backupManager.dataChanged();
        if (requestCode == 2016) {
            Logger2.log("Purchased restored NIV");
            showMessage("NIV Live Audio: " + getString(R.string.restore_purchase_config));
        } else {
            Logger2.log("Passport purchased NIV");
            showMessage(getString(R.string.purchase_successful));
        }
        startActivity(new Intent(getActivity(), NivLiveListDownload.class));
    }

    /**
     * Only shows a message. "compra_niv" is left unchanged, so a failed restore keeps an earlier
     * purchase.
     */
    private void onPurchaseFailure(int requestCode) {
        if (requestCode == 2016) {
            Logger2.log("Failed to restore purchase NIV");
            showMessage(getString(R.string.restore_purchase_no_config));
        } else {
            Logger2.log("Passport purchase failed NIV");
            showMessage(getString(R.string.purchase_no_successful));
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == buyButton.getId()) {
                startActivityForResult(new Intent(getActivity(), PurchasePassportActivity.class), 2015);
            }
            if (v.getId() == restoreButton.getId()) {
                startActivityForResult(new Intent(getActivity(), RestorePurchaseActivity.class), 2016);
            }
        }
    };
}
