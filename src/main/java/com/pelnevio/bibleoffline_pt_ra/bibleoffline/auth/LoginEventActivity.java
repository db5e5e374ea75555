package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth;

import android.content.Intent;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas.AddEventActivity;

/**
 * The church screen's add button while nobody is signed in: the LoginActivity screen, going on to
 * the new event form once signed in.
 */
public class LoginEventActivity extends LoginActivity {

    @Override
    protected void onSignedIn() {
        startActivity(new Intent(this, AddEventActivity.class));
        finish();
    }
}
