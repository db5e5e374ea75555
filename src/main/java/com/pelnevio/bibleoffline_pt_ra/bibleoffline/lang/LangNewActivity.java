/*
 * Shows a three-tab pager of version and download screens under a themed toolbar, with a banner ad
 * unless the ad-free purchase flag is stored. onCreate reads the shared "Options" preferences for
 * that flag, the theme mode and the last selected tab. It picks the layout and colors from them,
 * reopens the saved tab and writes each newly selected tab back to the same preferences. The ad
 * view is looked up only on the ad layout, and the lifecycle methods forward resume, pause and
 * destroy to it.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.YourApplication;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;

public class LangNewActivity extends AppCompatActivity {

	/**
	 * Theme mode from the "modo" preference: 0 keeps the manifest theme, 1 and above select one
	 * through ResourceHelper, and mode 1 is also the only mode whose tab strip keeps its theme
	 * background.
	 */
	Integer mode;	
	Integer tabIndex;
	Boolean noAds;

	private LangPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	/**
	 * Stays null when the ad-free layout is used, which is why each lifecycle method below checks
	 * it first.
	 */
	private AdView adView;
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private BackupManager mBackupManager;
	
	@Override
	 public void onStart() {
	   super.onStart();
	   // Get tracker.
	   Tracker t = ((YourApplication) getApplication()).getTracker(YourApplication.TrackerName.APP_TRACKER);

	   // Set screen name.
	   t.setScreenName("/Versoes/");

	   // Send a screen view.
	   t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

	 }
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		//INICIA ARQUIVO OPTIONS
		mBackupManager = new BackupManager(this);
		preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		noAds = preferences.getBoolean("compra_noads", false);
		tabIndex = preferences.getInt("tabselect", 0);
		mode = preferences.getInt("modo", 0);
		// The theme has to be set before setContentView so the inflated views use it; with mode 0
		// the default theme is left in place.
		if (mode >= 1){
       int currentTheme = ResourceHelper.getThemeId(mode, false);
       setTheme(currentTheme);
		}
       
		// The two layouts differ in whether they hold the ad view; R.id.adView is only looked up
		// further down when ads are shown.
		if(noAds){
       setContentView(R.layout.activity_lang_new_noads);
		}else{
        setContentView(R.layout.activity_lang_new);
		}

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (ResourceHelper.isDarkMode(mode)){
        	toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        }	

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        pagerAdapter = new LangPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);
    	viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        
        // Every mode except 1 paints the tab strip white, including mode 0.
        if (mode != 1){
	        tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        }
        if (ResourceHelper.isDarkMode(mode)){
        	tabLayout.setTabTextColors(ContextCompat.getColorStateList(this, R.color.state_list));
        }
        tabLayout.setupWithViewPager(viewPager);
        // The saved tab is restored before the listener below is attached, so this restore does
        // not itself trigger a preference write.
        viewPager.setCurrentItem(tabIndex);
        // Remember the selected tab
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

          public void onPageScrollStateChanged(int state){
        	  
          }
          
          public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
          }
          
          public void onPageSelected(int position){
        	  String TAG = "Plano: Posicao:";
        	  Log.v(TAG, position+"");
			  // commit writes synchronously, so the tab is already stored when the next onCreate
			  // reads "tabselect".
			  preferencesEditor.putInt("tabselect", position);
			  preferencesEditor.commit();
          }
      });
       //FIM SELECIONAR ABA ORIGINAL
        if(!noAds){
	        adView = (AdView) findViewById(R.id.adView);
	        AdRequest adRequest = new AdRequest.Builder().build();
          adView.loadAd(adRequest);
        }
	}
	
  public class LangPagerAdapter extends FragmentPagerAdapter {

    public LangPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
        case 0:
            // Each fragment gets its 1-based tab number, e.g. position 0 yields newInstance(1);
            // positions past 2 fall to the null default, which getCount keeps the pager from
            // requesting.
            return VersionsFragment.newInstance(position + 1);
        case 1:
        	return VersionSelectFragment2.newInstance(position + 1);
        case 2:
        	return AudioDownloadFragment.newInstance(position + 1);
        default:
            return null;
        }
    }

  	@Override
    public CharSequence getPageTitle(int position) {
          switch (position) {
          	case 0:
            return getString(R.string.lang_slide1);

          	case 1:
            return getString(R.string.lang_slide2);

          	case 2:
          	return getString(R.string.lang_slide3);

          	default:
        	return null;
          }
  	}
    
    /**
     * Must stay equal to the number of cases handled in getItem and getPageTitle.
     */
    @Override
    public int getCount() {
        return 3;
    }
  }

  	@Override
	public void onResume(){
		super.onResume();
		// adView is only non-null on the ad layout, so the ad-free screen skips resume, pause and
		// destroy entirely.
		if(adView != null){
			adView.resume();
		}
	}
	@Override
	public void onPause(){
		super.onPause();
		if(adView != null){
    	adView.pause();//RODAR POR ÚLTIMO
		}
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(adView != null){
		adView.destroy();
		}
	}
}
