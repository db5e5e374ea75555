/*
 * Contact and support screen: each row click reaches rowClick, which routes it by view id to a
 * handler that opens a social page, FAQ, legal page or store listing, or composes a support email.
 * Most web pages open in WebViewHelperActivity through "url" and "title" extras. onCreate reads
 * the shared "Options" preferences for theme and Bible version and stores the package version in
 * appVersion. sendEmail later puts both values into the message body together with the device
 * name.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.contact;

import android.app.backup.BackupManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TableRow;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

public class ContactActivity extends AppCompatActivity {
	
	
    /**
     * Preferences
     */
    private SharedPreferences preferences;
    
    /**
     * Bible version
     */
    String bibleVersion;
    /**
     * App version
     */
    String appVersion = "1";
    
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
        
        // Backup Manager
        backupManager = new BackupManager(ContactActivity.this);
        
        // Get the preferences
        preferences = getSharedPreferences("Options", MODE_PRIVATE);
        
        // Get the values we need
        bibleVersion = preferences.getString("versaob", getString(R.string.versaob));        
        // A missing "modo" key reads as 0, which keeps the theme declared for the activity.
        themeMode = preferences.getInt("modo", 0);
		
		
		// Apply the selected theme
	    if (themeMode >= 1) {
	        // Must run before setContentView so the inflated views pick up the chosen theme.
	        setTheme(ResourceHelper.getThemeId(themeMode, false));
	    }
		
        setContentView(R.layout.activity_contact);
        
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The up arrow enabled at the end of onCreate is shown on this toolbar once it becomes the
        // support action bar.
        setSupportActionBar(mToolbar);
        
		try {			
			// On failure appVersion keeps its initial "1" and setTitle is skipped, leaving the
			// default title.
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			
			// The version name, e.g. "2.3", fills the title format string.
			setTitle(String.format(getString(R.string.changelog_title1), appVersion));
			
		
		} catch (PackageManager.NameNotFoundException e) {			
			e.printStackTrace();
		}
		
		// If this is the bemobi build, hide the rate row
        if ("pt_ra_paid".equals("pt_ra_paid_bemobi")) {
            
            
            TableRow twRate = (TableRow) findViewById(R.id.rate);		
            twRate.setVisibility(View.INVISIBLE);
        }
		
		
		// Show up action
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		
	}

	/**
	 * Handles click rows
	 * @param v the view clicked
	 */
	public void rowClick(View v) {
		
		// Ids not listed here fall through without any action.
		switch (v.getId()) {
		
			case R.id.facebook:
				
				openFacebook();
				
				break;
			
			case R.id.instagram:
				
				openInstagram();
				
				break;
				
			case R.id.twitter:
				
				openTwitter();
				
				break;
				
			case R.id.googleplus:
				
				openGooglePlus();
				
				break;
				
			case R.id.youtube:
				
				openYoutube();
				
				break;
				
			case R.id.rate:
	            
	            openRateApp();
	            
	            break;
	         
	            
			case R.id.faq:
	            
	            openFaq();
	            
	            break;
	            
			case R.id.anuncie:
	            
	            openAdvertise();
	            
	            break;
	            
			case R.id.privacy:
	            
	            openPrivacyPolicy();
	            
	            break;
	            
	            
			case R.id.termos:
	            
	            openTerms();
	            
	            break;
	            
				// When send email is clicked
				case R.id.mail:		
				
					sendEmail();
					
					break;
						
		
		}		
		
	}
    
    protected void openFacebook() {
		
    	// Passes the page address and toolbar title as extras that WebViewHelperActivity reads in
    	// its onCreate.
    	Intent mIntent = new Intent(this, WebViewHelperActivity.class);
        mIntent.putExtra("url", "http://touch.facebook.com/sampleapp");
        mIntent.putExtra("title", "Facebook");
        startActivity(mIntent);

	}

    
    protected void openInstagram() {
		
    	Uri uri = Uri.parse("http://instagram.com/_u/sampleapp");
        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);

        // Limits the intent to the app with that package, so when that app is absent startActivity
        // throws and the catch opens the web profile instead.
        instagramIntent.setPackage("com.instagram.android");

        try {
            startActivity(instagramIntent);
        } catch (ActivityNotFoundException e) {
        	
        	Intent mIntent = new Intent(this, WebViewHelperActivity.class);
            mIntent.putExtra("url", "http://instagram.com/sampleapp");
            mIntent.putExtra("title", "Instagram");
            startActivity(mIntent);
            
        }
	}
    
    
    protected void openTwitter() {
		
    	Intent mIntent = new Intent(this, WebViewHelperActivity.class);
        mIntent.putExtra("url", "https://twitter.com/sampleapp");
        mIntent.putExtra("title", "Twitter");
        startActivity(mIntent);

	}
    
    protected void openGooglePlus() {
		
    	Intent mIntent = new Intent(this, WebViewHelperActivity.class);
        mIntent.putExtra("url", "https://plus.google.com/communities/000000000000000000000");
        mIntent.putExtra("title", "Google Plus");
        startActivity(mIntent);

	}

	protected void openYoutube() {
		Intent mIntent = new Intent(this, WebViewHelperActivity.class);
        mIntent.putExtra("url", "https://www.youtube.com/channel/UC0000000000000000000000");
        mIntent.putExtra("title", "Youtube");
        startActivity(mIntent);

	}
    
    protected void openRateApp() {
		try 
        {
    		// Opens the store listing for this app's own package; any exception, e.g. when no app
    		// handles market links, is swallowed and nothing appears.
    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));            
        } 
        catch (Exception e) 
        {
        	
        }
	}
    
    
    protected void openFaq() {
		
        Intent mIntent = new Intent(this, WebViewHelperActivity.class);
        mIntent.putExtra("url", "http://www.app-site.example/faq-novo/");
        mIntent.putExtra("title", "FAQ");
        startActivity(mIntent);

	}
    
    protected void openAdvertise() {
		
        Intent mIntent = new Intent(this, WebViewHelperActivity.class);
        mIntent.putExtra("url", "https://drive.google.com/file/d/0000000000000000000000000000/view");
        mIntent.putExtra("title", getString(R.string.anuncie));
        startActivity(mIntent);

	}
    
    protected void openPrivacyPolicy() {
		
        Intent mIntent = new Intent(this, WebViewHelperActivity.class);
        mIntent.putExtra("url", "http://www.app-site.example/privacy/");
        mIntent.putExtra("title", getString(R.string.privacy_policy));
        startActivity(mIntent);

	}
    
    protected void openTerms() {
		
        Intent mIntent = new Intent(this, WebViewHelperActivity.class);
        mIntent.putExtra("url", "http://www.app-site.example/terms/");
        mIntent.putExtra("title", getString(R.string.terms_use));
        startActivity(mIntent);

	}
    
	/**
	 * Sends an email to the support team
	 * using a mail application
	 */
	protected void sendEmail() {
	
        String[] TO = {"contact@app-site.example"};
    
        Intent emailIntent = new Intent(Intent.ACTION_SEND);        
        emailIntent.setData(Uri.parse("mailto:"));
        // The message/rfc822 type narrows the chooser to apps that accept email messages.
        emailIntent.setType("message/rfc822");
        
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);        
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - Android");
        // The body begins with diagnostics, e.g. "App version: 2.3", then the device name and the
        // Bible version key, followed by a blank line for the user's own text.
        String additionalInfo = 
        		"App version: " + appVersion + "\n" +
        		"Device name: " + getDeviceName()+ "\n" +
        		"Bible version: " + bibleVersion + "\n\n";		        
        emailIntent.putExtra(Intent.EXTRA_TEXT, additionalInfo);

        try {
        	
            // A chooser lets the user pick the mail app each time; if no activity can be started,
            // the catch shows a long snackbar instead.
            startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
            
            
        } catch (android.content.ActivityNotFoundException ex) {
        	

    		Snackbar.make(findViewById(android.R.id.content), getString(R.string.send_email_fail), Snackbar.LENGTH_LONG).show();
    		
        }

	}
	
	
	
	/**
	 * Returns the model alone when it already begins with the manufacturer, otherwise both joined
	 * by a space; e.g. manufacturer "acme" with model "X1" gives "Acme X1", and with model "acme
	 * X1" also gives "Acme X1". The prefix test is case-sensitive.
	 */
	public String getDeviceName() {
		String lManufacturer = Build.MANUFACTURER;
		String lModel = Build.MODEL;
		if (lModel.startsWith(lManufacturer)) {
			return capitalizeFirst(lModel);
		}
		return capitalizeFirst(lManufacturer)  + " " + lModel;   
		
	}
	
	private String capitalizeFirst(String pLine) {		
		// Null or empty input yields an empty string rather than throwing on charAt.
		if (pLine == null || pLine.length() == 0) {   		
			return "";  
			
		}
		
		char charAt = pLine.charAt(0);
		
		// Input that already starts with a capital is returned unchanged.
		if (Character.isUpperCase(charAt)) {   
			return pLine;  
			
		}
		
		// Only the first character changes, e.g. "acme" becomes "Acme"; the rest keeps its case.
		return Character.toUpperCase(charAt) + pLine.substring(1);
		
	}
	
}
