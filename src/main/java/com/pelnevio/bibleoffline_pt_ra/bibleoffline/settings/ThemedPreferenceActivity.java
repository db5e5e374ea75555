/*
 * An abstract PreferenceActivity base that sends content views, the menu inflater, the action bar,
 * the title and the lifecycle calls through an AppCompatDelegate, so subclasses get a support
 * action bar. The delegate is created lazily and must be installed and created before
 * super.onCreate. Every content method reloads the "Options" preferences and theme mode, but only
 * setContentView(int) applies the theme.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;

public abstract class ThemedPreferenceActivity extends PreferenceActivity {
    /**
     * Static, so all instances share these; each onCreate or content call overwrites them.
     */
    private static SharedPreferences prefs;
    private static BackupManager backupManager;
    private AppCompatDelegate delegate;
    private static SharedPreferences.Editor prefsEditor;
    Integer themeMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        backupManager = new BackupManager(this);
        // acessa as options
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        themeMode = prefs.getInt("modo", 0);
        // installViewFactory has to run before super.onCreate so that views inflated later go
        // through the delegate's factory.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    public android.support.v7.app.ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void setContentView(int layoutResID) {
        backupManager = new BackupManager(this);
        // acessa as options
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        themeMode = prefs.getInt("modo", 0);

        // The theme is set before the delegate inflates the layout; the View overloads skip this
        // because their views already exist.
        if (themeMode >= 1) {
            setTheme(ResourceHelper.getThemeId(themeMode, true));
        }

        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        backupManager = new BackupManager(this);
        // acessa as options
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        themeMode = prefs.getInt("modo", 0);
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        backupManager = new BackupManager(this);
        // acessa as options
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        themeMode = prefs.getInt("modo", 0);
        getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        backupManager = new BackupManager(this);
        // acessa as options
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        themeMode = prefs.getInt("modo", 0);
        getDelegate().addContentView(view, params);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Passes the title to the delegate so the support action bar shows it.
        getDelegate().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public void invalidateOptionsMenu() {
        // Routes this to the delegate and does not call super.
        getDelegate().invalidateOptionsMenu();
    }

    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            // Created on first use with a null callback, and reused afterwards.
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }
}
