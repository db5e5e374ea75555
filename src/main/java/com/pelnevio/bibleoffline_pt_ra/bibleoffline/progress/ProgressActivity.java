/*
 * Shows the reader's progress through the books as a scrolling list and a header with the overall
 * percentage. onCreate reads the "Options" preferences, picks the theme and layout, wires the
 * collapsing toolbar and then calls loadProgress. loadProgress sorts the book names if asked,
 * builds section rows and then book rows from the "readtotal_" counts, and fills the header and
 * the adapter. It also sets percentage, which onResume animates, so loadProgress must run first.
 * The reset dialog deletes the reading keys and restarts the activity so loadProgress runs again
 * on the cleared data.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.progress;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.resources.DividerItemDecoration;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ListItem;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ProgressAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ProgressBarAnimation;
import com.pelnevio.bibleoffline_pt_ra.android.resources.StringIndexComparator;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.ads.AdRequest;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ProgressActivity extends AppCompatActivity {
    /**
     * Book names in display order; once loadProgress sorts them, bookNames[i] is the book found at
     * canonical position bookIndexes[i].
     */
    String[] bookNames;
    /**
     * Maps each display position to the canonical book position that ResourceHelper.getBookCode
     * expects.
     */
    Integer[] bookIndexes;
    /**
     * Value of "modo"; 0 keeps the default theme, and 1 or more selects a theme through
     * ResourceHelper.getThemeId.
     */
    Integer mode;
    String bibleVersion;
    /**
     * Only the value 1 sorts alphabetically; any other value keeps canonical order.
     */
    Integer sortOrder;
    Boolean noAds;
    /**
     * These three totals cover the book rows only, so books that also fall inside a section are
     * not counted twice.
     */
    Integer readChapters;
    Integer totalChapters;
    Integer percentage;
    /**
     * Static, so every instance shares it; each loadProgress call replaces it with a new list.
     */
    private static List<ListItem> progressItems;
    ProgressAdapter adapter;
    private com.google.android.gms.ads.AdView adView;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private Context context;
    private BackupManager backupManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        backupManager = new BackupManager(this);
     // acessa as opcoes
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        // The editor is kept so the reset dialog can remove keys later.
        prefsEditor = prefs.edit();
        mode = prefs.getInt("modo", 0);
        bibleVersion = prefs.getString("versaob", getString(R.string.versaob));
        bookNames = ResourceHelper.getBookNames(bibleVersion, context);
        // Sized to the book count here and filled by loadProgress in either branch.
        bookIndexes = new Integer[bookNames.length];
        sortOrder = prefs.getInt("sort", 0);
        noAds = prefs.getBoolean("compra_noads", false);

        // setTheme has to come before setContentView, or the inflated views keep the default
        // theme.
        if (mode >= 1) {
            setTheme(ResourceHelper.getThemeId(mode, false));
        }
        // Only the layout with ads has an adView to look up, so adView stays null when noAds is
        // true, and the lifecycle methods check for that.
        if (noAds) {
            setContentView(R.layout.activity_progress_noads);
        } else {
            setContentView(R.layout.activity_progress);
        }

        // The blank title keeps the expanded bar empty; the offset listener shows the real title
        // only once the bar is fully collapsed.
        setTitle(" ");
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // If getSupportActionBar returns null, the exception is swallowed and the screen simply
        // has no up arrow.
        try {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {

        }
        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Keeps the title from being reset on every scroll step; it changes back to blank only
            // once, when the bar leaves the collapsed state.
            boolean collapsed = false;
            // -1 means the range has not been read yet; it is cached on the first callback.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset becomes more negative as the bar scrolls up; with a range of 300,
                // an offset of -300 gives 0 and counts as collapsed.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle(getString(R.string.menu_progress));
                    collapsed = true;
                } else if (collapsed) {
                    collapsingToolbarLayout.setTitle(" ");
                    collapsed = false;
                }
            }
        });

        loadProgress();

        // Setup Ads
        if (!noAds) {
            adView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
            final AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
        }
    }

    /**
     * Builds the display order, then one row per section and one row per book, sums the totals and
     * shows them in the header and the list.
     */
    protected void loadProgress() {
        if (sortOrder==1){
            //sort the book names
            String[] arrayIn=new String[bookNames.length];
            String[] arrayOut=new String[bookNames.length];;
            for (int i=0;i<bookNames.length;i++) {  //for sorting the normalized book name
                // NFD splits an accented letter into its base letter plus a combining mark, and
                // the next line drops the non-ASCII marks, so "Êxodo" sorts as "Exodo".
                arrayIn[i] = Normalizer.normalize(bookNames[i], Normalizer.Form.NFD);
                arrayIn[i] = arrayIn[i].replaceAll("[^\\p{ASCII}]", "");
            }

            // The index array is sorted by the comparator built over the normalized names, and
            // each sorted entry is then used as a position into bookNames.
            StringIndexComparator indexComparator = new StringIndexComparator(arrayIn);
            Integer[] indexes = indexComparator.createIndexArray();
            Arrays.sort(indexes, indexComparator);

            for (int i=0;i<bookNames.length;i++){
                arrayOut[i]=bookNames[indexes[i]];
            }
             // The sort assumes bookNames is still in canonical order; loadProgress is called only
             // from onCreate, so that holds.
             bookNames=arrayOut;
            bookIndexes=indexes;
            }
        else {
            // Canonical order, so each display position maps to itself.
            for (int i=0;i<bookNames.length;i++){
                bookIndexes[i]=i;
            }
        }

        readChapters = 0;
        totalChapters = 0;
        percentage = 0;

        progressItems = new ArrayList<>();

        //Sections first
        String[] sectionNames = getResources().getStringArray(R.array.progresso_secoes);
        String[] sectionIds = getResources().getStringArray(R.array.progresso_secoes_id);

        Log.v("Evento", sectionNames.length + " " + sectionIds.length);
        for (int i = 0; i < sectionNames.length; i++) {
            ListItem item = new ListItem();
            Log.v("Evento", sectionNames[i] + " " + sectionIds[i]);
            item.title = sectionNames[i];
            // An entry is either "start;end", an inclusive range of canonical positions (for
            // example "0;4" adds up books 0 to 4), or a single position.
            String[] tempIds = sectionIds[i].split(";"); //0 collection starts, 1 ends

            if (tempIds.length > 1) {
                int start = Integer.valueOf(tempIds[0]);
                int end = Integer.valueOf(tempIds[1]);
                int counter = 0;
                int readTotal = 0;
                int total = 0;

                // Section ranges use canonical positions, so they don't depend on sortOrder.
                for (int x = start; x <= end; x++) {
                    counter = prefs.getInt("readtotal_" + ResourceHelper.getBookCode(x), 0);
                    // Section ranges are canonical book positions, whatever the display order
                    int bookTotal = ResourceHelper.getChapterCount(ResourceHelper.getBookCode(x));
                    readTotal += counter;
                    total += bookTotal;
                }

                // Integer division truncates: 7 read of 50 gives 700/50 = 14%, and 1 of 3 gives
                // 33%; a total of 0 would throw ArithmeticException.
                item.percentText = readTotal * 100 / total + "%";
                item.countText = readTotal + "/" + total;
                progressItems.add(item);
            } else {
                // A single-id entry makes a section row for one book.
                int x = Integer.valueOf(tempIds[0]);
                int readTotal = prefs.getInt("readtotal_" + ResourceHelper.getBookCode(x), 0);
                int total = ResourceHelper.getChapterCount(ResourceHelper.getBookCode(x));

                item.percentText = readTotal * 100 / total + "%";
                item.countText = readTotal + "/" + total;
                progressItems.add(item);

            }
        }


        //Now for books

        for (int i = 0; i < bookNames.length; i++) {
            ListItem item = new ListItem();

            item.title = bookNames[i];
            // bookIndexes to get the correct index of the book, as the list may be sorted now
            int readTotal = prefs.getInt("readtotal_" + ResourceHelper.getBookCode(bookIndexes[i]), 0);
            int total = ResourceHelper.getChapterCount(ResourceHelper.getBookCode(bookIndexes[i]));
            // Truncated the same way as the section rows.
            int perc = (readTotal * 100 / total);

            readChapters += readTotal;
            totalChapters += total;

            item.percentText = perc + "%";
            item.countText = readTotal + "/" + total;
            // Only book rows get a bookKey; section rows leave it unset.
            item.bookKey=ResourceHelper.getBookCode(bookIndexes[i]);
            progressItems.add(item);
        }

        // Overall share of all chapters, for example 120 of 1189 gives 12000/1189 = 10.
        percentage = (readChapters * 100 / totalChapters);
        ((TextView) findViewById(R.id.procentagem_text)).setText(String.format(Locale.getDefault(), "%d%%", percentage));
        ((TextView) findViewById(R.id.lidos_text)).setText(String.format(Locale.getDefault(), "%d/%d %s", readChapters, totalChapters, getString(R.string.progress_read)));


        final RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.myList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //use a linear layout manager
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this));
        // specify an adapter
        adapter = new ProgressAdapter(progressItems, new ProgressAdapter.ProgressItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                //nothing
            }

        });
        // If setup throws, the exception is swallowed and the list stays empty.
        try {
            mRecyclerView.setNestedScrollingEnabled(false);
            mRecyclerView.setAdapter(adapter);
        } catch (Exception e) {
        }

    }

   /**
    * Asks for confirmation, then deletes every key that contains "read_" or "readtotal_" and
    * restarts the screen.
    */
   protected void showResetDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.progress_action_reset))
                .setMessage(getString(R.string.progress_action_reset_msg))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Delete all traces
                        for (String key : prefs.getAll().keySet()) {
                            // A substring match, so the text can appear anywhere in a key;
                            // "readtotal_" does not contain "read_", which is why both are
                            // checked.
                            if (key.contains("read_") || key.contains("readtotal_")) { prefsEditor.remove(key);
                            }
                        }
                        // commit writes synchronously, so the restarted activity reads the cleared
                        // values.
                        prefsEditor.commit();
                        // Tells the backup service that the preferences have changed.
                        backupManager.dataChanged();

                        //reset the activity

                        Intent intent = getIntent();
                        finish();
                        startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //nothing
                    }
                })
                .show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // Each resume animates the bar from 0 up to the percentage set by loadProgress, over 2000
        // ms.
        final ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progressBar_name);



        ProgressBarAnimation animation = new ProgressBarAnimation(mProgressBar, 0, percentage);
        animation.setDuration(2000);
        mProgressBar.startAnimation(animation);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_progress, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        switch (id) {
            // The reset action opens the confirmation dialog instead of clearing right away.
            case R.id.item_progress_reset:
                showResetDialog();
                return true;
            // The toolbar up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
       // nothing
    }

    @Override
    public void onPause() {
        super.onPause();
        // adView is null when noAds is true.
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


}
