/*
 * Collects the text of a new prayer and, when the save menu action is chosen, writes it under the
 * signed-in user's node in the "oracao" database path, the same path the prayer list listens on.
 * The screen closes as soon as the write is issued, and the list reloads when it resumes.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.PrayerMessage;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

public class OracaoAddActivity extends AppCompatActivity {

    private SharedPreferences preferences;
    private BackupManager backupManager;
    private SharedPreferences.Editor preferencesEditor;
    Integer mode;
    private DatabaseReference database;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(this);
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        mode = preferences.getInt("modo", 0);
        if (mode >= 1) {
            setTheme(ResourceHelper.getThemeId(mode, true));
        }

        setContentView(R.layout.activity_oracao_add);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.apo_oracao_));

        // Get a reference to the database root
        database = FirebaseDatabase.getInstance().getReference();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_oracao, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_salvar_oracao:
                savePrayer(); return true;
            case android.R.id.home:
                onBackPressed(); return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void savePrayer() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        EditText message = (EditText) findViewById(R.id.oracao_texto);

        // The checks run in order, account first and then text, so only one message is shown per
        // tap.
        if (user == null || TextUtils.isEmpty(user.getEmail())) {
            // Without a signed-in account with an e-mail the prayer is not saved
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.apo_oracao_email), Snackbar.LENGTH_LONG).show();
        } else if(TextUtils.isEmpty(message.getText())) {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.apo_oracao_texto), Snackbar.LENGTH_LONG).show();
        } else {
            // The timestamp is negated so that a later save gives a smaller number: e.g. 2000 ms
            // becomes -2000, which sorts before -1000 from an earlier save, putting newer prayers
            // first in any ascending sort on this value.
            PrayerMessage ref = new PrayerMessage(message.getText().toString(), user.getEmail(), user.getDisplayName(), -1*System.currentTimeMillis(), false, FirebaseInstanceId.getInstance().getToken(), false);
            // push() creates a new unique child key on the client, and the value is then written
            // at that key, so repeated saves never overwrite each other.
            String id = database.child("oracao").child(user.getUid()).push().getKey();
            database.child("oracao").child(user.getUid()).child(id).setValue(ref);
            // Returns without waiting for the write to finish, so a failed write is not reported
            // on this screen.
            onBackPressed();
        }
    }

}
