/*
 * Handles buying the apostolica subscription and setting up the section after it. The button
 * starts PurchasePassportActivity under REQUEST_SUBSCRIBE, and onActivityResult passes an OK
 * result carrying "purchaseData" to subscribed. subscribed stores the purchase, records it online
 * when a user is signed in, joins the topic, unpacks the content and opens ApostolicaMainActivity.
 * installContent is static and takes any Context, so it can run outside this screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelnevio.bibleoffline_pt_ra.android.apostolicabill.logging.AppLog;
import com.pelnevio.bibleoffline_pt_ra.android.apostolicabill.ui.PurchasePassportActivity;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ZipExtractor;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolica;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sells the apostolica subscription through the apostolicabill PurchasePassportActivity. A bought
 * subscription is stored as SettingsActivity stores a restored one ("compra_apostolica" and
 * "purchaseData" in "Options"), recorded under apostolica/<uid> for HomeFragment's check, and the
 * device joins the "PTapostolica" topic. The section content is then unpacked and the section
 * opens. Without a purchase the screen stays, and says that nothing was bought.
 */
public class SubApostolicaActivity extends AppCompatActivity {

    /**
     * onActivityResult ignores results with any other request code.
     */
    private static final int REQUEST_SUBSCRIBE = 2018;

    private SharedPreferences prefs;
    /**
     * One editor is kept for the whole activity and committed in subscribed.
     */
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    private TextView statusView;
    Integer mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        mode = prefs.getInt("modo", 0);
        if (mode >= 1) setTheme(ResourceHelper.getThemeId(mode, true));

        setContentView(R.layout.activity_sub_apostolica);
        setTitle(getString(R.string.apo_sub_titulo));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        statusView = (TextView) findViewById(R.id.apo_sub_status);
        // Without the flag the status keeps the text from the layout.
        if (prefs.getBoolean("compra_apostolica", false)) statusView.setText(R.string.apo_sub_assinado);

        Button subscribe = (Button) findViewById(R.id.apo_sub_button);
        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SubApostolicaActivity.this, PurchasePassportActivity.class), REQUEST_SUBSCRIBE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first so that fragments also get their results.
        if (requestCode != REQUEST_SUBSCRIBE) return;

        // A cancel, a missing intent or an intent without purchaseData all count as not bought.
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("purchaseData") != null) {
            subscribed(data.getStringExtra("purchaseData"));
        } else {
            AppLog.debug("Apostolica subscription not bought");
            statusView.setText(R.string.apo_sub_nao_assinado);
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.apo_sub_nao_assinado), Snackbar.LENGTH_LONG).show();
        }
    }

    private void subscribed(String purchaseData) {
        prefsEditor.putBoolean("compra_apostolica", true);
        prefsEditor.putString("purchaseData", purchaseData);
        // commit() writes synchronously, so the flag is stored before the backup request and
        // before the section opens.
        prefsEditor.commit();
        backupManager.dataChanged();
        AppLog.debug("Purchased Apostolica");

        // The same record HomeFragment writes when the order changes
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user no online record is made, but the local flag, the topic and the
        // content still are.
        if (currentUser != null) {
            try {
                // Every listed key must be present with the right type; otherwise JSONException is
                // caught below and nothing is written, while the local purchase stays stored.
                JSONObject json = new JSONObject(purchaseData);
                UserApostolica user = new UserApostolica(json.getString("orderId"), json.getString("packageName"),
                        json.getString("productId"), json.getLong("purchaseTime"), json.getInt("purchaseState"),
                        json.getString("purchaseToken"), json.getBoolean("autoRenewing"), "android", true,
                        FirebaseInstanceId.getInstance().getToken());
                // setValue replaces whatever was stored at apostolica/<uid>.
                FirebaseDatabase.getInstance().getReference().child("apostolica").child(currentUser.getUid()).setValue(user);
            } catch (Exception e) {
                AppLog.debug("purchaseData not recorded: " + e);
            }
        }
        FirebaseMessaging.getInstance().subscribeToTopic("PTapostolica");

        // Runs on this thread and finishes before the section opens, so the files are there when
        // ApostolicaMainActivity starts.
        installContent(this);
        statusView.setText(R.string.apo_sub_assinado);
        startActivity(new Intent(this, ApostolicaMainActivity.class));
        finish();
    }

    /**
     * Unpacks the section content shipped in assets/apostolica.zip into files/unzipFolder/, where
     * the reading screens look for files/unzipFolder/files/**. Does nothing once it is there.
     */
    public static void installContent(Context context) {
        File target = new File(context.getFilesDir(), "unzipFolder");
        // The presence of unzipFolder/files is the only test, so calls after the first return at
        // once.
        if (new File(target, "files").isDirectory()) return;
        // ZipExtractor is given file paths, so the asset is first copied to a real file in the
        // cache dir.
        File zip = new File(context.getCacheDir(), "apostolica.zip");
        try {
            InputStream in = context.getAssets().open("apostolica.zip");
            try {
                OutputStream out = new FileOutputStream(zip);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    // read returns -1 only at the end of the stream.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    // The nested finally blocks close out and in even if a read or write throws.
                    out.close();
                }
            } finally {
                in.close();
            }
            // The target is passed with a trailing "/".
            new ZipExtractor(zip.getPath(), target.getPath() + "/").unzip();
        } catch (Exception e) {
            // A failure is only logged, and the caller goes on to open the section anyway.
            AppLog.debug("Apostolica content not installed: " + e);
        }
        // The cache copy is deleted whether extraction worked or not; if the asset never opened,
        // there is nothing to delete and delete() just returns false.
        zip.delete();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts as back, as on the sign-in screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
