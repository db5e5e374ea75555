/*
 * Shows the splash layout, zeroes two stack-size counters in the "Options" preferences, then a
 * background thread waits about two seconds before closing this screen and opening the main
 * activity with the same intent extras. The running flag can end the wait early, and skipMain
 * stops the main activity from being started.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.splash;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

public class Splash extends Activity {

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    //Backup
    private BackupManager backupManager;

    /**
     * While true the thread keeps counting time; once false the wait loop ends right away.
     */
    protected boolean running = true;
    public boolean skipMain = false;
    /**
     * Total wait in milliseconds, counted in 100 ms steps, so 2000 gives 20 sleeps.
     */
    protected int splashDelay = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        //backup
        backupManager = new BackupManager(this);

        this.prefs = this.getSharedPreferences("Options", MODE_PRIVATE);
        this.prefsEditor = prefs.edit();

        //Reiniciar o Stack
        prefsEditor.putInt("backstackkey_size", 0);
        prefsEditor.putInt("tfragment_size", 0);
        // commit writes synchronously, so the zeroed counters are stored before later screens read
        // them.
        prefsEditor.commit();

        // Inicializando o resourcehelper
        ResourceHelper.initialize();

        Thread mThread = new Thread() {
            @Override
            public void run() {
                int duration = 0;
                try {
                    while (running && (duration < splashDelay)) {
                        sleep(100);
                        if (running) {
                            duration += 100;
                        }
                    }
                } catch (InterruptedException e) {
                    // Interrupted: go on to the main screen below
                } finally {
                    // Runs after a normal end or an interruption; finish closes the splash so that
                    // Back from the main screen does not return to it.
                    finish();
                    if (!skipMain) {

                        Log.v(this.getClass().getSimpleName().toString() ,"Iniciei Splash");

                        // Extras from the launching intent, if any, are copied onto the main
                        // intent.
                        Bundle bundleUri = getIntent().getExtras();

                        Intent mainIntent = new Intent(getApplicationContext(),
                                YourAppMainActivity.class);
                        if (bundleUri != null) {
                            mainIntent.putExtras(bundleUri);
                        }
                        startActivity(mainIntent);
                    }
                    this.interrupt();
                }
            }
        };
        mThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
