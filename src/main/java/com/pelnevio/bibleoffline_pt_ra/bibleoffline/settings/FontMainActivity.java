/*
 * Lets the user choose night mode, font size and font type. onCreate reads the current values from
 * the "Options" preferences and shows them in the switch, the seek bar and the four font buttons;
 * buttonClicked and highlightFontType share the coloring, and selectedFontType holds the choice.
 * Nothing is saved until OK, which writes the choices both to "Options" and, under "NEW_" keys, to
 * the default preferences, then opens NewPlanoTexto when a plan name came in the extras and
 * YourAppMainActivity otherwise. Cancel closes the screen without writing anything.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

public class FontMainActivity extends Activity {

    SeekBar fontSizeSeekBar;
    TextView fontSizeText;
    Button normalFontButton, monoSpaceFontButton, sansSerifFontButton, serifFontButton;
    float fontSize;
    /**
     * selectedFontType is the pending choice saved on OK: 0 normal, 1 monospace, 2 sans serif, 3
     * serif.
     */
    Integer themeMode, fontType, selectedFontType; // taken from preferences
    int unselectedColor;
    /**
     * prefsEditor writes the default preferences, and prefsEditor2 writes "Options".
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Stays null unless the extras carry "PLANO"; that decides where OK navigates.
     */
    String planName;
    int planTab, planTabVersion, planTabTotal;
    private SharedPreferences prefs;
    private BackupManager backupManager;
    private SharedPreferences.Editor prefsEditor2;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);
        // acessa as options
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor2 = prefs.edit();
        themeMode = prefs.getInt("modo", 0);
        // Falls back to 18 when "fonte" has not been saved yet.
        fontSize = prefs.getFloat("fonte", 18);
        fontType = prefs.getInt("fonte_tipo", 0);

        // Has to come before setContentView so the layout inflates with the theme.
        if (themeMode >= 1) {
            setTheme(ResourceHelper.getThemeId(themeMode, true));
        }
        setContentView(R.layout.activity_font_main);

        //Get the extras from parent
        final Bundle extras = getIntent().getExtras();
        // With no extras, the plan fields keep 0 and null, and OK goes to the main screen.
        if (extras != null) {
            planTab = extras.getInt("bibleoffline.newplano.PLANO_TAB", 0);
            planName = extras.getString("bibleoffline.newplano.PLANO");  // null if passed from main
            planTabVersion = extras.getInt("bibleoffline.newplano.PLANO_TAB_VER", 0);
            planTabTotal = extras.getInt("bibleoffline.newplano.PLANO_TAB_TOTAL", 0);
            }

        //switch
        final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = defaultPrefs.edit();

        final Switch nightSwitch = ((Switch) findViewById(R.id.noturnoSwitch));
        LinearLayout mainlinear = (LinearLayout) findViewById(R.id.mainlinear);

        // Only mode 1 counts as night; any other value shows the switch off on a white background.
        if (themeMode==1) {
            nightSwitch.setChecked(true);
            mainlinear.setBackgroundResource(R.color.black);
            }
        else {
            nightSwitch.setChecked(false);
            mainlinear.setBackgroundResource(R.color.white);
            }

        normalFontButton = (Button) findViewById(R.id.buttonNormal);
        monoSpaceFontButton = (Button) findViewById(R.id.buttonMonoSpace);
        sansSerifFontButton = (Button) findViewById(R.id.buttonSansSerif);
        serifFontButton = (Button) findViewById(R.id.buttonSerif);

        unselectedColor = android.support.v4.content.ContextCompat.getColor(getApplicationContext(), android.R.color.secondary_text_dark);
        // A stored fontType outside 0 to 3 highlights no button, but it is still copied to
        // selectedFontType and saved again on OK unless a button is tapped.
        highlightFontType(fontType);
        selectedFontType = fontType;
        // Seekbar
        fontSizeSeekBar = (SeekBar) findViewById(R.id.seekBarFonte);
        // Rounds the stored float, so 17.6 shows as 18.
        fontSizeSeekBar.setProgress(Math.round(fontSize));
        fontSizeText = (TextView) findViewById(R.id.textFonte);
        fontSizeText.setText(String.valueOf(Math.round(fontSize)));

        // The listener only updates the label; OK reads the seek bar itself when saving.
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar fontSizeSeekBar, int progress, boolean fromUser) {
                // when the progress has changed
                try {
                    int newFontsize;
                    // A progress of 7 shows 10, and 24 shows 24.
                    if (progress>10) {newFontsize=progress;} else {newFontsize=10;} // font cant be smaller than 10
                    fontSizeText.setText(String.valueOf(newFontsize));
                } catch (Exception e) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar fontSizeSeekBar) {
                // when you start to touch the slider

            }

            @Override
            public void onStopTrackingTouch(SeekBar fontSizeSeekBar) {
                // when you remove your finger from the slider
            }
        });

        // Ok Button
        final Button button_ok = (Button) findViewById(R.id.buttonOk);
        button_ok.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
              // save settings for dark mode

                if (nightSwitch.isChecked()) {
                    prefsEditor.putBoolean("NEW_modo", true);
                    prefsEditor2.putInt("modo", 1);
                } else {
                    prefsEditor.putBoolean("NEW_modo", false);
                    int OldTheme = prefs.getInt("modo2", 0);
                    prefsEditor2.putInt("modo", OldTheme);
                }

                int newFontsize;
                // The same 10 floor as the label, so the saved size matches what was shown.
                if (fontSizeSeekBar.getProgress()>10) {newFontsize=fontSizeSeekBar.getProgress();} else {newFontsize=10;} // font cant be smaller than 10
                prefsEditor.putInt("NEW_fonte", newFontsize);
                // "fonte" is stored as a float, "NEW_fonte" as an int and "NEW_fonte_tipo" as a
                // string; a reader must use the matching getter, or SharedPreferences throws
                // ClassCastException.
                prefsEditor2.putFloat("fonte", newFontsize);
                prefsEditor2.putInt("fonte_tipo", selectedFontType);
                prefsEditor.putString("NEW_fonte_tipo", String.valueOf(selectedFontType));

                // apply writes in the background, so the next activity may start before the writes
                // reach disk, though it reads the updated values from memory.
                prefsEditor.apply();
                prefsEditor2.apply();
                backupManager.dataChanged();

                // Returns to the plan text with its tab and version; the extras read into
                // planTabTotal are not passed on.
                if (planName != null) {
                    Intent intent = new Intent(FontMainActivity.this, NewPlanoTexto.class);
                    intent.putExtra("bibleoffline.newplano.PLANO",planName);
                    intent.putExtra("bibleoffline.newplano.PLANO_TAB",planTab);
                    intent.putExtra("bibleoffline.newplano.PLANO_TAB_VER",planTabVersion);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    } else {
                    Intent intent = new Intent(FontMainActivity.this, YourAppMainActivity.class);
                    startActivity(intent);
                }



            }
        });

        // Cancel Button
        final Button button_cancel = (Button) findViewById(R.id.buttonCancel);
        // Closes without applying either editor, so the stored values stay as they were.
        button_cancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                FontMainActivity.this.finish();
            }
        });
    }

    // Selects the clicked font type and highlights its button
    public void buttonClicked(View view) {
        // Matched by view id; any other view leaves both the colors and the selection unchanged.
        if (view.getId() == R.id.buttonNormal) {
            normalFontButton.setTextColor(ResourceHelper.getThemeColor(this, R.attr.colorAccent));
            monoSpaceFontButton.setTextColor(unselectedColor);
            sansSerifFontButton.setTextColor(unselectedColor);
            serifFontButton.setTextColor(unselectedColor);
            selectedFontType = 0;
            }
        else if (view.getId() == R.id.buttonMonoSpace) {
        monoSpaceFontButton.setTextColor(ResourceHelper.getThemeColor(this, R.attr.colorAccent));
        normalFontButton.setTextColor(unselectedColor);
        sansSerifFontButton.setTextColor(unselectedColor);
        serifFontButton.setTextColor(unselectedColor);
        selectedFontType = 1;
        }
        else if (view.getId() == R.id.buttonSansSerif) {
        sansSerifFontButton.setTextColor(ResourceHelper.getThemeColor(this, R.attr.colorAccent));
        normalFontButton.setTextColor(unselectedColor);
        monoSpaceFontButton.setTextColor(unselectedColor);
        serifFontButton.setTextColor(unselectedColor);
        selectedFontType = 2;
        }
        else if (view.getId() == R.id.buttonSerif) {
        serifFontButton.setTextColor(ResourceHelper.getThemeColor(this, R.attr.colorAccent));
        normalFontButton.setTextColor(unselectedColor);
        monoSpaceFontButton.setTextColor(unselectedColor);
        sansSerifFontButton.setTextColor(unselectedColor);
        selectedFontType = 3;
    }
}

    /**
     * Colors the button for the given type without changing selectedFontType; a value outside 0 to
     * 3 changes nothing, and a null Integer throws when unboxed.
     */
    public void highlightFontType(Integer modeURL) {
        switch (modeURL) {
            case 0: //  NORMAL
                normalFontButton.setTextColor(ResourceHelper.getThemeColor(this, R.attr.colorAccent));
                monoSpaceFontButton.setTextColor(unselectedColor);
                sansSerifFontButton.setTextColor(unselectedColor);
                serifFontButton.setTextColor(unselectedColor);
                break;
            case 1: // monospace
                monoSpaceFontButton.setTextColor(ResourceHelper.getThemeColor(this, R.attr.colorAccent));
                normalFontButton.setTextColor(unselectedColor);
                sansSerifFontButton.setTextColor(unselectedColor);
                serifFontButton.setTextColor(unselectedColor);
                break;

            case 2: // sans serif
                sansSerifFontButton.setTextColor(ResourceHelper.getThemeColor(this, R.attr.colorAccent));
                normalFontButton.setTextColor(unselectedColor);
                monoSpaceFontButton.setTextColor(unselectedColor);
                serifFontButton.setTextColor(unselectedColor);
                break;

            case 3: // serif
                serifFontButton.setTextColor(ResourceHelper.getThemeColor(this, R.attr.colorAccent));
                normalFontButton.setTextColor(unselectedColor);
                monoSpaceFontButton.setTextColor(unselectedColor);
                sansSerifFontButton.setTextColor(unselectedColor);
                break;


        }
    }





}
