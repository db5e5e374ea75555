/*
 * Shows one book's introduction as an HTML page in a WebView, styled from the shared "Options"
 * preferences. onCreate reads the display mode, Bible version and font size, looks up the book's
 * display name for the title, then passes the "livro" extra to loadChapter. loadChapter reads the
 * matching HTML file from the unpacked content folder in app-private storage and loads it.
 * fontSize must be set in onCreate before loadChapter runs, because loadChapter scales the page's
 * minimum font from it.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.io.File;
import java.io.FileInputStream;

public class IntroCapituloAPOActivity extends AppCompatActivity {

    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    String[] books;
    Float fontSize;
    Boolean noAds;
    Integer mode;
    String version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //setup backup
        backupManager = new BackupManager(this);

        //get preferences
        prefs=this.getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor=prefs.edit();
        noAds = prefs.getBoolean("compra_noads", false);
        mode = prefs.getInt("modo", 0);
        version=prefs.getString("versaob", getString(R.string.versaob));
        fontSize=prefs.getFloat("fonte", 18);

        // The name list depends on the chosen version and is indexed by
        // ResourceHelper.getBookIndex(livro) to build the title.
        books = ResourceHelper.getBookNames(version,this);

        //set theme
        if (mode>=1) setTheme(ResourceHelper.getThemeId(mode, true));

        setContentView(R.layout.activity_intro_capitulo_apo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            // Any exception in this block is swallowed, for example a null "livro" extra, and the
            // screen keeps its default title with no page loaded.
            try {
                String livro=extras.getString("livro");
                setTitle(getString(R.string.apo_introducao_menu)+" - "+books[ResourceHelper.getBookIndex(livro)]);
                loadChapter(livro);
            } catch(Exception e) {}
        }

    }

    protected void loadChapter(String livro){

        WebView webview = (WebView) findViewById(R.id.webView);
        WebSettings settings = webview.getSettings();
        webview.setBackgroundColor(Color.TRANSPARENT);

        settings.setDisplayZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Maps the stored size onto the WebView minimum font, with 18 as the baseline that gives
        // 60: a stored 24 gives round(60*24/18) = 80.
        settings.setMinimumFontSize(Math.round(60*fontSize/18));

        try {
            // Each book's page is read from <book>.html in files/unzipFolder/files/capitulos
            // inside the app's files directory.
            String root = getFilesDir().toString()+"/unzipFolder/files";
            String dir=root+"/capitulos";
            File fin= new File(dir+"/"+livro+".html");
            FileInputStream fis = new FileInputStream(fin);
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            String texto=new String(buffer,"UTF-8");

            // Mode 1 adds white-on-black rules at the start of the page's style block; a page with
            // no "<style>" tag is loaded unchanged.
            if (mode==1) {
                texto=texto.replace("<style>","<style>body,h1{color: #ffffff;background-color: #000000;}");
            }

            webview.loadDataWithBaseURL(null, texto, "text/html", "utf-8", null);
        } catch (Exception e){
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId =item.getItemId();
        if (itemId== android.R.id.home){
            // Navigate "up" the stack
            onBackPressed();
            return true;
        }
        else return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

}
