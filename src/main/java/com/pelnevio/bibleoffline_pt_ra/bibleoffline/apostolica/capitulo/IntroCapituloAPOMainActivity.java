/*
 * Lists every book with a short note, adds a search filter, and keeps a floating label showing the
 * note of the top visible row. onCreate chooses a Portuguese or English note array from the stored
 * version, builds one VerseNote per book name, and gives the list to ChapterAdapter. Two lists are
 * kept: items is the full list built once, and shownItems is whatever the adapter shows, so the
 * scroll listener reads from the same list the rows come from. Typing in the search view replaces
 * shownItems with a filtered copy, and collapsing the search restores the full list.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.data.VerseNote;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.YourApplication;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.adapters.ChapterAdapter;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class IntroCapituloAPOMainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    RecyclerView recyclerView;
    TextView letterView;
    FloatingActionButton fab;
    int position;

    /**
     * Full list built once by buildItems; every search filters from it, never from a previous
     * result.
     */
    private List<VerseNote> items;
    /**
     * The list currently in the adapter; it is the same object as items until a search narrows it.
     */
    private List<VerseNote> shownItems;
    private ChapterAdapter adapter;

    /**
     * One note per book, in the same order as the names passed to buildItems.
     */
    String[] notes;
    String[] chapterTitles;

    String version;
    Integer mode;
    Boolean noAds;

    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //setup backup
        backupManager = new BackupManager(this);

        //get preferences
        prefs=this.getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor=prefs.edit();
        noAds = prefs.getBoolean("compra_noads", false);

        mode = prefs.getInt("modo", 0);
        version=prefs.getString("versaob", getString(R.string.versaob));

        // The listed versions, and any version whose name contains "sqlite", use the Portuguese
        // notes; every other version uses the English array.
        if(version.contentEquals("nvipt") || version.contentEquals("apostolica") || version.contentEquals("portuguese") || version.contentEquals("kja") || version.contentEquals("ptrecebida")|| version.contentEquals("ptantiga")|| version.contains("sqlite")) {
            notes=getResources().getStringArray(R.array.ablivros_pt);

        }
        else {
            notes=getResources().getStringArray(R.array.ablivros_en);
        }

        //set theme
        if (mode>=1) setTheme(ResourceHelper.getThemeId(mode, true));

        // The two layouts differ in whether they have an ad slot, so adView is looked up only when
        // ads are enabled.
        if (noAds) setContentView(R.layout.activity_temas_main_noads);
        else setContentView(R.layout.activity_temas_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView=(RecyclerView) findViewById(R.id.temasList);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // findFirstVisibleItemPosition returns -1 when no row is visible, for example
                // after a search with no matches, and get then throws; the catch leaves the label
                // unchanged.
                try {
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    letterView.setText(shownItems.get(firstVisibleItemPosition).getNota());
                }
                catch (Exception e) {}

            }
        });

        getIntent().getExtras();

        String[] linhas=getResources().getStringArray(R.array.apo_ofertas);

        chapterTitles = ResourceHelper.getBookNames(version,getApplicationContext());

        // buildItems also assigns the items field, so shownItems has to be set after this call and
        // not before it.
        adapter = new ChapterAdapter(buildItems(chapterTitles), getApplicationContext());
        recyclerView.setAdapter(adapter);
        shownItems = items;
        letterView=(TextView) findViewById(R.id.letterFloat);
        fab=(FloatingActionButton) findViewById(R.id.floatButton);
        position=0;
        // The letter-jump button from the shared layout is hidden here, so this screen has only
        // search and the floating label.
        fab.setVisibility(View.GONE);


        setTitle("Introdução dos Livros");

        if (!noAds) {
            adView = (AdView) findViewById(R.id.adView);
            // Request for Ads
            AdRequest adRequest = new AdRequest.Builder().build();
            // Load ads onto the ad view
            adView.loadAd(adRequest);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId =item.getItemId();
        if (itemId==android.R.id.home){
            // Navigate "up" the stack
            onBackPressed();
            return true;
        }
        else return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_temas_biblia, menu);

        // On dark themes the action-bar icons are tinted white; mutate gives each drawable its own
        // state, so the tint does not spread to other users of the same resource.
        if(ResourceHelper.isDarkMode(mode)) {
            for(int i = 0; i < menu.size(); i++){
                Drawable drawable = menu.getItem(i).getIcon();
                if(drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        // Get the menu item.
        MenuItem myActionMenuItem = menu.findItem( R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(myActionMenuItem);
        if( null!= searchView )
        {
            searchView.setOnQueryTextListener(this);
        }
        // Collapsing the search resets shownItems and the adapter together, so the floating label
        // matches the visible rows again.
        MenuItemCompat.setOnActionExpandListener(myActionMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                shownItems = items;
                adapter.setItems(items);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true; // Return true to expand action view
            }
        });
        return true;
    }

    /**
     * Creates one entry per book: verses holds the code for index i, title the book name, and nota
     * the note at the same index. notes needs at least as many entries as bookNames, or notes[i]
     * throws.
     */
    private List<VerseNote> buildItems(String[] bookNames) {
        String[] ofertas=getResources().getStringArray(R.array.apo_ofertas_sig);
        items = new ArrayList<>();
        for (int i = 0; i < bookNames.length; i++) {
            VerseNote item = new VerseNote();
            item.verses = ResourceHelper.getBookCode(i);
            item.title = bookNames[i];
            item.nota = notes[i];
            items.add(item);
        }
        return items;
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each keystroke filters the full list again, so deleting characters widens the results.
        List<VerseNote> filteredModelList = filterItems(items, newText);
        shownItems = filteredModelList;
        adapter.setItems(filteredModelList);
        return true;
    }

    /**
     * Keeps entries whose note or title contains the query, ignoring case; an empty query keeps
     * every entry. For example, "ro" is kept for a title such as "Romanos".
     */
    private List<VerseNote> filterItems(List<VerseNote> models, String query) {
        query = query.toLowerCase();

        final List<VerseNote> filteredModelList = new ArrayList<>();
        for (VerseNote model : models) {
            final String text1 = model.getNota().toLowerCase();
            final String text2 = model.getTitle().toLowerCase();
            if (text1.contains(query) || text2.contains(query)) {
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

        t.setScreenName("/Capitulos/");

        t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // adView is null when ads are disabled, which is why this call and the ones in onDestroy
        // and onResume are guarded.
        if (adView!=null) adView.pause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (adView!= null) adView.destroy();

    }

    @Override
    public void onResume(){
        super.onResume();
        if (adView!=null) adView.resume();

    }
}
