package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import com.pelnevio.bibleoffline_pt_ra.android.data.db.BibleDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AlmeidaVerseLoader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.DefaultVerseLoader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.NvIesVerseReader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.NvIptVerseReader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import java.io.IOException;
import java.util.ArrayList;

public class HomeFragment extends Fragment {

    /**
     * SharedPreferences
     */
    private SharedPreferences prefs;
    String annotationText;
    String highlightColor;
    /**
     * Database Cursor
     */
    Cursor cursor;
    /**
     * Main view
     */
    View rootView;
    /**
     * Progress bar
     */
    ProgressBar progressBar;
    LinearLayout contentLayout;
    /**
     * Database helper for the Bible text
     */
    BibleDatabaseHelper adapter;
    private Context appContext;
    Typeface[] typefaces = {Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF,
            Typeface.SERIF};
    TextView[] verseViews;
    ArrayList<String> commentary;
    int yellowColor = Color.parseColor("");
    int blueColor = Color.parseColor("");
    int greenColor = Color.parseColor("#add578");
    int redColor = Color.parseColor("");
    int orangeColor = Color.parseColor("");
    int pinkColor = Color.parseColor("");
    int purpleColor = Color.parseColor("");
    /**
     * OnClickListener for verses
     */
    private View.OnClickListener verseClickListener;
    private View.OnClickListener noteClickListener;
    private View.OnClickListener copyrightClickListener;
    // Text size of the verse views
    Float textSize;
    // For highlighting text
    Boolean highlightSearch;
    String bookCode;
    String languageCode;
    String version;
    /**
     * Verse to scroll to
     */
    Integer verse;
    Button button;
    Integer navIndex;
    /*
     * Night mode flag (1 = on)
     */
    Integer nightMode;
    /*
     * Number of verses in the chapter
     */
    Integer verseCount;
    LinearLayout bottomLayout;
    LinearLayout verseContainer;
    TextView[] noteViews;
    TextView[] copyrightViews;
    TextView[] commentViews;
    Integer chapterCount;
    Integer chapterCount2;
    Integer fontIndex;
    Integer bottomPadding;
    String[] annotatedTexts;
    String[] boldNoteTexts;
    Integer[] htmlFlags;
    Integer chapter;
    int[] selectedVerses;
    Integer bookChapterCount;
    Integer bookIndex;

    // Loads the chapter from the database in the background, then builds its verse views
    class DatabaseLoadTask extends AsyncTask<Void, Void, String> {

        /**
         * Open database connection and query the chapter
         */
        @Override
        protected String doInBackground(Void... params) {

            Log.v("MyActivity", "CarregaBanco doInBackground");

            try {

                Log.v("MyActivity", "onCreateView 1 Antes DB");
                // Create a new instance of the BibleDatabaseHelper
                adapter = new BibleDatabaseHelper(appContext);
                // Ensure the database file exists
                try {
                    adapter.ensureDatabase();
                } catch (IOException e) {
                    throw new Error("Unable to create database");
                }
                try {
                    // Open the existing database
                    adapter.openDatabase();
                } catch (SQLException sqle) {
                    throw sqle;
                }
                // Selected Bible version
                version = prefs.getString("versaob",
                        getString(R.string.versaob));
                Log.v("MyActivity", "lingua: " + version);
                try {
                    // Get writable database
                    SQLiteDatabase db = adapter.getWritableDatabase();

                    // Verses of the current chapter
                    cursor = db.query("bible",
                            new String[]{"livro", "capitulo", "versiculo", "texto"},
                            "livro = ? and capitulo = ?",
                            new String[]{String.valueOf(bookCode), String.valueOf(chapter)},
                            null, null, null);

                    Cursor bookIndexCursor = db.query("bible",
                            new String[]{"livro", "capitulo", "versiculo", "texto"},
                            "livro = ? group by capitulo",
                            new String[]{String.valueOf(ResourceHelper.getBookCode(bookIndex - 1))},
                            null, null, null);
                    bookChapterCount = bookIndexCursor.getCount();

                    Cursor bookCodeCursor = db.query("bible",
                            new String[]{"livro", "capitulo", "versiculo", "texto"},
                            "livro = ? group by capitulo",
                            new String[]{String.valueOf(bookCode)},
                            null, null, null);
                    chapterCount2 = bookCodeCursor.getCount();

                    // Close the chapter count cursors
                    bookIndexCursor.close();
                    bookCodeCursor.close();

                } catch (SQLException sqle) {
                    try {
                        adapter.reloadDatabase();
                    } catch (IOException ioe) {
                        throw new Error("Unable to create database");
                    }
                    throw sqle;
                }
                // Out of range verse
                if (verse < 1 || verse > cursor.getCount()) {
                    verse = 1;
                }

                // Initialize a view for each row
                verseViews = new TextView[cursor.getCount()];
                noteViews = new TextView[cursor.getCount()];
                copyrightViews = new TextView[cursor.getCount()];
                commentViews = new TextView[cursor.getCount()];
                // Initialize array values
                annotatedTexts = new String[cursor.getCount()];
                boldNoteTexts = new String[cursor.getCount()];
                htmlFlags = new Integer[cursor.getCount()];
                selectedVerses = new int[cursor.getCount()];

                // Load the headings of the chapter for the selected version
                if (version.contentEquals("portuguese") || version.contentEquals("")
                        || version.contentEquals("ptrecebida") || version.contentEquals("ptantiga")
                        || version.contains("sqlite") || version.contains("apostolica")) {
                    commentary = AlmeidaVerseLoader.getHeadings(appContext, bookCode
                            + "@" + chapter + "@");
                }
                if (version.contentEquals("")) {
                    commentary = DefaultVerseLoader.getHeadings(appContext, bookCode
                            + "" + chapter + "");
                }
                if (version.contentEquals("nvipt")) {
                    commentary = NvIptVerseReader.getHeadings(appContext, bookCode
                            + "@" + chapter + "@");
                }
                if (version.contentEquals("nvies")) {
                    commentary = NvIesVerseReader.getHeadings(appContext, bookCode
                            + "@" + chapter + "@");
                }

            } catch (Exception e) {}
            return "Done!";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Convert dip to pixels
                int px1 = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);
                verseCount = cursor.getCount();

                if (version.contentEquals("")) {
                    int markCount;

                    for (int i = 0; i < cursor.getCount(); i++) {

                        cursor.moveToPosition(i);
                        Log.v("MyActivity", cursor.getString(3));
                        markCount = cursor.getString(3).split("", -1).length - 1;
                        htmlFlags[i] = markCount;
                    }
                }

                if (cursor.getCount() == 0) {
                    verseViews = new TextView[1];
                    verseViews[0] = new TextView(appContext);
                    String bible;
                    if (ResourceHelper.getBookNumber(bookCode) <= 38) {
                        bible = getString(R.string.biblent);
                    } else {
                        bible = getString(R.string.biblevt);
                    }
                    verseViews[0].setText(Html.fromHtml(bible));
                    // Set the layout params for the view
                    verseViews[0].setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT));
                    // Set the text size
                    verseViews[0].setTextSize(textSize);
                    verseViews[0].setTypeface(typefaces[(fontIndex)]);
                    // White text
                    if (nightMode == 1) {
                        verseViews[0].setTextColor(Color.WHITE);
                    }
                    // Black text
                    else {
                        verseViews[0].setTextColor(Color.BLACK);
                    }
                    verseViews[0].isFocusable();
                    // Check last verses
                    if ((cursor.getCount() - 1) == 0) {
                        verseViews[0].setPadding(px1, 0, px1, bottomPadding);
                    } else {
                        verseViews[0].setPadding(px1, 0, px1, bottomPadding);
                    }
                    // Set an id for the verse
                    verseViews[0].setId(0);
                    verseContainer.addView(verseViews[0]);
                }

                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    if (chapterCount == 0
                            && (version.contentEquals("portuguese")
                            || version.contentEquals("")
                            || version.contentEquals("ptrecebida")
                            || version.contentEquals("ptantiga")
                            || version.contains("sqlite") ||
                            version.contentEquals("") ||
                            version.contentEquals("nvipt") ||
                            version.contentEquals("nvies") ||
                            version.contentEquals("apostolica"))) {

                        // Add the headings placed before this verse
                        for (int value = 0; value < commentary.size(); value++) {
                            try {
                            final String[] item1 = commentary.get(value)
                                    .split("@");

                            if ((Integer.parseInt(item1[2]) == Integer.parseInt(cursor
                                    .getString(2)))) {
                                // Initialize a TextView for the row
                                commentViews[i] = new TextView(appContext);
                                // Set the text for the View
                                if (item1.length > 4) {
                                    commentViews[i].setText(Html.fromHtml(""
                                            + item1[3] + "" + item1[4]));
                                } else {
                                    commentViews[i]
                                            .setText(Html.fromHtml(""
                                                    + item1[3] + ""));
                                }

                                // Set the layout params for the view
                                commentViews[i]
                                        .setLayoutParams(new TableRow.LayoutParams(
                                                TableRow.LayoutParams.MATCH_PARENT,
                                                TableRow.LayoutParams.WRAP_CONTENT));
                                commentViews[i].setTextSize(textSize+7);
                                commentViews[i].setPadding(px1,7,px1,7);
                                commentViews[i].setTypeface(typefaces[(fontIndex)]);
                                 commentViews[i].setTextColor(Color.BLACK);
                                  if (nightMode == 1) {
                                    commentViews[i].setTextColor(Color.WHITE);
                                }

                                commentViews[i].setId(i);
                                // Verse container
                                verseContainer.addView(commentViews[i]);
                                }

                            } catch (NullPointerException e) {
                                // Nothing to do
                            }
                        }

                    }

                    // Initialize a TextView for the row
                    verseViews[i] = new TextView(appContext);

                    // Set the text for the View
                    if (version.contentEquals("")) {
                        if ((htmlFlags[i] > 0)) {
                            verseViews[i].setText(Html.fromHtml(""
                                    + cursor.getString(2) + ""
                                    + cursor.getString(3).replace("", "")
                                    .replace("{~}", "")
                                    .replaceAll("", "")));
                            annotatedTexts[i] = "" + cursor.getString(2)
                                    + ""
                                    + cursor.getString(3).replace("", "")
                                    .replace("{~}", "")
                                    .replaceAll("", "")
                                    .replaceAll("", "");
                            boldNoteTexts[i] = ""
                                    + cursor.getString(2)
                                    + ""
                                    + cursor.getString(3).replace("", "")
                                    .replace("{~}", "")
                                    .replaceAll("", "");
                        } else {
                            // Get verse
                            verseViews[i].setText(Html.fromHtml(""
                                    + cursor.getString(2)
                                    + ""
                                    + cursor.getString(3).replace("", "")
                                    .replace("{~}", "")
                                    .replaceAll("", "")));
                        }
                    } else {
                        // Get verse
                        String versiculo = "" + cursor.getString(2)
                                + ""
                                + cursor.getString(3).replace("", "")
                                .replace("{~}", "").replaceAll("", "");

                        // Get verse
                        if (highlightSearch) {
                            verseViews[i].setText(Html.fromHtml(versiculo
                                    .replace("", "<font color=\"red\">")
                                    .replace("", "</font>")));
                        } else {
                            verseViews[i].setText(Html.fromHtml(versiculo));
                        }
                    }

                    // Set the layout params for the view
                    verseViews[i].setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT));

                    /*
                     * Dependent on Android Version
                     */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        verseViews[i]
                                .setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                    }

                    // Set the text size
                    verseViews[i].setTextSize(textSize);
                        verseViews[i].setTypeface(typefaces[(fontIndex)]);

                    // Black text
                    verseViews[i].setTextColor(Color.BLACK);
                    // White text
                    if (nightMode == 1) {
                        verseViews[i].setTextColor(Color.WHITE);
                    }
                    verseViews[i].isFocusable();
                    // Verse touch click
                    verseViews[i].setOnClickListener(verseClickListener);
                    // Check last verses

                    if (i == (cursor.getCount() - 1)) {
                        verseViews[i].setPadding(px1, 0, px1, bottomPadding);
                    } else {
                        verseViews[i].setPadding(px1, 0, px1, bottomPadding);
                    }
                    // Set an id for the verse
                    verseViews[i].setId(i);
                    // Get SharedPreferences
                    highlightColor = prefs.getString("cores_"
                                    + ResourceHelper.getBookNumber(bookCode) + "_" + chapter
                                    + "_" + cursor.getString(2),
                            "");
                    // Set highlighted verses
                    if ((highlightColor).contentEquals("amarelo")) {
                        verseViews[i].setBackgroundColor(yellowColor);
                        if (nightMode == 1) {
                        verseViews[i].setTextColor(Color.BLACK);
                    }
                    }
                    if ((highlightColor).contentEquals("azul")) {
                        verseViews[i].setBackgroundColor(blueColor);
                    }
                    if ((highlightColor).contentEquals("verde")) {
                        verseViews[i].setBackgroundColor(greenColor);
                    }
                    if ((highlightColor).contentEquals("vermelho")) {
                        verseViews[i].setBackgroundColor(redColor);
                    }
                    if ((highlightColor).contentEquals("laranja")) {
                        verseViews[i].setBackgroundColor(orangeColor);
                    }
                    if ((highlightColor).contentEquals("rosa")) {
                        verseViews[i].setBackgroundColor(pinkColor);
                    }
                    if ((highlightColor).contentEquals("")) {
                        verseViews[i].setBackgroundColor(purpleColor);
                    }

                    // Verse container
                    verseContainer.addView(verseViews[i]);

                    // Retrieve annotation according to identification
                    annotationText = prefs.getString(
                            "anotacoes_" + ResourceHelper.getBookNumber(bookCode) + "_" + chapter + "_"
                                    + cursor.getString(2), "");
                    languageCode = cursor.getString(2);

                    if (annotationText != "") {
                        // Set annotation indication
                        noteViews[i] = new TextView(appContext);
                        noteViews[i].setText(getString(R.string.anotacoes_texto));

                        noteViews[i].setLayoutParams(new TableRow.LayoutParams(
                                TableRow.LayoutParams.MATCH_PARENT,
                                TableRow.LayoutParams.WRAP_CONTENT));
                        noteViews[i].setTextSize(textSize);
                        noteViews[i].setTextColor(ResourceHelper.getThemeColor(appContext,
                                com.facebook.R.attr.colorAccent));

                        // Annotation touch click
                        noteViews[i].setOnClickListener(noteClickListener);
                        noteViews[i].setId(i);
                        noteViews[i].setPadding(px1, 0, px1, 0);

                        // Verse container
                        verseContainer.addView(noteViews[i]);

                    }
                    // Last verse
                    if (i == (cursor.getCount() - 1)) {
                        verseContainer.addView(bottomLayout);
                        // Check if copyright is needed
                        if (version
                                .contentEquals("") || version
                                .contentEquals("") ||
                                version.contentEquals("nvipt") ||
                                version.contentEquals("nvies") ||
                                version.contentEquals("ptrecebida") ||
                                version.contentEquals("ptantiga")) {

                            copyrightViews[i] = new TextView(appContext);
                            String copyright = "Copyright:" + "<br>" + "Direitos de Publica\u00e7\u00e3o da tradu\u00e7\u00e3o da B\u00edblia King James Atualizada (KJA), cedidos pela Sociedade B\u00edblica Ibero-Americana e Abba Press do Brasil, para este aplicativo.<br>";

                            if (version.contentEquals("")) {
                                copyright = getString(R.string.nivpermission);
                            }
                            if (version.contentEquals("ptrecebida") || version.contentEquals("ptantiga")) {
                                copyright = "\u201cO Projeto Almeida Recebida visa disponibilizar a B\u00edblia em portugu\u00eas usando como base o texto dos reformadores protestantes. Esse \u00e9 um projeto em andamento. " +
                                        "As duas vers\u00f5es dispon\u00edveis s\u00e3o a B\u00edblia Almeida Antiga (vers\u00e3o de 1848), e a B\u00edblia Almeida Recebida (PorAR). Para mais informa\u00e7\u00f5es, visite o site: <a href=\"http://www.almeidarecebida.org\">www.almeidarecebida.org</a>";
                            }
                            if (version.contentEquals("nvipt")) {
                                        copyright = "Copyright: B\u00edblia Sagrada, Nova Vers\u00e3o Internacional\u00ae, NVI\u00ae Copyright\u00a9 1993, 2000" +
                                                " por Biblica, Inc.\u00ae Used by permission. All rights reserved worldwide.";
                            }
                            if (version.contentEquals("nvies")) {
                                copyright = "Copyright: La Santa Biblia, Nueva Versi\u00f3n Internacional\u00ae NVI\u00ae "+
                                        "Copyright \u00a9 1986, 1999, 2015 by Biblica, Inc.\u00ae "+
                                        "Used by permission. All rights reserved worldwide.";
                            }

                            copyrightViews[i].setText(Html.fromHtml(copyright));
                            // Set the layout params for the view
                            copyrightViews[i]
                                    .setLayoutParams(new TableRow.LayoutParams(
                                            TableRow.LayoutParams.MATCH_PARENT,
                                            TableRow.LayoutParams.WRAP_CONTENT));
                            copyrightViews[i].setTextSize(textSize);
                            copyrightViews[i].setBackgroundColor(Color.DKGRAY);
                            copyrightViews[i].setTextColor(Color.WHITE);
                            copyrightViews[i].setId(i);
                            // Margin
                            copyrightViews[i].setPadding(5, 5, 5, 150);

                            // Touch the copyright
                            copyrightViews[i].setOnClickListener(copyrightClickListener);
                            // Verse container
                            verseContainer.addView(copyrightViews[i]);
                        }
                    }
                }
                Log.v("MyActivity", "onCreateView 1 FIM VERSE");
                // Check null values
                if (chapter == null) {
                    chapter = 1;
                }
                // Close the cursor
                cursor.close();

                // Scroll for verses
                verseContainer
                        .getViewTreeObserver()
                        .addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        // Jump to verse
                                        if (navIndex == 1) {
                                            // Get verse
                                            verse = prefs.getInt("", 1);

                                            int[] location = new int[2];
                                            int[] location1 = new int[2];
                                            // Default values for verse
                                            if (verse == null) {
                                                verse = 1;
                                            }
                                            // Verse out of range
                                            if (verseViews.length < verse) {
                                                verse = 1;
                                            }
                                            if (verseViews.length > 0
                                                    && verseViews[verse - 1] != null) {
                                                if (verseViews.length < (verse - 1)) {
                                                    verse = verseViews.length;
                                                }
                                                verseViews[verse - 1]
                                                        .getLocationOnScreen(location);
                                                ScrollView scroll = (ScrollView) rootView
                                                        .findViewById(R.id.scrollView1);
                                                scroll.getLocationOnScreen(location1);
                                                if (location[1] > location1[1]) {
                                                    // Scroll to verse
                                                    if (verse == 1) {
                                                        scroll.scrollTo(0, 0);
                                                    } else {
                                                        scroll.scrollTo(0,
                                                                location[1]
                                                                        - location1[1]);
                                                    }
                                                }
                                            }
                                        }
                                        navIndex = 0;
                                    }
                                });
                Log.v("Media", "Entrei final 4");
                // Run audio
                Bundle extras = getArguments();
                if (extras != null) {
                    Log.v("Media", "Entrei final 5");
                    Boolean playAudio = extras.getBoolean("audiodownload", false);
                    if (playAudio) {
                        playSelectedVerses(false);
                    }
                }

                // Update progress bar
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {}
        }
    }

}
