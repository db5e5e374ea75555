/*
 * Displays the current Firebase user's name, email and photo on a themed screen, and signs the
 * user out on request. onCreate reads a theme index from the "Options" preferences before
 * inflating the layout. It then fills the views from FirebaseAuth's current user, letting any
 * provider entry whose id contains "facebook.com" replace the account photo URL. Picasso loads
 * that photo asynchronously and falls back to a vector account icon if loading fails. The logout
 * listener signs out, then either starts LoginMainActivity in a fresh task or finishes this
 * screen, depending on API level.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth;

import android.annotation.TargetApi;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ProfileImageTransformation;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.squareup.picasso.Picasso;

/**
 * Shows the profile of the signed-in Firebase user and offers a logout button.
 */
public class LoginProfileActivity extends AppCompatActivity {
private BackupManager backupManager;

    private SharedPreferences preferences;
    /**
     * Theme index stored under the key "modo". It defaults to 0 when the key is absent, and 0
     * leaves the manifest theme in place.
     */
    Integer themeMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(this);

        preferences = getSharedPreferences("Options", MODE_PRIVATE);
        themeMode = preferences.getInt("modo", 0);

        // setTheme has to run before setContentView so the inflated views use it. A stored 2, for
        // example, becomes setTheme(ResourceHelper.getThemeId(2, false)).
        if (themeMode.intValue() >= 1) {
            setTheme(ResourceHelper.getThemeId(themeMode, false));
        }

        setContentView(R.layout.activity_login_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Enable the Up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Show the signed-in user's profile
        final ImageView profileImage = (ImageView) findViewById(R.id.image_profile);
        TextView textName = (TextView) findViewById(R.id.textNome);
        TextView textEmail = (TextView) findViewById(R.id.textEmail);

        try {
            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
            FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();

            // With no signed-in user, the views keep their layout defaults and no image load
            // starts.
            if (firebaseUser != null) {

                // Profile data can be retrieved using getters

                Uri photoUrl = firebaseUser.getPhotoUrl();
                String name = firebaseUser.getDisplayName();
                String email = firebaseUser.getEmail();

                Log.v("PROFILE", firebaseUser.getEmail() + " " + firebaseUser.getDisplayName() + " " + firebaseUser.getProviderId());
                // Providers are checked in order, so if several match, the last matching photo URL
                // wins. That URL may be null, and a null skips the image load below.
                for (UserInfo profile : firebaseUser.getProviderData()) {
                    Log.v("PROFILE", profile.getEmail() + " " + profile.getDisplayName() + " " + firebaseUser.getProviderId());
                    // Prefer the Facebook profile photo when linked
                    if(profile.getProviderId().contains("facebook.com")){
                        photoUrl = profile.getPhotoUrl();
                    }

                }
                // A null or empty name or email is shown as empty text rather than left at the
                // layout's value.
                if (!TextUtils.isEmpty(name)) {
                    textName.setText(name);
                } else {
                    textName.setText("");
                }
                if (!TextUtils.isEmpty(email)) {
                    textEmail.setText(email);
                } else {
                    textEmail.setText("");
                }

                // Picasso fetches off the main thread, applies ProfileImageTransformation, then
                // reports success or error through the callback. profileImage is final so that
                // onError can reach it.
                if (photoUrl != null) {
                    // Load the profile image with Picasso
                    Picasso.with(this).load(photoUrl).transform(new ProfileImageTransformation()).into(profileImage, new com.squareup.picasso.Callback() {

                        @Override
                        public void onSuccess() {
                            Log.v("PROFILE", "Carreguei a imagem ");
                        }

                        @Override
                        public void onError() {
                            Log.v("PROFILE", "Deu pau na imagem");
                            // Fall back to the default account icon
                            VectorDrawableCompat myDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_account_circle_black_24dp, getTheme());
                            // The fallback drawable is created with the activity's theme, which
                            // was set at the top of onCreate.
                            profileImage.setImageDrawable(myDrawable);
                        }

                    });
                }
            }
        } catch (Exception e) {
        }
        findViewById(R.id.logout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onClick(View view) {

                // The button does nothing when no user is signed in.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    FirebaseAuth.getInstance().signOut();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        Intent i = new Intent(LoginProfileActivity.this, LoginMainActivity.class);
                        // NEW_TASK combined with CLEAR_TASK drops this task's back stack, so Back
                        // cannot return to the profile after logout. CLEAR_TASK requires API 11,
                        // which is why the version check exists.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    } else {
                        // Below API 11, the screen just closes and reveals whatever activity lies
                        // beneath it.
                        finish();
                    }
                }
            }
        });

    }

}
