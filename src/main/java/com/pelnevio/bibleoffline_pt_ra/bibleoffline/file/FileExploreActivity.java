package com.pelnevio.bibleoffline_pt_ra.bibleoffline.file;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

/**
 * Hosts ExplorerFragment, which lists the app's external files and imports a chosen SQLite Bible.
 * VersionsFragment starts it with no extras. After a successful import the fragment replaces the
 * content of its container with HomeFragment, so the container needs an id.
 */
public class FileExploreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("Options", MODE_PRIVATE);
        int mode = prefs.getInt("modo", 0);
        // The theme must be set before setContentView. Mode 0 keeps the declared theme.
        if (mode >= 1) {
            setTheme(ResourceHelper.getThemeId(mode, false));
        }
        setContentView(R.layout.activity_file_explore);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.import_titulo));

        // On a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.explorer_container, new ExplorerFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
