/*
 * Shows the signed-in user's saved prayers as a list and lets them open the add-prayer screen,
 * either from a floating button or by tapping the empty-state view. loadPrayers attaches a
 * realtime listener to the user's node under "oracao", ordered by the "data" child. Each change
 * rebuilds the whole list from the snapshot and swaps in a fresh ReadStatusAdapter. The listener
 * is attached again in onResume, so returning from the add screen reloads the list, and it is
 * detached in onDestroy. Theme and the ad-free layout are chosen from the "Options" preferences
 * before the content view is set.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelnevio.bibleoffline_pt_ra.android.data.VerseNote;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.YourApplication;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.adapters.ReadStatusAdapter;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class OracaoAPOActivity extends AppCompatActivity {

    private SharedPreferences preferences;
    private BackupManager backupManager;
    private AdView adView;
    private SharedPreferences.Editor preferencesEditor;
    /**
     * Theme mode from the "modo" preference; any value of 1 or more switches to the theme that
     * ResourceHelper maps it to.
     */
    Integer mode;
    /**
     * Ad-free purchase flag; when true the noads layout is used and adView is never assigned, so
     * the lifecycle methods skip it.
     */
    Boolean noAds;

    RecyclerView prayerList;
    private ReadStatusAdapter adapter;

    private List<VerseNote> prayers;
    ProgressBar progressBar;
    LinearLayout emptyView;
    /**
     * Query and listener are kept together so that the exact listener can be removed from the
     * exact query, both on reload and in onDestroy.
     */
    private Query prayersQuery;
    private ValueEventListener prayersListener;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(this);
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        noAds = preferences.getBoolean("compra_noads", false);
        mode = preferences.getInt("modo", 0);
        // setTheme has to run before setContentView for the inflated views to pick up the theme.
        if (mode >= 1) {
            setTheme(ResourceHelper.getThemeId(mode, true));
        }
        if(noAds) {
            setContentView(R.layout.activity_oracao_apo_noads);
        } else {
            setContentView(R.layout.activity_oracao_apo);
        }

        // getSupportActionBar() returns null when the theme has no action bar; the exception that
        // follows is ignored and the screen simply has no up button.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {

        }

        emptyView = (LinearLayout) findViewById(R.id.linearno);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), OracaoAddActivity.class);
                startActivity(intent);
            }
        });
        // Hidden until the first snapshot shows the list is empty, so it does not flash up while
        // loading.
        emptyView.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        prayerList = (RecyclerView) findViewById(R.id.temasList);
        prayerList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        prayerList.setLayoutManager(layoutManager);

        // onResume also calls loadPrayers right after this, so the first listener is attached and
        // then replaced; the removal at the top of loadPrayers keeps only one attached.
        loadPrayers();

        setTitle(getString(R.string.apo_oracao_menu));

        FloatingActionButton addPrayer = (FloatingActionButton) findViewById(R.id.addPrayer);
        addPrayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), OracaoAddActivity.class);
                startActivity(intent);

            }
        });

        // Look up the AdView as a resource and load a request.
        if(!noAds) {
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

    }

    private void loadPrayers() {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user nothing is attached, so the progress bar shown by onResume stays
        // visible and the empty view stays hidden.
        if(currentUser != null) {
            // Attach a listener to read the current user's prayers
            // Only one listener stays attached: the one added by the previous call is removed.
            if (prayersQuery != null) prayersQuery.removeEventListener(prayersListener);
            // Ascending order on "data" decides the row order the adapter receives.
            prayersQuery = FirebaseDatabase.getInstance().getReference().child("oracao").child(currentUser.getUid()).orderByChild("data");
            prayersListener = prayersQuery
                    .addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    // Two parallel lists are filled in the same loop, so index i in each belongs
                    // to the same child; a child without "lida" counts as false.
                    ArrayList<String> ref = new ArrayList<String>();
                    ArrayList<Boolean> lida = new ArrayList<Boolean>();

                    for (DataSnapshot postSnapshot : snapshot.getChildren()) {

                        ref.add(postSnapshot.child("oracao").getValue(String.class));
                        if(postSnapshot.child("lida").exists()) {
                            lida.add(postSnapshot.child("lida").getValue(Boolean.class));
                        } else {
                            lida.add(false);
                        }

                    }

                    // Zero children, e.g. a user who has never saved a prayer, shows the tappable
                    // empty view instead of a blank list.
                    if(ref.size() == 0 ) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }

                    // A new adapter is built from the full snapshot on every change, so the list
                    // reflects the server data as a whole rather than individual edits.
                    adapter = new ReadStatusAdapter(buildPrayers(ref, lida), getApplicationContext());
                    prayerList.setAdapter(adapter);
                    progressBar.setVisibility(View.GONE);

                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // On a read failure, e.g. permission denied, the spinner stops and the empty
                    // view appears, which still leads to the add screen.
                    progressBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    /**
     * Pairs temas.get(i) with lida.get(i), so both lists must have the same length; onDataChange
     * ensures this by filling them together. The result also replaces the prayers field.
     */
    private List<VerseNote> buildPrayers(ArrayList<String> temas, ArrayList<Boolean> lida) {

        prayers = new ArrayList<>();

        for (int i=0; i < temas.size(); i++){

            VerseNote prayer = new VerseNote();
            prayer.title = temas.get(i);
            prayer.lida = lida.get(i);
            prayers.add(prayer);

        }

        return prayers;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onStart() {
        super.onStart();
        YourApplication application = (YourApplication) getApplication();
        Tracker mTracker = application.getTracker(YourApplication.TrackerName.APP_TRACKER);
        // Reports a screen view named "/Oracao/" to the app tracker each time the activity starts.
        mTracker.setScreenName("/Oracao/");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(adView != null) { adView.pause(); }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adView != null) { adView.destroy();
        }
        // Detaches the realtime listener so it no longer updates this destroyed activity's views.
        if (prayersQuery != null) prayersQuery.removeEventListener(prayersListener);
    }

    @Override
    public void onResume() {
        // Shows the spinner and hides the empty view before reloading, so a stale empty state does
        // not stay on screen while the new snapshot is awaited.
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadPrayers();
        super.onResume();
        if(adView != null) { adView.resume(); }
    }
}
