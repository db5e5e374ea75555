/*
 * Shows one Bible character's article. The "item" extra names an HTML file in the app's unpacked
 * files folder; the file is read whole and shown in a WebView. Font size and theme come from the
 * "Options" preferences. In mode 1 a style rule is injected so the page text turns white on a
 * transparent background.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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

public class PersonagensInsideActivity extends AppCompatActivity {

    private SharedPreferences preferences;
    private BackupManager backupManager;
    private SharedPreferences.Editor preferencesEditor;
    Integer mode;
    Float fontSize;
    String version;

    Boolean noAds;
    String[] verses;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        noAds = preferences.getBoolean("compra_noads", false);
        mode = preferences.getInt("modo", 0);
        version = preferences.getString("versaob", getString(R.string.versaob));
        fontSize = preferences.getFloat("fonte", 18.0F);

        verses = ResourceHelper.getBookNames(version, this);

        // setTheme runs before setContentView so that the layout is inflated with the chosen
        // theme.
        if (mode >= 1) { setTheme(ResourceHelper.getThemeId(mode, true)); }
        setContentView(R.layout.activity_estudos_inside);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Bundle extras = getIntent().getExtras();

        // Without extras nothing is loaded and the WebView stays blank; any exception thrown while
        // loading is also swallowed here.
        if (extras != null) {
            try {
                String tema = extras.getString("item");
                setTitle(getString(R.string.apo_personagens_menu));
                loadCharacter(tema);
            } catch (Exception e) {

            }
        }
    }

    protected void loadCharacter(String personagem) {

        WebView webView = (WebView) findViewById(R.id.webView);
        // Transparent so the themed activity background shows through behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);

        WebSettings webSettings = webView.getSettings();

        webSettings.setDisplayZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Scales the stored font size so that the default of 18 maps to 60; e.g. 12 gives round(12
        // × 60 / 18) = 40.
        webSettings.setMinimumFontSize(Math.round(fontSize * 60 / 18));

        try {

            // Reads <files dir>/unzipFolder/files/personagens/<name>.html; a missing file throws,
            // the exception is caught below, and the page stays empty.
            String path = getFilesDir().toString() + "/unzipFolder/files/personagens";
            InputStream is = new FileInputStream(new File(path + "/" + personagem + ".html"));
            int size = is.available();
            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            String htmlString = new String(buffer, "UTF-8");

            if(mode == 1) {
                // replace changes every "<style>" occurrence; a page without one gets no extra
                // rule and keeps its own colours.
                webView.loadDataWithBaseURL(null, htmlString.replace("<style>", "<style>body,h1{color: #ffffff;background-color: #00000000;}"), "text/html", "utf-8", null);
            } else {
                webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }


}
