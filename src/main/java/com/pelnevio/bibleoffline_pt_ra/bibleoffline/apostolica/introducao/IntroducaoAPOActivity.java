/*
 * Shows an introduction page in a WebView, styled by the saved preferences. onCreate reads the
 * font size and theme mode from the "Options" preferences, applies the theme and layout, and then
 * calls loadIntroduction. That method reads a fixed HTML file from the app's unzipped files
 * folder, adjusts its colours for mode 1 and loads it.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.introducao;

import android.app.backup.BackupManager;
import android.content.Context;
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

public class IntroducaoAPOActivity extends AppCompatActivity {
    Integer mode;
    Boolean noAds;
    String version;
    Float fontSize;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        noAds = prefs.getBoolean("compra_noads",false);
        mode = prefs.getInt("modo",0);
        fontSize = prefs.getFloat("fonte",18);
        version = prefs.getString("versaob", getString(R.string.versaob));
        // The theme must be set before setContentView to affect the layout; mode 0 keeps the
        // default theme.
        if(mode>=1){
            setTheme(ResourceHelper.getThemeId(mode, true));
        }
        setContentView(R.layout.activity_introducao_apo);

        setTitle(getString(R.string.apo_introducao_menu));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Runs after the preferences are read, because loadIntroduction uses fontSize and mode.
        loadIntroduction();
    }

    /**
     * Reads <filesDir>/unzipFolder/files/introducao/introducao.html; a transparent background lets
     * the theme colour show behind the page.
     */
    protected void loadIntroduction() {
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.setBackgroundColor(0x00000000);

        WebSettings s = webView.getSettings();
        s.setDisplayZoomControls(true);
        s.setLoadWithOverviewMode(true);
        s.setUseWideViewPort(true);
        // The minimum font size scales from the default of 18: a saved size of 18 gives 60, and 27
        // gives 90.
        s.setMinimumFontSize(Math.round(60.0F*fontSize/18));
        String text = "";
        try {
            String path = getFilesDir().toString() + "/unzipFolder/files/introducao";

            InputStream is = new FileInputStream (new File (path+"/introducao.html"));
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            text = new String(buffer, "UTF-8");
            // In mode 1, white text on a transparent background is injected into every <style>
            // block; pages without one are unchanged.
            if(mode==1){
                text = text.replace("<style>","<style>body,h1{color: #ffffff;background-color: #00000000;}");
            }

            webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
