/*
 * Shows one study page in a WebView. onCreate reads display settings from the "Options"
 * preferences, applies the saved theme, lays out the screen and passes the "item" extra to
 * loadStudy. loadStudy reads the HTML file named after that item from the app's files folder,
 * adjusts its colours for mode 1 and loads it. The fontSize and mode fields are read in onCreate
 * before loadStudy runs, because loadStudy uses both.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos;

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

public class EstudosInsideActivity extends AppCompatActivity {
    String[] books;
    Integer mode;
    Boolean noAds;
    Float fontSize;
    String version;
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
        fontSize = prefs.getFloat("fonte",18);
        mode = prefs.getInt("modo",0);
        version = prefs.getString("versaob", getString(R.string.versaob));
        books = ResourceHelper.getBookNames(version, this);

        // setTheme has to run before setContentView so the inflated layout uses the theme; mode 0
        // keeps the activity's default theme.
        if(mode>=1){
            setTheme(ResourceHelper.getThemeId(mode, true));
        }
        setContentView(R.layout.activity_estudos_inside);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Bundle extras = getIntent().getExtras();

        // With no extras, or if anything in this block throws, the exception is ignored and the
        // page stays blank.
        if (extras != null) {
            try{
                String item = extras.getString("item");
                setTitle(getString(R.string.apo_estudos_menu));
                loadStudy(item);
            }catch(Exception ex){

            }
        }
    }

    /**
     * Reads <filesDir>/unzipFolder/files/estudosapostolicos/<item>.html, so the files must already
     * be in place there; the transparent background lets the theme colour show behind the page.
     */
    protected void loadStudy(String item) {
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.setBackgroundColor(0x00000000);

        WebSettings s = webView.getSettings();
        s.setDisplayZoomControls(true);
        s.setLoadWithOverviewMode(true);
        s.setUseWideViewPort(true);
        // The minimum font size scales with the saved size against its default of 18: 18 gives 60,
        // and 24 gives round(60*24/18) = 80.
        s.setMinimumFontSize(Math.round(60.0F*fontSize/18));
        String text = "";
        try {
            String path = getFilesDir().toString() + "/unzipFolder/files/estudosapostolicos";

            String str = path+"/"+item+".html";
            InputStream is = new FileInputStream (new File (str));
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            text = new String(buffer, "UTF-8");
            // In mode 1 only, a CSS rule for white text on a transparent background is placed at
            // the start of every <style> block; a page without <style> is left as it is.
            if(mode==1){
                text = text.replace("<style>","<style>body,h1{color: #ffffff;background-color: #00000000;}");
            }
            webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
