/*
 * Lists offer topics in a searchable RecyclerView. createTopics turns the apo_ofertas titles and
 * the first pipe-separated part of each apo_ofertas_sig entry into VerseNote items held in topics,
 * while shownTopics tracks what OffersAdapter currently shows. Search text filters topics into
 * shownTopics, and collapsing search restores topics. Scrolling puts the first visible row's nota
 * in a floating label. Settings from the "Options" preferences pick the theme and whether ads
 * load, and onStart reports a screen view to analytics.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.data.VerseNote;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.YourApplication;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.adapters.OffersAdapter;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class OfertasMainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    RecyclerView topicsList;
    TextView letterFloatView;
    FloatingActionButton floatingButton;
    int position;
    Integer mode;
    Boolean noAds;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    private OffersAdapter adapter;
    /**
     * The full list is built once by createTopics; filters always start from it.
     */
    private List<VerseNote> topics;
    /**
     * This is the list currently given to the adapter; the scroll listener indexes into it, so it
     * must change together with adapter.setItems.
     */
    private List<VerseNote> shownTopics;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);

        prefs = getSharedPreferences("Options", android.content.Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        noAds = prefs.getBoolean("compra_noads", false);
        mode = prefs.getInt("modo", 0);

        if (mode >= 1) {
            setTheme(ResourceHelper.getThemeId(mode, true));
        }

        // The ad-free layout is used when compra_noads is set; adView is then never assigned,
        // which is why the lifecycle methods check it for null.
        if(noAds) {
            setContentView(R.layout.activity_temas_main_noads);
        } else {
            setContentView(R.layout.activity_temas_main);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        topicsList = (RecyclerView) findViewById(R.id.temasList);
        topicsList.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        topicsList.setLayoutManager(layoutManager);
        topicsList.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        try {
                            // Takes the first visible position and shows that row's nota in the
                            // floating label; -1 on an empty list, a label not yet assigned, or an
                            // index past shownTopics all throw and are ignored.
                            int lastVisible = layoutManager.findFirstVisibleItemPosition();
                            VerseNote topic = shownTopics.get(lastVisible);
                            letterFloatView.setText(topic.getNota());
                        } catch (Exception ignored) {
                        }
                    }
                }
        );

        getIntent().getExtras();

        final String[] temas = getResources().getStringArray(R.array.apo_ofertas);
        // createTopics fills the topics field as a side effect, so shownTopics can only be aligned
        // with it after this call.
        adapter = new OffersAdapter(createTopics(temas), getApplicationContext());
        shownTopics = topics;
        topicsList.setAdapter(adapter);

        letterFloatView = (TextView)findViewById(R.id.letterFloat);
        floatingButton = (FloatingActionButton)findViewById(R.id.floatButton);
        position=0;
        // The floating button is hidden on this screen.
        floatingButton.setVisibility(View.GONE);

        setTitle(getString(R.string.apo_ofertas));

        if(!noAds) {
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @SuppressWarnings("deprecation")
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
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_temas_biblia, menu);

        // In dark mode each menu icon is tinted white; mutate gives the icon its own state so the
        // tint does not spread to other users of the same drawable.
        if (ResourceHelper.isDarkMode(mode)) {
            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // The action view can be null, so the listener is attached only when it is present.
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }
        // Closing search restores the full list in both the field and the adapter.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Reset Toppics
                shownTopics = topics;
                adapter.setItems(topics);
                return true;
            }
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });
        return true;
    }

    /**
     * Builds one VerseNote per entry of temas, numbered from 1; apo_ofertas_sig must have at least
     * as many entries, or the indexing throws.
     */
    private List<VerseNote> createTopics(String[] temas) {
        String[] temas_desc = getResources().getStringArray(R.array.apo_ofertas_sig);
        topics = new ArrayList<>();
        VerseNote topic;
        for (int i = 0; i < temas.length; i++) {
            topic = new VerseNote();
            topic.verses = String.valueOf(i + 1);
            topic.title = temas[i];
            // split takes a regex, so the pipe is escaped; nota is set to the first part only when
            // there are three or more parts, so "a|b|c" gives nota "a" while "a|b" leaves it null.
            String[] temps = temas_desc[i].split("\\|");
            if (temps.length >= 3) {
                topic.nota = temps[0];
            }
            topics.add(topic);
        }
        return topics;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Filter Toppics
        List<VerseNote> filteredModelList = filterTopics(topics, query);
        // Filtering always starts from the full list, so deleting characters widens the results
        // again; an empty query matches every topic.
        shownTopics = filteredModelList;
        adapter.setItems(filteredModelList);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView default handling; filtering already
        // happens on each text change.
        return false;
    }

    /**
     * Case-insensitive substring match against nota or title; a null nota counts as empty, but
     * title must be non-null.
     */
    private List<VerseNote> filterTopics(List<VerseNote> modelList, String query) {
        query = query.toLowerCase();
        final List<VerseNote> filteredModelList = new ArrayList<>();

        for (VerseNote model : modelList) {
            final String text = model.getNota() == null ? "" : model.getNota().toLowerCase();
            final String text2 = model.getTitle().toLowerCase();
            if (text.contains(query) || text2.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Get tracker.
        Tracker t = ((YourApplication) this.getApplication()).getTracker(YourApplication.TrackerName.APP_TRACKER);
        // Report this screen to analytics.
        t.setScreenName("/Temas/");
        // Each start sends one screen view under the /Temas/ name.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ad calls follow the activity lifecycle and are skipped when no ad view exists.
        if (adView != null) {
            adView.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
