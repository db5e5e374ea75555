/*
 * Shows one offer page. onCreate reads settings from the "Options" preferences, sets the theme
 * before inflating the layout, and hands the "item" extra to loadOferta. loadOferta reads that
 * name plus .html from unzipFolder/files/ofertas in the app files directory, adds light-text CSS
 * in mode 1, and renders the page in the WebView using the font size read earlier.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class OfertasInsideActivity extends AppCompatActivity {

    String[] sections;

    Integer mode;
    Boolean noAds;
    String version;
    Float fontSize;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow behaves like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);

        prefs = getSharedPreferences("Options", android.content.Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        noAds = prefs.getBoolean("compra_noads", false);
        mode = prefs.getInt("modo", 0);
        fontSize = prefs.getFloat("fonte", 18);
        version = prefs.getString("versaob", getString(R.string.versaob));
        sections = ResourceHelper.getBookNames(version, this);

        // The theme must be set before setContentView so the layout inflates with it; mode 0 keeps
        // the default theme.
        if (mode >= 1) {
            setTheme(ResourceHelper.getThemeId(mode, true));
        }

        setContentView(R.layout.activity_estudos_inside);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                // A missing item key yields null, which the path concatenation turns into
                // null.html; the file read then fails and the failure is caught in loadOferta.
                String item = extras.getString("item");
                setTitle(getString(R.string.apo_ofertas_menu));
                loadOferta(item);
            } catch (Exception ignored) {
            }
        }
    }

    protected void loadOferta(String fileName) {
        final WebView wv = (WebView) findViewById(R.id.webView);
        // A fully transparent background lets the activity theme show behind the page.
        wv.setBackgroundColor(0x00000000);
        final WebSettings webSettings = wv.getSettings();
        webSettings.setDisplayZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Scales the stored font size: 18 gives 60, 24 gives 80, and 12 gives 40.
        webSettings.setMinimumFontSize(Math.round((fontSize * 60) / 18));

        try {
            String book = getFilesDir().toString() + "/unzipFolder/files/ofertas";
            File f = new File(book + "/" + fileName + ".html");
            InputStream is = new FileInputStream(f);

            // The whole file goes into one buffer before decoding, so multi-byte UTF-8 characters
            // are decoded together.
            int size = is.available();
            byte[] buffer = new byte[size];
            //noinspection ResultOfMethodCallIgnored
            is.read(buffer);
            is.close();

            String text = new String(buffer, "UTF-8");
            // In mode 1, rules for white text on a transparent background are placed right after
            // every style opening tag; pages without one are left unchanged.
            if (mode == 1) {
                text = text.replace("<style>", "<style>body,h1{color: #ffffff;background-color: #00000000;}");
            }
            wv.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);

        } catch (Exception e) {
            // Any failure, including a missing file, is only logged, and the page stays blank.
            e.printStackTrace();
        }
    }
}
