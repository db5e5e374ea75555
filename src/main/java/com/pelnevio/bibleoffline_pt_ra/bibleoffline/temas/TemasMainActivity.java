/*
 * Lists Bible topics from a string array resource, sorted with Portuguese collation, and lets the
 * user search them or jump to the first topic of a letter. buildTopics turns each "|"-separated
 * entry into a VerseNote and fills letters and letterPositions with each new initial and its
 * index. shownTopics points to the list the adapter currently shows, either topics itself or a
 * filtered copy. The scroll listener and the letter dialog read shownTopics to map positions back
 * to topics. Ads load only when the "compra_noads" preference is false.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.temas;

import android.app.backup.BackupManager;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.data.VerseNote;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.TopicAdapter;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.YourApplication;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TemasMainActivity extends AppCompatActivity implements android.support.v7.widget.SearchView.OnQueryTextListener{

    //List
    RecyclerView list;
    private TopicAdapter adapter;
    FloatingActionButton fab;
    /**
     * The full sorted list; its indices are the ones stored in letterPositions.
     */
    private List<VerseNote> topics;
    /**
     * Either the same object as topics or a filtered list; showLetterDialog tests identity with
     * topics to choose how to scroll.
     */
    private List<VerseNote> shownTopics;
    //Preferences
    Integer mode;
    Boolean noAds;
    //Floating letter
    TextView floatingLetter;
    /**
     * Parallel with letterPositions: each distinct initial in sorted order, paired with the index
     * in topics of the first topic that has it.
     */
    ArrayList<String> letters;
    ArrayList<Integer> letterPositions;
    int letterIndex;

    //Backup
    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //backup
        backupManager = new BackupManager(this);

        this.prefs = this.getSharedPreferences("Options", MODE_PRIVATE);
        this.prefsEditor = prefs.edit();

        noAds = prefs.getBoolean("compra_noads", false);

        mode = prefs.getInt("modo", 0);
        //Mudar tema
        if (mode >= 1) {
            setTheme(ResourceHelper.getThemeId(mode, true));
        }
        if (noAds){
            setContentView(R.layout.activity_temas_main_noads);
        } else setContentView(R.layout.activity_temas_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //RECYCLER VIEW AQUI
        list = (RecyclerView) findViewById(R.id.temasList);
        list.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);

        // Each scroll shows the initial of the first visible topic in the floating label. The
        // lookup goes through shownTopics, so the label matches a filtered list too. When nothing
        // is visible the position is -1, and the resulting exception is ignored, as is any scroll
        // before floatingLetter is assigned.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    int lastVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    floatingLetter.setText(shownTopics.get(lastVisibleItem).getNota());
                } catch (Exception e){

                }
            }
        });

        //Transformar em Array
        Bundle extras = getIntent().getExtras();
        Boolean mulheres = false;
        if (extras != null) {
            mulheres = extras.getBoolean("mulheres", false);
        }
        // The "mulheres" extra selects the women topic array instead of the general one.
        int arrayRes = mulheres ? R.array.array_temas_mulher : R.array.array_temas;
        String[] referenceListTitles = getResources().getStringArray(arrayRes);

        //Reordenar a lista
        Arrays.sort(referenceListTitles, Collator.getInstance(new Locale("pt")));

        // These lists must exist before buildTopics runs, since it adds to them.
        letters = new ArrayList<>();
        letterPositions = new ArrayList<>();

        adapter = new TopicAdapter(buildTopics(referenceListTitles), getApplicationContext());
        // buildTopics is what assigns topics, so this line must follow it; the two start as the
        // same object.
        shownTopics = topics;
        list.setAdapter(adapter);

        // Floating letter
        floatingLetter = (TextView) findViewById(R.id.letterFloat);

        // Botao de lista
        fab = (FloatingActionButton) findViewById(R.id.floatButton);
        letterIndex = 0;
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLetterDialog();
            }
        });

        //Nome da barra de titulo
        setTitle(getString(R.string.tema_menu));


        if (!noAds){
            // look up the AdView as a resource and load a request.
            adView = (AdView)this.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }
    /**
     * Shows the letters as a pick list. With the full list shown, the chosen letter's stored
     * position is used directly. With a filter active, the first shown topic whose initial equals
     * the letter is used, and nothing scrolls if none matches.
     */
    private void showLetterDialog() {

        Log.v("Temas", letters.toString());
        Log.v("Temas", letterPositions.toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                this, android.R.layout.select_dialog_item, letters
        );

        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Positions refer to the full list; a filtered list is searched.
                if (shownTopics == topics) {
                    // Example: with letterPositions [0, 2], choosing the second letter scrolls to
                    // index 2.
                    list.scrollToPosition(letterPositions.get(which));
                    return;
                }
                for (int i = 0; i < shownTopics.size(); i++) {
                    if (letters.get(which).equals(shownTopics.get(i).getNota())) {
                        list.scrollToPosition(i);
                        break;
                    }
                }
            }

        });


        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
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
        if (ResourceHelper.isDarkMode(mode)){
            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView sv = (SearchView) MenuItemCompat.getActionView(searchItem);
        if(sv != null){
            sv.setOnQueryTextListener(this);
        }
        MenuItemCompat.setOnActionExpandListener(searchItem,new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search restores the full list and its identity with topics, so
                // the letter dialog uses stored positions again.
                shownTopics = topics;
                adapter.updateTopics(topics);
                return true;
            }
        });


        return true;
    }
    /**
     * Example: the entry "Amor|x|abc_3_16|abc_4_2" gives title "Amor", initial "A" and verses
     * "abc_3_16@abc_4_2"; the second field is not used. An entry with fewer than two fields still
     * adds an empty VerseNote, so each index i stays equal to its position in topics. With sorted
     * titles Amor, Anjos and Batismo, letters becomes [A, B] and letterPositions becomes [0, 2].
     */
    private List<VerseNote> buildTopics(String[] texts) {
        topics = new ArrayList<>();
        String currentLetter = "";
        for (int i = 0; i < texts.length; i++) {
            VerseNote newItem = new VerseNote();
            String[] parts = texts[i].split("\\|");
            if (parts.length >= 2) {
                String references = "";
                // The references start at the third field
                for (int j = 2; j < parts.length; j++) {
                    if (j==2){
                        references = parts[j];
                    }else references = references + "@"+parts[j];
                }
                //Sets parameters
                newItem.verses = references;
                newItem.title = parts[0];
                newItem.nota = String.valueOf(parts[0].charAt(0)).toUpperCase();

                // A letter is recorded only when the initial differs from the previous entry's
                // initial, which depends on the sort done before this call.
                if(!newItem.nota.contentEquals(currentLetter)){
                    letters.add(newItem.nota);
                    letterPositions.add(i);
                    currentLetter = newItem.nota;
                }
            }

            topics.add(newItem);

        }
        return topics;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every change, including an empty query, replaces shownTopics with a new list, so the
        // letter dialog then searches that list instead of using stored positions.
        List<VerseNote> filteredItems = filterTopics(topics, newText);
        shownTopics = filteredItems;
        adapter.updateTopics(filteredItems);
        return true;
    }

    /**
     * Case-insensitive substring match on a topic's initial or title; an empty query matches every
     * topic.
     */
    private List<VerseNote> filterTopics(List<VerseNote> topicList, String query) {
        query = query.toLowerCase();

        final List<VerseNote> filteredTopicList = new ArrayList<>();
        for (VerseNote item : topicList) {
            final String text = item.getNota().toLowerCase();
            final String local = item.getTitle().toLowerCase();

            if (text.contains(query) || local.contains(query)) {

                filteredTopicList.add(item);
            }
        }
        return filteredTopicList;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Get tracker.
        Tracker t = ( (YourApplication) this.getApplication()).getTracker(YourApplication.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("/Temas/");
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
