/*
 * Loads the dictionary from a JSON file in app-private storage and lists its terms, with a search
 * filter, a floating initial-letter label and a letter-jump dialog. onCreate reads the JSON array
 * into parallel term and text lists. buildItems then turns each pair into a VerseNote and records
 * the letter and its index wherever the first letter changes. items holds the full list and
 * shownItems the one in the adapter; the scroll listener, the letter dialog and the search
 * callbacks all read shownItems, so every change to the adapter also updates it.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.dicionario;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.data.VerseNote;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.YourApplication;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.adapters.ThemesAdapter;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DicionarioMainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    RecyclerView recyclerView;

    TextView letterView;
    /**
     * Initial letters in order of first appearance, kept parallel to letterPositions, which holds
     * the index in items where each letter starts.
     */
    ArrayList<String> letters;
    ArrayList<Integer> letterPositions;
    FloatingActionButton fab;
    int position;

    /**
     * Full list built once in onCreate; the letter positions are valid only against this list.
     */
    private List<VerseNote> items;
    /**
     * List currently in the adapter; it is the same object as items unless a search is active.
     */
    private List<VerseNote> shownItems;
    private ThemesAdapter adapter;

    Integer mode;
    Boolean noAds;
    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private AdView adView;

    /**
     * Returns the whole dictionary file decoded as UTF-8, or null if any step fails. With null,
     * the JSONArray constructor in onCreate throws, that exception is caught, and the screen shows
     * an empty list.
     */
    public String readDictionaryJson(Context context)
    {
        try {
            String root = getFilesDir().toString()+"/unzipFolder/files";
            String dir=root+"/dicionario";
            File fin= new File(dir+"/dicionario.json");
            FileInputStream fis = new FileInputStream(fin);
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            return new String(buffer,"UTF-8");
        }
        catch (Exception e) {}
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //setup backup
        backupManager = new BackupManager(this);
        prefs = this.getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        noAds = prefs.getBoolean("compra_noads", false);

        mode = prefs.getInt("modo", 0);

        //set theme
        if (mode>=1) setTheme(ResourceHelper.getThemeId(mode, true));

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
                // findFirstVisibleItemPosition gives -1 when no row is visible, so get throws and
                // the label keeps its last letter.
                try {
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    letterView.setText(shownItems.get(firstVisibleItemPosition).getNota());
                }
                catch (Exception e) {}
            }
        });


        Bundle extras = getIntent().getExtras();
        Boolean mulheres=false;
        if(extras !=null)
        {
            mulheres=extras.getBoolean("mulheres", false);
        }

        final List<String> words = new ArrayList<>();
        final List<String> texts = new ArrayList<>();

        // Each array element must be an object with string fields "termo" and "texto". The two
        // lists grow together, so index i of one matches index i of the other. A failure partway
        // through keeps the entries read before it.
        try {
            JSONArray jsonTexto = new JSONArray(readDictionaryJson(this));
            for (int i=0;i<jsonTexto.length();i++) {
                words.add(jsonTexto.getJSONObject(i).getString("termo"));
                texts.add(jsonTexto.getJSONObject(i).getString("texto"));
            }
        } catch (Exception e) {}

        // These lists must exist before buildItems runs, because it appends to them.
        letters=new ArrayList<>();
        letterPositions=new ArrayList<>();

        String[] allParts=new String[words.size()];
        words.toArray(allParts);

        String[] texts_all=new String[texts.size()];
        texts.toArray(texts_all);

        adapter = new ThemesAdapter(buildItems(allParts,texts_all), getApplicationContext());
        // buildItems assigns items, so this line has to follow the adapter construction.
        shownItems = items;
        recyclerView.setAdapter(adapter);
        letterView=(TextView) findViewById(R.id.letterFloat);
        fab=(FloatingActionButton) findViewById(R.id.floatButton);
        position=0;

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLetterDialog();
            }
        });

        setTitle(getString(R.string.apo_dicionario_menu));
        if (!noAds) {
            adView = (AdView) findViewById(R.id.adView);
            // Request for Ads
            AdRequest adRequest = new AdRequest.Builder().build();
            // Load ads onto the ad view
            adView.loadAd(adRequest);
        }

    }

    /**
     * Expects terms grouped by first letter, because a letter is recorded only when it differs
     * from the previous term's letter. For example, the terms Abel, Adão, Baal give letters [A, B]
     * and positions [0, 2]. A term starting with A placed after Baal would record A a second time.
     * nota holds the uppercased first character, which is also the text of the floating label.
     */
    private List<VerseNote> buildItems(String[] bookNames, String[] texts) {
        String[] parts;

        items = new ArrayList<>();
        String last_letter="";

        for (int i = 0; i < bookNames.length; i++) {

            VerseNote item = new VerseNote();
            parts=bookNames[i].split("\\|");
            // verses holds the definition text and title holds the full term; the search matches
            // on title and nota.
            item.verses = texts[i];
            item.title = bookNames[i];
            item.nota = String.valueOf(bookNames[i].charAt(0)).toUpperCase();

            if (!item.nota.contentEquals(last_letter)) {
                letters.add(item.nota);
                letterPositions.add(i);
                last_letter=item.nota;
            }
            items.add(item);
        }
        return items;
    }

    private void showLetterDialog() {
        Log.v("Temas",letters.toString());
        Log.v("Temas",letterPositions.toString());

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // The dialog rows are the letters in order, so the tapped index "which" also indexes
        // letterPositions.
        final ArrayAdapter<String> inputList = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item,letters);
        dialogBuilder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.setAdapter(inputList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Positions refer to the full list built in onCreate; a filtered list is searched.
                if (shownItems == items) {
                    recyclerView.scrollToPosition(letterPositions.get(which));
                    return;
                }
                String letter = letters.get(which);
                // Jumps to the first shown row with that initial; if the filter removed every such
                // row, the list does not move.
                for (int i = 0; i < shownItems.size(); i++) {
                    if (shownItems.get(i).getNota().contentEquals(letter)) {
                        recyclerView.scrollToPosition(i);
                        break;
                    }
                }
            }
        });
        dialogBuilder.show();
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

        // On dark themes the menu icons get a white tint; mutate keeps the tint from changing
        // other users of the same drawable resource.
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
        // Restoring items here makes the shownItems == items check in the letter dialog true
        // again, so the recorded positions are used directly.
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

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters the full list again on each keystroke, so removing characters brings back
        // entries.
        List<VerseNote> filteredModelList = filterItems(items, newText);
        shownItems = filteredModelList;
        adapter.setItems(filteredModelList);
        return true;
    }

    /**
     * Keeps entries whose initial letter or term contains the query, ignoring case; an empty query
     * keeps all of them. For example, "bel" keeps "Abel".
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

        t.setScreenName("/Temas/");

        t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // adView is only assigned when ads are enabled, so the pause, destroy and resume calls
        // check it for null.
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
