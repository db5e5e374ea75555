/*
 * Shows the Bible passages for one topic. The launching intent gives the topic title and an
 * "@"-separated list of references; each reference is parsed and its verse text is read from the
 * bundled SQLite "bible" table, and the results become cards in a RecyclerView. The parallel
 * arrays books, chapters, startVerses, endVerses and verseTexts share one index, which buildItems
 * uses to pair each text with its readable reference. A search box in the action bar filters the
 * cards by text or reference. Ads load only when the "compra_noads" preference is false, and the
 * AdView follows the activity lifecycle.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.temas;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.pelnevio.bibleoffline_pt_ra.android.data.db.BibleDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.NoteItem;
import com.pelnevio.bibleoffline_pt_ra.android.resources.NotesAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.YourApplication;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TemasInsideActivity extends AppCompatActivity implements android.support.v7.widget.SearchView.OnQueryTextListener{

    //About database
    BibleDatabaseHelper database;
    //About data processing
    Cursor cursor;
    /**
     * Value of the "modo" preference; 1 or more selects a theme through ResourceHelper, and it
     * also decides whether menu icons are tinted white.
     */
    Integer themeMode;
    /**
     * Parallel arrays with one slot per reference in the "verses" extra: book code, chapter, first
     * and last verse, and the joined verse text.
     */
    String[] books;
    String[] bookNames;
    String[] verseTexts;
    Integer[] chapters;
    Integer[] startVerses;
    Integer[] endVerses;
    String version;
    String topic;
    Boolean noAds;
    //Lista
    private List<NoteItem> items;
    /**
     * Created only when the extras parse without an exception; search changes reach it through
     * onQueryTextChange.
     */
    private NotesAdapter adapter;
    //Backup
    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private AdView adView;

    /**
     * When true, buildItems leaves the reference line of each card empty.
     */
    Boolean noResults = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //backup
        backupManager = new BackupManager(this);

        this.prefs = this.getSharedPreferences("Options", MODE_PRIVATE);
        this.prefsEditor = prefs.edit();

        version = prefs.getString("versaob", getString(R.string.versaob));
        bookNames = ResourceHelper.getBookNames(version, this);

        themeMode = prefs.getInt("modo", 0);

        noAds = prefs.getBoolean("compra_noads", false);
        //Mudar tema
        if (themeMode >= 1) {
            // setTheme comes before setContentView so that the chosen theme applies to the
            // inflated views.
            setTheme(ResourceHelper.getThemeId(themeMode, true));
        }
        if (noAds){
            setContentView(R.layout.activity_temas_inside_noads);
        } else setContentView(R.layout.activity_temas_inside);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A reference with a missing field or a non-numeric chapter or verse throws inside
            // this block, and the empty catch below then ends setup, leaving no cards on screen.
            try {
                topic = extras.getString("palavra");
                String verses = extras.getString("verses");
                setTitle(topic);

                // References are separated by "@", each one as book_chapter_verse or book_chapter_start-end
                String[] refs = verses.split("@");

                int arrayLength = refs.length;

                for (int i = 0; i < refs.length; i++) {
                    Log.v("Temas", refs[i]);
                }

                verseTexts = new String[arrayLength];
                books = new String[arrayLength];
                chapters = new Integer[arrayLength];
                startVerses = new Integer[arrayLength];
                endVerses = new Integer[arrayLength];

                for(int i=0;i<arrayLength;i++){
                    // Example: "abc_3_16-18" splits into book "abc", chapter 3 and verse field
                    // "16-18", giving startVerses 16 and endVerses 18; "abc_4_2" has no dash, so
                    // start and end are both 2.
                    String[] ref = refs[i].split("_");
                    books[i] = ref[0];
                    chapters[i] = Integer.valueOf(ref[1]);
                    String[] verse = ref[2].split("-");
                    startVerses[i] = Integer.valueOf(verse[0]);
                    if(verse.length >= 2)
                    endVerses[i] = Integer.valueOf(verse[1]);
                    else endVerses[i] = Integer.valueOf(verse[0]);
                    // Each reference opens and closes its own database connection inside
                    // loadVerses.
                    verseTexts[i] = loadVerses(books[i], chapters[i], startVerses[i],endVerses[i]);
                }

                RecyclerView rv = (RecyclerView)findViewById(R.id.cardList);
                rv.setHasFixedSize(true);
                LinearLayoutManager llm = new LinearLayoutManager(this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                rv.setLayoutManager(llm);

                if (verseTexts==null){
                    noResults = true;
                    verseTexts = new String[1];
                    verseTexts[0] =  getString(R.string.resultado2);
                }
                // buildItems also stores the list in items, which the search filter later reads.
                adapter = new NotesAdapter(buildItems(verseTexts), this);
                rv.setAdapter(adapter);


            } catch (Exception e) {

            }
        }

        // adView stays null when ads are off, and the lifecycle methods check for that before
        // using it.
        if (!noAds){
            // look up the AdView as a resource and load a request.
            adView = (AdView)this.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

    }

    /**
     * Turns each text into a NoteItem whose reference is the book name from the chosen version,
     * the chapter, and the verse or verse range. For example, chapter 3 with verses 16 to 18 gives
     * "<name> 3:16-18", while 16 to 16 gives "<name> 3:16". The item also keeps the book index,
     * the chapter and the first verse.
     */
    private List<NoteItem> buildItems(String[] texts) {
        items = new ArrayList<>();
        for (int i = 0; i < texts.length; i++) {
            NoteItem newItem = new NoteItem();
            newItem.text = texts[i];
            if (noResults){
                newItem.reference = "";
            } else {
                if (endVerses[i] > (startVerses[i])) {
                    newItem.reference = bookNames[ResourceHelper.getBookIndex(books[i])] + " " + chapters[i] + ":" + startVerses[i] + "-" + endVerses[i];
                } else
                    newItem.reference = bookNames[ResourceHelper.getBookIndex(books[i])] + " " + chapters[i] + ":" + startVerses[i];
            }


            newItem.bookNumber = ResourceHelper.getBookIndex(books[i]);
            newItem.chapter = chapters[i];
            newItem.verse = startVerses[i];

            items.add(newItem);
        }
        return items;
    }

    /**
     * Returns the text of verses startV to endV of one chapter, joined by spaces in ascending
     * verse order with a trailing space, or "" when no row matches. A new BibleDatabaseHelper is
     * created, ensured, opened and closed on every call; a failure to create the database becomes
     * an Error, and an SQLException from opening is rethrown to the caller.
     */
    public String loadVerses (String bookname, Integer cap, Integer startV, Integer endV){

        String verses = "";
        database = new BibleDatabaseHelper(this);

        try {

            database.ensureDatabase();

        } catch (IOException ioe) {

            throw new Error("Unable to create database");

        }

        try {

            database.openDatabase();

        }catch(SQLException sqle){

            throw sqle;

        }


        try {

            SQLiteDatabase sq = database.getWritableDatabase();

            // The ORDER BY clause is carried inside the selection string, so rows arrive from the
            // highest verse down; the four arguments fill the placeholders in order: book,
            // chapter, first verse, last verse.
            cursor = sq.query("bible", new String[]{"texto, versiculo"}, "livro = ? and capitulo = ? and versiculo >= ? and versiculo <= ? ORDER by versiculo DESC", new String[]{bookname, String.valueOf(cap), String.valueOf(startV), String.valueOf(endV)}, null, null, null);


            // Rows come in descending order, so each verse is put in front of the text built so far
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // For verses 16 to 18 the rows come as 18, 17, 16, and the text grows as "t18 ",
                // then "t17 t18 ", then "t16 t17 t18 ". Each text has its U+FFFD characters
                // replaced before it is added.
                verses = cursor.getString(0).replace("\ufffd", "\u00e0") + " " + verses;
            }

            cursor.close();
        }catch (Exception e){

        }
        // Releases the helper created at the start of this call.
        database.close();
        return verses;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // The action-bar Up arrow behaves like Back.
                onBackPressed();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_temas_biblia, menu);

        // Change menu icon color
        if (ResourceHelper.isDarkMode(themeMode)){
            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    // mutate gives this icon its own drawable state, so the white tint does not
                    // change other uses of the same drawable.
                    drawable.mutate();
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }


        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The action view may be absent, hence the null check before listening for query text.
        SearchView sv = (SearchView) MenuItemCompat.getActionView(searchItem);
        if(sv != null){
            sv.setOnQueryTextListener(this);
        }
        // Both callbacks return true so the search view is allowed to expand and collapse.
        MenuItemCompat.setOnActionExpandListener(searchItem,new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        });



        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; filtering already happens
        // while typing.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            // Filtering always starts from the full items list, so deleting characters widens the
            // results again.
            List<NoteItem> filteredItems = filterItems(items, newText);
            adapter.updateNotes(filteredItems);
        } catch (Exception e){}
        return true;
    }

    /**
     * Case-insensitive substring match on a card's text or reference. An empty query matches every
     * item, and a null list gives an empty result.
     */
    private List<NoteItem> filterItems(List<NoteItem> itemList, String query) {
        query = query.toLowerCase();

        final List<NoteItem> filteredItemList = new ArrayList<>();
        if (itemList != null){
            try {
                for (NoteItem item : itemList) {
                    final String text = item.getText().toLowerCase();
                    final String local = item.getReference().toLowerCase();

                    if (text.contains(query) || local.contains(query)) {

                        filteredItemList.add(item);
                    }
                }
            } catch (Exception e){}
        }

        return filteredItemList;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Get tracker.
        Tracker t = ( (YourApplication) this.getApplication()).getTracker(YourApplication.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("/Temas/" + topic);
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (adView!=null) {
            // Paused here, resumed in onResume and destroyed in onDestroy, matching the activity's
            // state.
            adView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (adView!=null) {
            adView.destroy();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if (adView!=null) {
            adView.resume();
        }
    }
}
