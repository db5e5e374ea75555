/*
 * Shows Android toast messages through the Context supplied once at construction. The long and
 * short variants both build the toast in one private helper and show it at once.
 */
package com.pelnevio.bibleoffline_pt_ra.android.apostolicabill.ui.feedback;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    private final Context context;

    public ToastHelper(Context context) {
        this.context = context;
    }

    public void showLong(String message) {
        makeToast(message, Toast.LENGTH_LONG).show();
    }

    public void showShort(String message) {
        makeToast(message, Toast.LENGTH_SHORT).show();
    }

    private Toast makeToast(String message, int length) {
        return Toast.makeText(context, message, length);
    }
}
