/*
 * Shows one dictionary entry: the "palavra" extra becomes the title and the "texto" extra fills
 * the text view. The dialog theme and a black or white background follow the stored display mode.
 * Without extras the screen stays untitled and the text view keeps its layout content.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.dicionario;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

public class DicionarioInsideActivity extends AppCompatActivity {

    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    Integer mode;
    String word, text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //setup backup
        backupManager = new BackupManager(this);

        //get preferences
        prefs=this.getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor=prefs.edit();
        mode = prefs.getInt("modo", 0);

        //set theme
        if (mode>=1) setTheme(ResourceHelper.getDialogTheme(mode, true));

        setContentView(R.layout.activity_dicionario_inside);

        ScrollView linear=(ScrollView) findViewById(R.id.mainlinear);

        // Only mode 1 gets a black background; mode 0 and every other mode get white.
        if (mode==1) linear.setBackgroundResource(R.color.black);
        else linear.setBackgroundResource(R.color.white);


        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            word=extras.getString("palavra");
            text=extras.getString("texto");
            TextView txt=(TextView) findViewById(R.id.texto);
            txt.setText(text);

            setTitle(word);

        }

    }

}
