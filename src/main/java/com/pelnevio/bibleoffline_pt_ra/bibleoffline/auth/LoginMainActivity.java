package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth;

/**
 * The drawer header's sign-in while nobody is signed in, and where LoginProfileActivity logs out
 * to: the LoginActivity screen, returning to the reader once signed in.
 */
public class LoginMainActivity extends LoginActivity {

    @Override
    protected void onSignedIn() {
        openMain();
    }
}
