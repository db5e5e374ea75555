package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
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
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.adapters.StudiesAdapter;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the studies from two string-array resources, with live search and a floating label that
 * follows scrolling. buildItems turns the titles and the matching code entries into VerseNote
 * rows. The items field keeps the full list and shownItems holds whatever is on screen, so the
 * search listener and the collapse listener both replace the adapter's rows and shownItems
 * together. Ads are loaded only when the no-ads purchase flag is false, and the AdView follows the
 * activity's pause, resume and destroy calls.
 */
public class EstudosMainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener{
    RecyclerView list;
    Integer mode;
    Boolean noAds;
    /**
     * The full list, built once in buildItems; filtering never changes it.
     */
    private List<VerseNote> items;
    /**
     * The rows currently shown, either items or the latest filter result; the scroll listener
     * indexes into it by position.
     */
    private List<VerseNote> shownItems;
    private StudiesAdapter adapter;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    private AdView adView;
    TextView letterView;
    FloatingActionButton floatButton;
    int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        noAds = prefs.getBoolean("compra_noads",false);
        mode = prefs.getInt("modo",0);
        if(mode>=1){
            setTheme(ResourceHelper.getThemeId(mode, true));
        }
        // Only the ads layout is expected to hold the AdView, which is why adView is looked up
        // only when ads are shown and is null-checked in the lifecycle methods.
        if(noAds){
            setContentView(R.layout.activity_temas_main_noads);
        }else{
            setContentView(R.layout.activity_temas_main);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        list = (RecyclerView) findViewById(R.id.temasList);
        list.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);
        // Shows the code of the first visible row in the floating label. Errors are swallowed: an
        // empty list gives position -1 and shownItems.get throws.
        list.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try{
                    int pos = layoutManager.findFirstVisibleItemPosition();
                    VerseNote currentItem = shownItems.get(pos);
                    letterView.setText(currentItem.getNota());
                }catch(Exception ex){

                }

            }
        });

        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();

        String[] studies = getResources().getStringArray(R.array.estudos_apostolicos);
        // buildItems also fills the items field, which the search filter and the expand listener
        // read; the scroll listener reads shownItems, the list on screen.
        adapter = new StudiesAdapter(buildItems(studies), getApplicationContext());
        shownItems = items;
        list.setAdapter(adapter);

        letterView = (TextView)findViewById(R.id.letterFloat);
        floatButton = (FloatingActionButton)findViewById(R.id.floatButton);
        currentIndex = 0;
        // The floating button is hidden on this screen; only the letter label is updated while
        // scrolling.
        floatButton.setVisibility(View.GONE);

        setTitle(getString(R.string.apo_estudos));
        // Builds and loads a default ad request only for users without the no-ads purchase.
        if(!noAds){
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest =  new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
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
        // In dark modes every menu icon is tinted white; mutate() gives the icon its own state so
        // the tint does not carry over to other users of the same drawable.
        if(ResourceHelper.isDarkMode(mode)){
            int i = 0;
            for(i = 0; i < menu.size(); i++){
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // The search listener is attached only when the menu item has a SearchView action view.
        if(null != searchView)
        {
            searchView.setOnQueryTextListener(this);
        }

        // Collapsing the search restores the full list, so the screen and the scroll label match
        // again after filtering.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                shownItems = items;
                adapter.setItems(items);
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
     * Each study title gets a 1-based number in verses and, from the code array at the same index,
     * a nota; the code array needs at least as many entries as the titles.
     */
    private List<VerseNote> buildItems(String[] studies) {
        String[] codes = getResources().getStringArray(R.array.estudos_apostolicos_sigla);
        VerseNote item;
        items = new ArrayList<VerseNote>();
        for(int i = 0; i < studies.length; i++) {
            item = new VerseNote();
            item.verses = String.valueOf(i+1);
            item.title = studies[i];
            // Splits on a literal pipe: "AB|x|y" gives nota "AB", while an entry with fewer than
            // three parts, such as "AB|x", leaves nota null.
            String[] parts = codes[i].split("\\|");
            if(parts.length>=3)
                item.nota = parts[0];
            items.add(item);
        }
        return items;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView handle submit itself; filtering already happens on
        // every keystroke.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Always filters from the full list, so deleting characters widens the results again.
        List<VerseNote> filteredItems = filterItems(items, newText);

        shownItems = filteredItems;
        adapter.setItems(filteredItems);
        return true;
    }

    private List<VerseNote> filterItems(List<VerseNote> items, String newText)
    {
        // Matching is a case-insensitive substring test on nota or title: "ab" matches nota "AB",
        // and an empty query matches every row.
        String query = newText.toLowerCase();

        final List<VerseNote> filteredItems = new ArrayList<VerseNote>();

        for (VerseNote item : items) {
            // A null nota is compared as an empty string, so such rows can match only by title.
            final String nota = item.getNota() == null ? "" : item.getNota().toLowerCase();
            final String text = item.getTitle().toLowerCase();
            if (nota.contains(query) || text.contains(query)) {
                filteredItems.add(item);
            }
        }

        return filteredItems;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Report the screen view to Analytics
        Tracker tracker = ((YourApplication) getApplication()).getTracker(YourApplication.TrackerName.APP_TRACKER);
        // Sends one screen view under the "/Temas/" name each time the activity starts.
        tracker.setScreenName("/Temas/");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses ad activity while the screen is not in the foreground; resume and destroy follow
        // the same null check.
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
