/*
 * Displays a single web page in a themed activity: onCreate applies the saved theme, reads the
 * "url" and "title" extras, and loads that page into the layout's WebView with JavaScript enabled.
 * HelperWebViewClient keeps later link clicks inside the same view.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.contact;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

public class WebViewHelperActivity extends AppCompatActivity {
	
	
	/**
	 * URL to be loaded
	 */
    private String url;
    
    /**
     * Preferences
     */
    private SharedPreferences preferences;
    
    /**
     * Theme
     */
    Integer themeMode;
    
    /**
     * BackupManager
     */
    private BackupManager backupManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Initialize backup manager
        backupManager = new BackupManager(WebViewHelperActivity.this);
        
        // Get the preferences
        preferences = getSharedPreferences("Options", MODE_PRIVATE);
        
        // Get the theme
        themeMode = preferences.getInt("modo", 0);
        
 		// Apply the selected theme
        if (themeMode >= 1) {
            // Applied before setContentView so the layout inflates with the chosen theme; a mode
            // of 0 keeps the declared one.
            setTheme(ResourceHelper.getThemeId(themeMode, false));
        }
		
		setContentView(R.layout.activity_web_view_helper);
		
		// Set the title and url
		if (getIntent() != null) {			
			
			// A missing "url" extra yields null, so no page is loaded and only the title and
			// toolbar are set up.
			url = getIntent().getStringExtra("url");			
			setTitle(getIntent().getStringExtra("title"));
			
		} else {
			
			url = "http://www.google.com.br";
			setTitle("");
			
		}
		
		// Load the url
		if (url != null) {
			
			WebView webView = (WebView) findViewById(R.id.webView1);
	       
	        webView.getSettings().setJavaScriptEnabled(true);       	
	        // Without a client, link clicks would be handed to an external browser instead of
	        // staying here.
	        webView.setWebViewClient(new HelperWebViewClient());
	        
	        webView.loadUrl(url);
	        
		}
		
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
		
		
		// Show up action
		if (getSupportActionBar() != null) {
			
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
		}
		
	}
	
	/**
	 * Keeps link navigation inside the WebView
	 *
	 */
	private class HelperWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning false tells the WebView to load the clicked link itself.
			return false;
			
		}
	}

}
