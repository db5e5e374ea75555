/*
 * Builds, without showing, an AlertDialog. Its title is the changelog_title1 string formatted with
 * the installed version name, and its body is changelog_text rendered as HTML. The caller must
 * call show() on the returned dialog, which the OK button or the back key closes.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.Html;

import com.pelnevio.bibleoffline_pt_ra.paid.R;

/**
 * The dialog with the change notes of this version of the app.
 */
public class ChangeLog {

    private final Context context;

    public ChangeLog(Context context) {
        this.context = context;
    }

    public AlertDialog buildDialog() {
        // Starts empty so that a failed package lookup still passes a non-null argument to
        // String.format.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Title without a version number
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The version name is the only format argument, so a title string without a placeholder
        // ignores it.
        builder.setTitle(String.format(context.getString(R.string.changelog_title1), versionName))
                .setMessage(Html.fromHtml(context.getString(R.string.changelog_text)))
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.changelog_ok_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }
}
