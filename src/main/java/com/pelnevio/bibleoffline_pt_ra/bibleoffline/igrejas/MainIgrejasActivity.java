package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.TabPagerAdapter;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth.LoginEventActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

/**
 * The church screen (drawer item church_menu). One tab shows the events near the map centre
 * (ChurchMapFragment), the other the nearby churches (ChurchMapFragment2); the button opens
 * AddEventActivity, through sign-in (LoginEventActivity) while nobody is signed in.
 */
public class MainIgrejasActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences("Options", MODE_PRIVATE);
        int mode = preferences.getInt("modo", 0);
        // Mode 0 keeps the manifest theme.
        if (mode >= 1) {
            setTheme(ResourceHelper.getThemeId(mode, false));
        }
        setContentView(R.layout.activity_main_igrejas);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(ChurchMapFragment.newInstance("", ""), getString(R.string.igrejas_tab_eventos));
        adapter.addFragment(ChurchMapFragment2.newInstance("", ""), getString(R.string.igrejas_tab_igrejas));
        ViewPager viewPager = (ViewPager) findViewById(R.id.igrejas_viewpager);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.igrejas_tabs);
        tabLayout.setupWithViewPager(viewPager);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    startActivity(new Intent(MainIgrejasActivity.this, AddEventActivity.class));
                } else {
                    startActivity(new Intent(MainIgrejasActivity.this, LoginEventActivity.class));
                }
            }
        });
    }

    /**
     * The map tabs ask for the location permission with request code 99 and set up the location
     * client only when it is already granted, so the screen is built again once it is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 99 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
