/*
 * Shows a short confirmation screen for a chapter. It applies the theme saved under "modo", starts
 * the layout's animated image, and labels the screen with the book name and chapter number passed
 * in the launching intent's extras.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

public class CheckViewActivity extends AppCompatActivity {
    String bookName;
    Integer chapter;
    Integer readTotal;
    Integer mode;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager mBackupManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBackupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        mode = prefs.getInt("modo", 0);
        // Mode 0, which is also the default when "modo" is unset, keeps the default theme.
        // setTheme has to run before setContentView, or the inflated views would not pick up the
        // theme.
        if (mode >= 1) {
            setTheme(ResourceHelper.getThemeId(mode, false));
        }
        setContentView(R.layout.activity_check_view);
        ImageView iv = (ImageView) findViewById(R.id.imageView);
        // The drawable is cast to Animatable before start(), so the layout must give this image an
        // animated drawable or the cast throws ClassCastException.
        Drawable drawable = iv.getDrawable();
        ((Animatable) drawable).start();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bookName = bundle.getString("livro");
            chapter = bundle.getInt("cap");
            readTotal = bundle.getInt("readtotal");
            TextView textView = (TextView) findViewById(R.id.frase);
            // With livro "Salmos" and cap 23 the label reads "Salmos 23". If the cap extra is
            // missing, getInt returns 0.
            textView.setText(bookName+" "+chapter);
        }
    }
}
