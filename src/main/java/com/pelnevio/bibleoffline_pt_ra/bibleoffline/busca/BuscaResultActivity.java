/*
 * Runs a verse search for the query text saved in the "Options" preferences and lists the matches.
 * When the "realpesq" flag is set, onCreate starts SearchTask. The task tries a remote web service
 * if a network is up, and falls back to the local SQLite "bible" table when that path yields no
 * verses or fails. Both paths fill four parallel arrays (row text, book id, chapter, verse) that
 * showResults binds to the ListView through SearchResultAdapter. Tapping a row saves that position
 * to preferences and opens the main activity; lifecycle callbacks cancel the task and may restart
 * it on resume.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca;

import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.data.db.BibleDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.places.HttpDownloader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuscaResultActivity extends AppCompatActivity {
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    private Context appContext;
    BibleDatabaseHelper database;
    private SearchTask searchTask;

    /**
     * Parallel arrays indexed by list position: verseTexts[i], bookIds[i], chapters[i] and
     * verses[i] describe the same row, so every search path replaces all four with equal lengths.
     */
    String[] verseTexts;
    String[] bookIds;
    String[] bookNames;
    String translation;
    String selectedBook;
    Integer[] chapters;
    Integer[] verses;
    /**
     * Number of array slots. It differs from totalResults only when the local search finds
     * nothing: one placeholder row gives resultCount 1 but totalResults 0.
     */
    Integer resultCount;
    /**
     * Search scope read from "pconf": 0 is the whole table, 1 is book ids ending in 'O', 2 is book
     * ids ending in 'N', and 3 is the single book stored in "plivro".
     */
    Integer searchMode;
    Integer totalResults;
    Integer themeMode;
    Cursor resultCursor;
    /**
     * Read from "realpesq"; onCreate starts a search only when it is true.
     */
    boolean exactSearch;
    /**
     * When true, the text matches as a substring anywhere; when false, the word-boundary LIKE
     * patterns are used and the web request sends fixed=1.
     */
    boolean partialMatch;
    boolean sortAlphabetically;
    private ListView listView;

    /**
     * Reports whether the device has an active connection that is connected or connecting; it does
     * not check that the search server answers.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The action bar's home/up button behaves like the back key.
        if (i == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // The theme mode is read before setContentView so setTheme can apply to the inflated
        // layout; mode 0 keeps the manifest theme.
        themeMode = prefs.getInt("modo", 0);
        int tfragment = prefs.getInt("tfragment_size", 0);
        // Appends this activity's simple name as the next "tfragment_N" entry and increments the
        // counter. These edits are committed at the commit call below only when exactSearch is
        // true; otherwise they stay pending in prefsEditor.
        prefsEditor.putString("tfragment_" + tfragment, getClass().getSimpleName().toString());
        prefsEditor.putInt("tfragment_size", tfragment + 1);
        exactSearch = prefs.getBoolean("realpesq", false);
        translation = prefs.getString("versaob", getString(R.string.versaob));
        partialMatch = prefs.getBoolean("switchincompletos", false);
        sortAlphabetically = prefs.getBoolean("switchinorder", false);
        if (themeMode >= 1) {
            setTheme(ResourceHelper.getThemeId(themeMode, true));
        }
        setContentView(R.layout.activity_busca_result);
        listView = (ListView) findViewById(R.id.list);
        getSupportActionBar();
        if (exactSearch) {
            prefsEditor.commit();
            searchTask = new SearchTask();
            // AsyncTask runs onPreExecute (the progress dialog) on the UI thread, then runSearch
            // on a worker thread.
            searchTask.execute(new Void[0]);
        }
    }

    /**
     * Finds each match position in lowercased, mark-stripped copies of both strings and colours
     * the same range in the original text. NFD with marks removed keeps a precomposed letter such
     * as 'é' at one char, so offsets line up for such text. Example: "Fé e graça" with pattern
     * "fe" normalises to "fe e graca", which matches at 0 and colours 0..2; the next search from 2
     * finds nothing.
     */
    private Spannable highlightMatches(String sourceText, String pattern, int color) {
        Spannable spannable = new SpannableString(sourceText);
        int start = 0;
        while (true) {
            start = normalizeText(sourceText.toLowerCase()).indexOf(normalizeText(pattern.toLowerCase()), start);
            // A fresh span is needed for each match, because setSpan with an already attached span
            // object moves it, and only the last match would stay coloured.
            ForegroundColorSpan fcs = new ForegroundColorSpan(color);
            if (start >= 0) {
                int end = start + pattern.length();
                spannable.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = end;
            } else {
                break;
            }
        }
        return spannable;
    }

    /**
     * NFD splits an accented letter into its base letter plus a combining mark, and the regex
     * drops the marks. For example, "ação" becomes "acao".
     */
    private String normalizeText(String originalText) {
        String result = Normalizer.normalize(originalText, Normalizer.Form.NFD);
        result = result.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
        return result;
    }

    /**
     * Renders each result row with the search text highlighted in red and the reference part in
     * bold. items is the verseTexts array passed in by showResults.
     */
    private class SearchResultAdapter extends ArrayAdapter<String> {
        String[] items;
        LayoutInflater inflater;

        public SearchResultAdapter(Context context, int resource, int textViewResourceId, String[] items) {
            super(context, resource, textViewResourceId, items);
            this.items = items;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call; convertView is not reused.
            View currentView = inflater.inflate(R.layout.list_pesquisa, null, false);
            TextView textView = (TextView) currentView.findViewById(R.id.listview);
            textView.setText(items[position]);
            Spannable spannable = highlightMatches(textView.getText().toString(), prefs.getString("textpesq", ""), Color.RED);
            try {
                // Bolds everything before the first '-', which is the "Book chapter.verse " prefix
                // built in runSearch. If the text has no '-', indexOf returns -1, setSpan throws,
                // and the empty catch leaves the row unbolded, as with the "resultado0"
                // placeholder.
                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, textView.getText().toString().indexOf("-"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
            }
            textView.setText(spannable);
            return currentView;
        }
    }

    @Override
    public void onDestroy() {
        if (database != null) {
            database.close();
        }
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Cancels the task before closing the helper, so the worker is asked to stop before its
     * database goes away.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        if (database != null) {
            database.close();
        }
    }

    /**
     * Cancelling on pause means a search runs only while the activity is in the foreground;
     * onResume decides whether to start it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (searchTask != null) {
            searchTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the search only when a task existed, was cancelled, and no adapter has been
        // set, which means the pause came before results were shown. On first launch searchTask is
        // null, and onCreate alone starts the task.
        if (searchTask != null && searchTask.isCancelled() && listView.getAdapter() == null) {
            searchTask = new SearchTask();
            searchTask.execute(new Void[0]);
        }
    }

    /**
     * Raw AsyncTask, so the params and result are Object and are cast to Void[] and String. When
     * cancelled, onPostExecute does not run and onCancelled dismisses the dialog instead.
     */
    class SearchTask extends AsyncTask {
        private ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            return runSearch((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResults((String) result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(BuscaResultActivity.this);
            progressDialog.setMessage(getString(R.string.search_dialog));
            progressDialog.setIndeterminate(false);
            // Back can dismiss the dialog, but no cancel listener is attached, so the task keeps
            // running.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        /**
         * Always returns "Done!" unless database setup throws. The online branch returns early
         * only after parsing at least one verse; an empty result or any exception falls through to
         * the local query.
         */
        protected String runSearch(Void... aVoids) {
            // Try the online search first; fall back to the local database.
            if (isNetworkAvailable()) {
                try {
                    String perfect_match = "";
                    if (!partialMatch) {
                        perfect_match = "1";
                    }
                    String reordenar = "";
                    if (sortAlphabetically) {
                        reordenar = "1";
                    }
                    searchMode = prefs.getInt("pconf", 0);
                    String search_text = prefs.getString("textpesq", "");
                    String teste = "";
                    // The "tipo" parameter mirrors searchMode: empty for 0, "atest" for 1, "ntest"
                    // for 2, and the stored book id (default "01O") for 3.
                    if (searchMode == 1) {
                        teste = "atest";
                    }
                    if (searchMode == 2) {
                        teste = "ntest";
                    }
                    if (searchMode == 3) {
                        teste = prefs.getString("plivro", "01O");
                    }
                    // Each value is URL-encoded as UTF-8 so spaces and accented letters survive in
                    // the query string.
                    String link = "http://search-service.example/ws/busca_api.php?s=" + URLEncoder.encode(search_text, "UTF-8") + "&tipo=" + URLEncoder.encode(teste, "UTF-8") + "&trad=" + URLEncoder.encode(translation, "UTF-8") + "&fixed=" + perfect_match + "&orderAZ=" + reordenar;
                    Log.v("Download", link);
                    HttpDownloader httpDownloader = new HttpDownloader();
                    String downloadedDate = httpDownloader.downloadUrl(link);
                    try {
                        JSONObject jsonObject = new JSONObject(downloadedDate);
                        JSONArray jsonArray = jsonObject.getJSONArray("results");
                        resultCount = jsonArray.length();
                        totalResults = resultCount;
                        verseTexts = new String[resultCount];
                        bookIds = new String[resultCount];
                        chapters = new Integer[resultCount];
                        verses = new Integer[resultCount];
                        bookNames = ResourceHelper.getBookNames(translation, appContext);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            // Builds "BookName chapter.verse - text". The book id is mapped to an
                            // index into the translation's bookNames. Before Html.fromHtml strips
                            // markup, "{~}" markers and the text between <n> and </n> tags are
                            // removed.
                            String resultadoFinal = bookNames[ResourceHelper.getBookIndex(jsonObj.get("orig_book_index").toString())] + " " + jsonObj.get("orig_chapter").toString() + "."
                                    + jsonObj.get("orig_verse").toString() + " - " + Html.fromHtml(jsonObj.get("text").toString().replace("\ufffd", "à").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", ""));
                            verseTexts[i] = resultadoFinal;
                            bookIds[i] = jsonObj.get("orig_book_index").toString();
                            chapters[i] = Integer.valueOf(jsonObj.get("orig_chapter").toString());
                            verses[i] = Integer.valueOf(jsonObj.get("orig_verse").toString());
                        }
                        // An empty result array does not return here, so the local database gets a
                        // chance to find matches.
                        if (verseTexts.length > 0) {
                            return "Done!";
                        }
                    } catch (Throwable tx) {
                        Log.e("My App", "Could not parse malformed JSON: \"" + downloadedDate + "\"");
                    }
                } catch (Exception e) {
                    Log.d("Download", e.toString());
                }
            }
            database = new BibleDatabaseHelper(getApplicationContext());
            try {
                // Creates the local database file if needed; an IOException is rethrown as an
                // Error, which ends the worker.
                database.ensureDatabase();
            } catch (IOException ioe) {
                throw new Error("Unable to create database");
            }
            try {
                database.openDatabase();
            } catch (SQLException sqle) {
                throw sqle;
            }
            String pesquisa = prefs.getString("textpesq", "");
            if (pesquisa.length() > 2) {
                Log.v("Pesquisa ---->", pesquisa.substring(pesquisa.length() - 1, pesquisa.length()));
                Log.v("Pesquisa ---->", pesquisa.substring(0, 1));
                Log.v("Pesquisa ---->", pesquisa.replace("\"", " "));
            }
            final SQLiteDatabase db = database.getWritableDatabase();
            // Lowercases, trims, decomposes and drops every non-ASCII char so the argument is
            // plain ASCII, matching the accent-folded column below. Example: "  Graça " becomes
            // "graca".
            pesquisa = pesquisa.toLowerCase().trim();
            pesquisa = Normalizer.normalize(pesquisa, Normalizer.Form.NFD);
            pesquisa = pesquisa.replaceAll("[^\\p{ASCII}]", "");
            // Lowercases texto and replaces the listed accented vowels and 'ç' with base letters.
            // The expression is repeated once per LIKE placeholder, so it needs exactly as many
            // arguments as queryArgs holds (five).
            String query = "  replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'õ','o'),'ö','o') ,'ô','o'),'ú','u'), 'ç','c')" + " LIKE ?" + " or" + "  replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'õ','o') ,'ö','o') ,'ô','o'),'ú','u'), 'ç','c')" + " LIKE ?" +
                    " or" + "  replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'õ','o') ,'ö','o') ,'ô','o'),'ú','u'), 'ç','c')" + " LIKE ?" + " or" + "  replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'õ','o') ,'ö','o') ,'ô','o'),'ú','u'), 'ç','c')" + " LIKE ?" +
                    " or" + "  replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'õ','o') ,'ö','o') ,'ô','o'),'ú','u'), 'ç','c')" + " LIKE ?";
            // LIKE patterns that accept the term only as a whole word ('_' is any single char).
            // With "luz", they match "luz ..." at the start, "...-luz ...", "... luz." at the end,
            // " luz " mid-text, and "luz, ..." followed by one char then a space. The order must
            // match the five placeholders.
            String[] queryArgs = new String[]{pesquisa + " %", "%-" + pesquisa + " %", "% " + pesquisa + "_", "% " + pesquisa + " %", "% " + pesquisa + "_" + " %"};
            if (translation.contentEquals("niv") ||
                    translation.contentEquals("kjv_apocrypha") ||
                    translation.contentEquals("asv") ||
                    translation.contains("basic_english") ||
                    translation.contains("darby") ||
                    translation.contains("douay_rheims") ||
                    translation.contains("webster") ||
                    translation.contains("weymouth_nt") ||
                    translation.contains("web") ||
                    translation.contains("ylt") ||
                    translation.contains("russian_synodal_1876") ||
                    translation.contains("russian_makarij")
                    ) {
                // For these translations the accent folding is dropped, and plain lower(texto) is
                // used with the same five placeholders so queryArgs still lines up.
                query = "  lower(texto) LIKE ?" + " or " + "lower(texto) LIKE ?" +
                        " or " + "lower(texto) LIKE ?" + " or " + "lower(texto) LIKE ?" + " or " + "lower(texto) LIKE ?";
            }
            if (partialMatch) {
                query = "  replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'ö','o') ,'õ','o') ,'ô','o'),'ú','u'), 'ç','c')" + " LIKE ?";
                // Substring mode uses one placeholder and one argument, so "luz" also matches
                // "reluzente". The inner translation list below omits the two Russian entries,
                // which keep the folding expression here.
                queryArgs = new String[]{"%" + pesquisa + "%"};
                if (translation.contentEquals("niv") ||
                        translation.contentEquals("kjv_apocrypha") ||
                        translation.contentEquals("asv") ||
                        translation.contains("basic_english") ||
                        translation.contains("darby") ||
                        translation.contains("douay_rheims") ||
                        translation.contains("webster") ||
                        translation.contains("weymouth_nt") ||
                        translation.contains("web") ||
                        translation.contains("ylt")) {
                    query = "  lower(texto) LIKE ?";
                }
            }
            // Re-read here because the online branch, which also sets searchMode, may have been
            // skipped.
            searchMode = prefs.getInt("pconf", 0);
            Log.v("Pesquisa ----> ", String.valueOf(searchMode));
            Log.v("Pesquisa ---->", query);
            try {
                if (searchMode == 0) {
                    // orderBy is passed as null, so the ordering rides at the end of the selection
                    // string that becomes the WHERE clause.
                    String sql_query = " " + query + " order by livro,capitulo,versiculo";
                    resultCursor = db.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, sql_query, queryArgs, null, null, null);
                }
                if (searchMode == 1) {
                    // The OR chain is wrapped in parentheses so the book filter applies to every
                    // alternative, not just the last LIKE.
                    String sql_query = " (" + query + ") and livro like '%O' order by livro,capitulo,versiculo";
                    resultCursor = db.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, sql_query, queryArgs, null, null, null);
                }
                if (searchMode == 2) {
                    String sql_query = " (" + query + ") and livro like '%N' order by livro,capitulo,versiculo";
                    resultCursor = db.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, sql_query, queryArgs, null, null, null);
                }
                if (searchMode == 3) {
                    selectedBook = prefs.getString("plivro", "01O");
                    String sql_query = " (" + query + ") and livro = ? order by livro,capitulo,versiculo";
                    // Copies the pattern arguments and adds the book id last, binding the trailing
                    // "livro = ?". With five patterns plus the book, six arguments are sent.
                    String[] bookArgs = Arrays.copyOf(queryArgs, queryArgs.length + 1);
                    bookArgs[queryArgs.length] = selectedBook;
                    resultCursor = db.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, sql_query, bookArgs, null, null, null);
                }
                Log.v("Pesquisa ---->", query);
                // A cancelled task releases the cursor and database and returns; AsyncTask then
                // skips onPostExecute.
                if (isCancelled()) {
                    resultCursor.close();
                    database.close();
                    return "Done!";
                }
                // With no matches, one placeholder row shows the "resultado0" text but carries the
                // current reading position from preferences, so tapping it reopens that place.
                // totalResults stays 0 for the message.
                if (resultCursor.getCount() == 0) {
                    resultCount = 1;
                    totalResults = 0;
                    verseTexts = new String[resultCount];
                    bookIds = new String[resultCount];
                    chapters = new Integer[resultCount];
                    verses = new Integer[resultCount];
                    bookNames = ResourceHelper.getBookNames(translation, appContext);
                    for (int i = 0; i < resultCount; i++) {
                        resultCursor.moveToPosition(i);
                        String resultadoFinal = getResources().getString(R.string.resultado0);
                        verseTexts[i] = resultadoFinal;
                        bookIds[i] = prefs.getString("livro", "01O");
                        chapters[i] = prefs.getInt("cap", 1);
                        verses[i] = prefs.getInt("ver", 1);
                    }
                } else {
                    resultCount = resultCursor.getCount();
                    totalResults = resultCount;
                    verseTexts = new String[resultCursor.getCount()];
                    bookIds = new String[resultCursor.getCount()];
                    chapters = new Integer[resultCursor.getCount()];
                    verses = new Integer[resultCursor.getCount()];
                    bookNames = ResourceHelper.getBookNames(translation, appContext);
                    for (int i = 0; i < resultCount; i++) {
                        resultCursor.moveToPosition(i);
                        // Column indexes 0 to 3 follow the projection order: livro, capitulo,
                        // versiculo, texto.
                        String resultadoFinal = bookNames[ResourceHelper.getBookIndex(resultCursor.getString(0))] + " " + resultCursor.getString(1) + "." + resultCursor.getString(2) + " - " + Html.fromHtml(resultCursor.getString(3).replace("\ufffd", "à").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", ""));
                        verseTexts[i] = resultadoFinal;
                        bookIds[i] = resultCursor.getString(0);
                        chapters[i] = Integer.valueOf(resultCursor.getString(1));
                        verses[i] = Integer.valueOf(resultCursor.getString(2));
                    }
                }
                resultCursor.close();
                database.close();
            } catch (Exception exception) {
                Log.e("Pesquisa ---->", exception.toString());
                if (resultCursor != null) {
                    resultCursor.close();
                }
                database.close();
                totalResults = 0;
                verseTexts = new String[0];
                bookIds = new String[0];
                chapters = new Integer[0];
                verses = new Integer[0];
            }
            return "Done!";
        }

        /**
         * Runs on the UI thread after a search that was not cancelled, and wires the list to the
         * arrays filled by runSearch.
         */
        protected void showResults(String result) {
            super.onPostExecute(result);
            try {
                ListView listView = (ListView) findViewById(R.id.list);
                listView.setAdapter(new SearchResultAdapter(getApplicationContext(), R.layout.list_pesquisa, R.id.listview, verseTexts));
                listView.setTextFilterEnabled(true);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                        // Uses the tapped position to read the matching slots of the parallel
                        // arrays, commits them, and asks BackupManager to schedule a backup before
                        // the main activity starts.
                        prefsEditor.putString("livro", bookIds[position]);
                        prefsEditor.putInt("cap", chapters[position]);
                        prefsEditor.putInt("ver", verses[position]);
                        prefsEditor.commit();
                        backupManager.dataChanged();
                        Intent goto_next_screen = new Intent(BuscaResultActivity.this, YourAppMainActivity.class);
                        startActivity(goto_next_screen);
                    }
                });
                // Any exception while binding, dismissing or showing the message is swallowed by
                // the empty catch below.
                progressDialog.dismiss();
                // Fills the "resultsfound" format string with totalResults, not resultCount, so
                // the placeholder row reports 0.
                Snackbar.make(findViewById(android.R.id.content), String.format(BuscaResultActivity.this.getString(R.string.resultsfound), totalResults), Snackbar.LENGTH_LONG).show();
            } catch (Exception e) {
            }
        }
    }
}
