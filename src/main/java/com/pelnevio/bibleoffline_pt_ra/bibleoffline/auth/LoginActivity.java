/*
 * Shows an e-mail and password form, signs in through Firebase Authentication and then calls
 * onSignedIn, which LoginEventActivity and LoginMainActivity override to pick the next screen.
 * onCreate applies the saved theme, then checks for a current user before the form is wired, so a
 * signed-in user goes straight to onSignedIn. signIn checks the fields and starts the asynchronous
 * sign-in; its callback calls onSignedIn on success or shows the error. The Up arrow calls
 * openMain, which returns to the reader whatever onSignedIn does.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

/**
 * Sign-in with e-mail and password. The drawer's cloud backup item opens it, and BackupActivity
 * returns to it on logout; once a user is signed in (or already was) it goes on to BackupActivity.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * These two fields are set only when nobody was signed in at creation. signIn runs only from
     * the button wired after them, so it never sees them null.
     */
    private EditText emailView;
    private EditText passwordView;
    /**
     * Theme mode from the "Options" key "modo", where 0 keeps the declared theme.
     */
    Integer themeMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeMode = getSharedPreferences("Options", MODE_PRIVATE).getInt("modo", 0);
        // setTheme has effect only before setContentView inflates the layout.
        if (themeMode >= 1) {
            setTheme(ResourceHelper.getThemeId(themeMode, false));
        }
        setContentView(R.layout.activity_login);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // An existing user skips the form. The return stops the field lookups and the click
        // listener from running after onSignedIn has finished this activity.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            onSignedIn();
            return;
        }
        emailView = (EditText) findViewById(R.id.login_email);
        passwordView = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        String email = emailView.getText().toString().trim();
        String password = passwordView.getText().toString();
        // Empty input only shows a message and makes no network call.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.login_empty), Snackbar.LENGTH_LONG).show();
            return;
        }
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            onSignedIn();
                        } else {
                            // getException can be null, and an empty string then fills the
                            // login_error format argument.
                            String reason = task.getException() != null ? task.getException().getMessage() : "";
                            Snackbar.make(findViewById(android.R.id.content), getString(R.string.login_error, reason), Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /** Where a signed-in user goes next. */
    protected void onSignedIn() {
        startActivity(new Intent(this, BackupActivity.class));
        // Finishing here means Back from the next screen does not land on this form.
        finish();
    }

    /** Back to the reader; CLEAR_TOP recreates it, so the drawer header shows the current user. */
    protected void openMain() {
        Intent intent = new Intent(this, YourAppMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            openMain();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
