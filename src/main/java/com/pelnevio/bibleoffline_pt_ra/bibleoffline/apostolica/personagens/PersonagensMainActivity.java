/*
 * Lists the Bible characters from string resources and lets the user filter them with a search
 * field in the action bar. buildCharacters pairs each name with the first segment of the matching
 * entry in a second array, and that list stays the full, unfiltered source. shownCharacters always
 * points at whichever list the adapter currently shows, full or filtered, so the scroll listener
 * can put the first visible item's note into the floating letter view. Collapsing the search
 * restores the full list.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens;

import android.app.backup.BackupManager;
import android.content.Context;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.data.VerseNote;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.YourApplication;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.adapters.StudyCardAdapter;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;

public class PersonagensMainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private SharedPreferences preferences;
    private BackupManager backupManager;
    private SharedPreferences.Editor preferencesEditor;
    private StudyCardAdapter adapter;
    /**
     * Full list, built once in onCreate; filtering always starts from it, never from a previous
     * result.
     */
    private List<VerseNote> characters;
    /**
     * Must be the same list the adapter holds, otherwise positions from the layout manager point
     * at the wrong items.
     */
    private List<VerseNote> shownCharacters;
    private AdView adView;

    TextView letterView;
    FloatingActionButton floatButton;
    int selectedPosition;
    Integer mode;
    Boolean noAds;
    RecyclerView charactersList;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(this);
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        noAds = preferences.getBoolean("compra_noads", false);
        mode = preferences.getInt("modo", 0);
        if (mode >= 1) {
            setTheme(ResourceHelper.getThemeId(mode, true));
        }
        if(noAds) {
            setContentView(R.layout.activity_temas_main_noads);
        } else {
            setContentView(R.layout.activity_temas_main);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        charactersList = (RecyclerView) findViewById(R.id.temasList);
        charactersList.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        charactersList.setLayoutManager(layoutManager);
        // findFirstVisibleItemPosition returns -1 when nothing is visible, e.g. after a search
        // with no matches; the exception that follows is swallowed and the letter view keeps its
        // last text.
        charactersList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    letterView.setText(shownCharacters.get(firstVisibleItem).getNota());
                } catch (Exception e) {
                    // Do nothing!
                }
            }
        });

        getIntent().getExtras();

        String[] plans = getResources().getStringArray(R.array.apo_personagens);
        adapter = new StudyCardAdapter(buildCharacters(plans), getApplicationContext());
        charactersList.setAdapter(adapter);
        // buildCharacters has already filled characters, so shownCharacters starts as the full
        // list.
        shownCharacters = characters;

        letterView = (TextView) findViewById(R.id.letterFloat);
        floatButton = (FloatingActionButton) findViewById(R.id.floatButton);
        selectedPosition = 0;

        floatButton.setVisibility(View.GONE);

        setTitle(getString(R.string.apo_personagens));

        // When ads are off, adView stays null and pause, resume and destroy skip it.
        if(!noAds) {
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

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
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_temas_biblia, menu);

        // In dark mode each icon is tinted white; mutate() gives this drawable its own state, so
        // the tint does not spread to other uses of the same resource.
        if (ResourceHelper.isDarkMode(mode)) {
            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // This activity receives each change to the query text; see onQueryTextChange.
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Restore the full list when collapsed
                adapter.setItems(characters);
                // Kept in step with the adapter so that the scroll listener reads the same list.
                shownCharacters = characters;
                return true; // Return true to collapse action view
            }
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true; // Return true to expand action view
            }
        });

        return true;
    }

    private List<VerseNote> buildCharacters(String[] temas) {

        // Entry i of this array belongs to name i of temas, so both arrays are read with the same
        // index.
        String[] temasN = getResources().getStringArray(R.array.apo_personagens_sig);

        characters = new ArrayList<>();

        for (int i=0; i < temas.length; i++){

            VerseNote character = new VerseNote();
            // Numbering is 1-based: the first name gets "1".
            character.verses = String.valueOf(i+1);
            character.title = temas[i];
            // split takes a regular expression, so the bar is escaped. Trailing empty parts are
            // dropped: "X|Y|Z" gives 3 parts and nota "X", while "X||" gives 1 part and sets no
            // nota.
            String[] tema = temasN[i].split("\\|");

            // Entries with fewer than three parts leave nota as VerseNote created it;
            // filterCharacters treats a null note as empty text.
            if(tema.length >= 3) { character.nota = tema[0]; }
            characters.add(character);

        }

        return characters;

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView, since filtering already
        // happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Each keystroke filters the full list again, so deleting characters widens the result.
        List<VerseNote> filteredModelList = filterCharacters(characters, newText);
        adapter.setItems(filteredModelList);
        shownCharacters = filteredModelList;
        return true;
    }

    private List<VerseNote> filterCharacters(List<VerseNote> data, String query){
        // Case-insensitive substring match on note or title; an empty query matches every item,
        // because any string contains "".
        query = query.toLowerCase();
        final List<VerseNote> filteredModelList = new ArrayList<>();
        for (VerseNote model : data) {
            final String clean1 = model.getNota() == null ? "" : model.getNota().toLowerCase();
            final String clean2 = model.getTitle().toLowerCase();
            if (clean1.contains(query) || clean2.contains(query)) { filteredModelList.add(model); }
        }
        return filteredModelList;
    }

    @Override
    public void onStart() {
        super.onStart();
        com.pelnevio.bibleoffline_pt_ra.bibleoffline.YourApplication application = (YourApplication) getApplication();
        com.google.android.gms.analytics.Tracker mTracker = application.getTracker(com.pelnevio.bibleoffline_pt_ra.bibleoffline.YourApplication.TrackerName.APP_TRACKER);
        // Reports a screen view named "/Temas/" to the app tracker whenever the activity starts.
        mTracker.setScreenName("/Temas/");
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
        if(adView != null) { adView.destroy(); }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adView != null) { adView.resume(); }
    }

}
