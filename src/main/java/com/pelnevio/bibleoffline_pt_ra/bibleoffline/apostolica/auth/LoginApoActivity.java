/*
 * Signs a user in to the apostolica section. onCreate applies the "modo" theme before inflating
 * and wires the button to signIn. signIn checks both fields, calls FirebaseAuth and, when the call
 * completes, either closes the screen or shows the failure message. On success "compra_apostolica"
 * is read from the same "Options" prefs at that moment to decide whether ApostolicaMainActivity
 * opens first.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.ApostolicaMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

/**
 * Sign-in of the apostolica section with e-mail and password. The drawer opens it, with no extras,
 * when an apostolica item needs a user and nobody is signed in. After signing in, a subscriber goes
 * to the section home; otherwise the screen closes and the drawer item can be chosen again.
 */
public class LoginApoActivity extends AppCompatActivity {

    private EditText emailView;
    private EditText passwordView;
    private SharedPreferences prefs;
    /**
     * 0, the default, keeps the manifest theme; any value of 1 or more picks a theme through
     * ResourceHelper.
     */
    Integer mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        mode = prefs.getInt("modo", 0);
        // setTheme has to come before setContentView to affect the inflated views.
        if (mode >= 1) setTheme(ResourceHelper.getThemeId(mode, true));

        setContentView(R.layout.activity_login_apo);
        setTitle(getString(R.string.apo_login_titulo));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emailView = (EditText) findViewById(R.id.apo_login_email);
        passwordView = (EditText) findViewById(R.id.apo_login_senha);
        Button signIn = (Button) findViewById(R.id.apo_login_button);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        // Only the e-mail is trimmed, so spaces in a password are kept.
        String email = emailView.getText().toString().trim();
        String password = passwordView.getText().toString();
        // An e-mail of only spaces is empty after the trim, so it gets the snackbar and no request
        // is sent.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.apo_login_vazio), Snackbar.LENGTH_LONG).show();
            return;
        }
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Without the purchase flag the screen simply closes and returns to
                            // where the drawer opened it.
                            if (prefs.getBoolean("compra_apostolica", false)) {
                                startActivity(new Intent(LoginApoActivity.this, ApostolicaMainActivity.class));
                            }
                            finish();
                        } else {
                            // When the task has no exception, an empty reason is formatted into
                            // apo_login_erro.
                            String reason = task.getException() != null ? task.getException().getMessage() : "";
                            Snackbar.make(findViewById(android.R.id.content), getString(R.string.apo_login_erro, reason), Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts as back, returning to the screen below instead of a parent activity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
