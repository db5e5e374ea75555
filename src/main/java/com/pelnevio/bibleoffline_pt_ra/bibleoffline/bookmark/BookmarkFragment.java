/*
 * Lists the user's saved bookmarks and colored verse markers and fetches each verse's text from
 * the SQLite "bible" table. The bookmarks and markers are SharedPreferences keys of the form
 * prefix_book_chapter_verse. onCreateView reads the saved mode under "posicao" and calls one
 * loader, which appends BookmarkEntry rows to the shared items list. Unless "compra_noads" is set,
 * it then puts a NativeExpressAdView at every eighth slot and loads those ads one after another.
 * The mode spinner, the label editor and the delete-all dialog write preferences and then detach
 * and reattach the fragment, so a fresh onCreateView rebuilds the whole list. The loaders share
 * prefs, the label fields and the parallel arrays as fragment state.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.data.db.BibleDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookmarkEntry;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookmarkSpinnerAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookmarksAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.MarkerSpinnerItem;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BookmarkFragment extends Fragment {

    /**
     * Preferences file "Options", opened in onCreateView. It holds the bookmark and marker keys,
     * the saved mode, the reading position and the custom marker labels.
     */
    private SharedPreferences prefs;
    /**
     * One editor reused by every write in the fragment; each group of puts ends with commit, which
     * writes synchronously.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Replaced by a new helper on every queryVerseTexts call and closed in that method's finally
     * block.
     */
    BibleDatabaseHelper dbHelper;
    /**
     * Cursor of the latest verse query, kept as a field so the finally block of queryVerseTexts
     * can close it even after an exception.
     */
    Cursor cursor;

    /**
     * Stores the given tag in the arguments under "BOOKMARK_FRAGMENT". The loading code below
     * takes its state from preferences, not from this argument.
     */
    public static BookmarkFragment newInstance(String tagForFragment) {
        BookmarkFragment fragment = new BookmarkFragment();
        Bundle args = new Bundle();
        args.putString("BOOKMARK_FRAGMENT", tagForFragment);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Menu from the latest onCreateOptionsMenu call.
     */
    private Menu optionsMenu;
    /**
     * Version read from "versaob"; here it only selects which book-name table ResourceHelper
     * returns.
     */
    String bibleVersion;
    private RecyclerView recyclerView;

    /**
     * Parent view passed to onCreateView and handed on to the adapter.
     */
    private ViewGroup container;
    /**
     * Reused by the loaders. It holds the one-line placeholder text when nothing is saved; in
     * loadBookmarks and loadMarkersByColor it holds the fetched verse texts, index-aligned with
     * bookNumbers, chapters and verses.
     */
    String[] titles;
    /**
     * Filled with padded keys for sorting, then overwritten in place with the unpadded preference
     * key of each entry.
     */
    String[] sortedKeys;
    /**
     * Display names indexed by book number, so bookNames[n] names the book whose keys carry n.
     */
    String[] bookNames;
    /**
     * Verse texts for the bookmark entries of loadAllEntries, in sorted entry order, consumed by
     * position.
     */
    String[] bookmarkTexts;
    /**
     * Verse texts for the marker entries of loadAllEntries, in sorted entry order, consumed by
     * position.
     */
    String[] markerTexts;
    /**
     * Book number of each entry as a decimal string without padding, e.g. "1" for a key part
     * "001".
     */
    String[] bookNumbers;
    Integer[] chapters;
    Integer[] verses;
    /**
     * Marker labels read from the Marker* preferences, with the localized color names as defaults.
     * labelForMarker, the spinner and the edit dialog all use these copies, so a changed label
     * shows only after onCreateView runs again.
     */
    String yellowLabel;
    String redLabel;
    String greenLabel;
    String blueLabel;
    String orangeLabel;
    String pinkLabel;
    String purpleLabel;

    /**
     * Set to the chosen position before each reload. onCreateView resets it to 0, and loading
     * decides the mode from "posicao", not from this field.
     */
    Integer selectedMode;
    Spinner modeSpinner;
    /**
     * Copy of "compra_noads"; when true, no ad views go into the list.
     */
    Boolean adsPurchased;
    /**
     * True from onCreateView until the first spinner callback, so restoring the selection in
     * onCreateOptionsMenu does not trigger a reload.
     */
    Boolean suppressSelect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Told about changed data after a delete-all, so the backup service picks up the new
     * preferences.
     */
    private BackupManager backupManager;

    /**
     * Mixed list shared with the adapter: BookmarkEntry rows plus NativeExpressAdView objects at
     * positions 0, 8, 16 and so on. loadAdAt depends on the ads sitting at exactly those indexes.
     */
    private List<Object> items;
    BookmarksAdapter adapter;

    // Conteúdo para renderizar
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs again after every detach and attach, so prefs, labels, items and the adapter are
        // all rebuilt from scratch each time.
        super.onCreate(savedInstanceState);

        // Back up
        backupManager = new BackupManager(getActivity());

        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        // The second argument is the localized default used when "versaob" was never saved.
        bibleVersion = prefs.getString("versaob", getString(R.string.versaob));
        prefsEditor = prefs.edit();
        // Reset with each new view so the first spinner callback after the menu is built is
        // swallowed.
        suppressSelect = true;


        bookNames = ResourceHelper.getBookNames(bibleVersion, getActivity());
        this.container = container;
        // Appends this class name as entry "tfragment_N", where N is the current "tfragment_size",
        // and increments the size. For example, with size 3 it writes "tfragment_3" and stores 4;
        // every view creation adds one entry.
        Integer fragCount = prefs.getInt("tfragment_size", 0);
        prefsEditor.putString("tfragment_" + fragCount, this.getClass().getSimpleName().toString());
        prefsEditor.putInt("tfragment_size", fragCount + 1);
        prefsEditor.commit();
        adsPurchased = prefs.getBoolean("compra_noads", false);
        selectedMode = 0;

        // Cria strings de marcas
        yellowLabel = prefs.getString("MarkerAmarelo", getString(R.string.amarelo));
        redLabel = prefs.getString("MarkerVermelho", getString(R.string.vermelho));
        greenLabel = prefs.getString("MarkerVerde", getString(R.string.verde));
        blueLabel = prefs.getString("MarkerAzul", getString(R.string.azul));
        orangeLabel = prefs.getString("MarkerLaranja", getString(R.string.laranja));
        pinkLabel = prefs.getString("MarkerRosa", getString(R.string.rosa));
        purpleLabel = prefs.getString("MarkerRoxo", getString(R.string.roxo));

        // Inflate the layout for this fragment
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.cardbookmarkfragment, container, false);


        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Row size changes never resize the RecyclerView itself, so it can skip a relayout on
        // adapter changes.
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);


        // New list for each view; onDestroyView destroys the ad views held in it.
        items = new ArrayList<Object>();

        // Entries must be in place before addAdPlaceholders runs, because the ad slots depend on
        // the list size.
        loadSelectedMode();

        // Carrega entradas de anúncio como placeholders
        if (!adsPurchased) {
            // Placeholders are added synchronously and get their size and unit later in loadAds,
            // once the RecyclerView has a width.
            addAdPlaceholders();
            loadAds();
        }

        // Seta o Adapter para mostrar entradas na RecyclerView
        adapter = new BookmarksAdapter(getActivity(), items, this.container);
        recyclerView.setAdapter(adapter);


        getActivity().setTitle("");

        return view;
    }

    /**
     * Maps the saved position to a loader. 0 loads bookmarks only; 1 to 7 load one marker color,
     * in the spinner's order amarelo, vermelho, verde, azul, laranja, rosa, roxo; 8 loads
     * bookmarks and markers together. Any other value loads nothing, leaving only ad rows if ads
     * are on.
     */
    private void loadSelectedMode() {
        // Lê o modo salvo
        Integer myInteger = prefs.getInt("posicao", 0);

        if (myInteger == 0) {
            loadBookmarks();
        }

        if (myInteger == 1) {
            loadMarkersByColor("amarelo");
        }

        if (myInteger == 2) {
            loadMarkersByColor("vermelho");
        }

        if (myInteger == 3) {
            loadMarkersByColor("verde");
        }

        if (myInteger == 4) {
            loadMarkersByColor("azul");
        }
        if (myInteger == 5) {
            loadMarkersByColor("laranja");
        }
        if (myInteger == 6) {
            loadMarkersByColor("rosa");
        }
        if (myInteger == 7) {
            loadMarkersByColor("roxo");
        }
        // The spinner's position 8 opens the label editor and does not store 8, so this branch
        // depends on "posicao" already holding 8.
        if (myInteger == 8) {
            loadAllEntries();
        }
    }

    /**
     * Adds Native Express ads to the items list.
     */
    private void addAdPlaceholders() {
        // Puts an ad at index 0 and at every eighth index after it, re-reading the growing size on
        // each pass. With 10 entries: an ad goes to 0 (size 11), another to 8 (size 12), then 16 >
        // 12 ends the loop. An empty list still gets one ad at 0.
        for (int i = 0; i <= items.size(); i += 8) {
            NativeExpressAdView adView = new NativeExpressAdView(getActivity());
            items.add(i, adView);
        }
    }

    /**
     * Sets up and loads the Native Express ads.
     */
    private void loadAds() {
        // Posted to the RecyclerView so it runs after layout, when getWidth returns the laid-out
        // width instead of 0.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                try {


                    // Set the size and ad unit of every Native Express ad in the items list.
                    final float scale = getActivity().getResources().getDisplayMetrics().density;
                    // Converts the pixel width to density-independent units, e.g. 1080 px at
                    // density 3.0 gives 360, with a fixed height of 150. Every ad in the list gets
                    // this size and the same unit id before the first load starts.
                    for (int i = 0; i <= items.size(); i += 8) {
                        final NativeExpressAdView adView = (NativeExpressAdView) items.get(i);
                        final AdSize adSize =
                                new AdSize(
                                        (int) (recyclerView.getWidth()/scale),
                                        150);
                        adView.setAdSize(adSize);
                        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                    }

                    // Load the first Native Express ad in the items list.
                    loadAdAt(0);
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * Loads the Native Express ads in the items list.
     */
    private void loadAdAt(final int index) {
        // Loads ads one at a time. Each ad's listener calls this again for index + 8 on success
        // and on failure, so the chain walks 0, 8, 16 and stops at the first index at or past the
        // list size.
        if (index >= items.size()) {
            return;
        }
        Object item = items.get(index);
        // Any exception in the listener's recursive call is caught there, so one bad slot ends the
        // chain without crashing the callback.
        if (item instanceof NativeExpressAdView) {
            final NativeExpressAdView adView = (NativeExpressAdView) item;

            // Set an AdListener on the NativeExpressAdView to wait for the previous Native Express ad
            // to finish loading before loading the next ad in the items list.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {

                        // The previous Native Express ad loaded successfully, call this method again to
                        // load the next ad in the items list.
                        loadAdAt(index + 8);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // The previous Native Express ad failed to load. Call this method again to load
                    // the next ad in the items list.
                    Log.e("MainActivity", "The previous Native Express ad failed to load. Attempting to"
                            + " load the next Native Express ad in the items list.");
                    try {
                        loadAdAt(index + 8);
                    } catch (Exception e) {

                    }
                }
            });

            // Load the Native Express ad.
            try {
                // The listener is set before loadAd, so the callback that advances the chain is in
                // place when the load finishes.
                adView.loadAd(new AdRequest.Builder().build());
            } catch (Exception e) {

            }
        } else {
            // Reached when a slot that should hold an ad holds an entry, i.e. when the ads are not
            // at the multiples of 8 that addAdPlaceholders produced.
            throw new ClassCastException("Expected item at index " + index + " to be a Native"
                    + " Express ad.");
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Makes the host call onCreateOptionsMenu, which builds the mode spinner.
        setHasOptionsMenu(true);
    }

    /**
     * Shared by the seven label fields of the edit dialog; it saves a single label as soon as the
     * user confirms that field.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // A soft-keyboard action arrives with a null event. There only Done is handled, and
            // other IME actions return false so the default handling applies. An action that comes
            // with a key event is always handled.
            if (event == null) {
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }
            }

            Log.v("MyActivity", " Editor: " + v.getText() + " ID: " + v.getId() + " Amarelo: " + R.id.editTextAmarelo);

            // Hides the keyboard for the field's window before saving, so it closes even when the
            // text is empty.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            // Default key, used when the view id matches none of the seven fields.
            String marker = "MarkerAmarelo";

            if (v.getId() == R.id.editTextAmarelo) marker = "MarkerAmarelo";
            if (v.getId() == R.id.editTextVermelho) marker = "MarkerVermelho";
            if (v.getId() == R.id.editTextVerde) marker = "MarkerVerde";
            if (v.getId() == R.id.editTextAzul) marker = "MarkerAzul";
            if (v.getId() == R.id.editTextLaranja) marker = "MarkerLaranja";
            if (v.getId() == R.id.editTextRosa) marker = "MarkerRosa";
            if (v.getId() == R.id.editTextRoxo) marker = "MarkerRoxo";

            // Empty text is ignored, so clearing a field keeps the old label. The saved label
            // reaches the list only after the fragment is recreated, because the label fields are
            // read in onCreateView.
            if (v.getText().length() > 0) {
                prefsEditor.putString(marker, v.getText().toString());
                prefsEditor.commit();
            }

            return true;
        }


    };

    /**
     * Método para gerar conteúdo de lista de bookmarks e marcadores
     */
    public void loadAllEntries() {
        // puxa Prefs para leitura
        final Map<String, ?> allEntries = prefs.getAll();
        // Builds the combined list. It counts every key containing "bookmark_" or "cores_" and
        // sorts those keys by book, chapter and verse. It fetches bookmark texts and marker texts
        // with separate queries, then merges them back in key order.
        int count = 0;
        int countBookmarks = 0;
        int countMarkers = 0;

        // puxa as entradas salvas
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            // Each matching key must split on "_" into at least four parts, with integers in parts
            // 1 to 3; otherwise the parsing below throws.
            if (entry.getKey().contains("bookmark_") || entry.getKey().contains("cores_")) {

                Log.v("MyActivity", "Entrei Book : " + entry.getKey());

                count++;
                if (entry.getKey().contains("bookmark_")) {
                    countBookmarks++;
                }

                if (entry.getKey().contains("cores_")) {
                    countMarkers++;
                }
            }
        }

        // processa as entradas salvas
        if (count == 0) {
            // With nothing saved, one placeholder entry is shown. It points at the reading
            // position from "livro", "cap" and "ver", which default to "01O", 1 and 1.
            titles = new String[1];
            bookNumbers = new String[1];
            chapters = new Integer[1];
            verses = new Integer[1];

            String livro = prefs.getString("livro", "01O");
            Integer book = ResourceHelper.getBookIndex(livro);

            bookNumbers[0] = String.valueOf(book);
            chapters[0] = prefs.getInt("cap", 1);
            verses[0] = prefs.getInt("ver", 1);

            // getString needs the fragment attached; when it is detached, no entry is added and
            // the list stays empty.
            if (isAdded()) {
                titles[0] = getString(R.string.resultado1);

                items.add(new BookmarkEntry("",
                            titles[0], "", Integer.valueOf(bookNumbers[0]), chapters[0], verses[0],
                        R.color.anotacoes_bible_offline_transparent, "bookmark"));

            } else {
                titles[0] = "";
            }
        } else {
            // Puxa e ordena os bookmarks salvos
            Log.v("bookmark2 ", "" + (count));
            // One slot per counted key; the filling loop must use the same key test as the
            // counting loop, or slots would be left null or overrun.
            sortedKeys = new String[count];
            int i = 0;
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {

                if (entry.getKey().contains("bookmark_") || entry.getKey().contains("cores_")) {
                    String key = entry.getKey();
                    String[] key_depacked = key.split("_");

                    // Despite their names, these three are the book, chapter and verse of the key.
                    // Each is padded to three digits, so string sorting matches numeric sorting
                    // for values up to 999; e.g. "cores_1_3_16" becomes "001_003_016_cores".
                    String chapter_formated = String.format("%03d", Integer.valueOf(key_depacked[1]));
                    String verse_formated = String.format("%03d", Integer.valueOf(key_depacked[2]));
                    String verse_formated2 = String.format("%03d", Integer.valueOf(key_depacked[3]));

                    if (entry.getKey().contains("bookmark_")) {
                        // With the type last, the sort order is book, chapter, verse; for the same
                        // verse, the "bookmark" key sorts before the "cores" key.
                        sortedKeys[i] = chapter_formated + "_" + verse_formated + "_" + verse_formated2 + "_" + "bookmark";
                    } else {
                        sortedKeys[i] = chapter_formated + "_" + verse_formated + "_" + verse_formated2 + "_" + "cores";
                    }

                    Log.v("Bookmark: ", key);
                    i++;
                }
            }
            // After sorting, index j is the display position of each entry.
            Arrays.sort(sortedKeys);

            // Cria Arrays para obter textos e referências
            this.titles = new String[count];
            this.bookmarkTexts = new String[countBookmarks];
            this.markerTexts = new String[countMarkers];
            this.bookNumbers = new String[count];
            this.chapters = new Integer[count];
            this.verses = new Integer[count];
            int[] backgroundColors = new int[count];
            String[] backgroundType = new String[count];
            String[] labels = new String[count];
            String[] refStrings = new String[count];
            String whereType = "";
            String whereMarker = "";

            // Puxa os strings para o os Arrays
            for (int j = 0; j < (sortedKeys.length); j++) {
                Log.v("Bookmark: ORGANIZADO :", sortedKeys[j]);

                String[] key_depacked = sortedKeys[j].split("_");
                // Integer.valueOf drops the padding, e.g. "001" gives "1".
                bookNumbers[j] = Integer.valueOf(key_depacked[0]).toString();
                chapters[j] = Integer.valueOf(key_depacked[1]);
                verses[j] = Integer.valueOf(key_depacked[2]);

                String backType = key_depacked[3];
                // Rebuilds the original preference key, e.g. "cores_1_3_16", so the marker color
                // can be read under it below.
                sortedKeys[j] = backType + "_" + bookNumbers[j] + "_" + chapters[j] + "_" + verses[j];

                // Defaults for a bookmark; overwritten when the entry is a marker.
                backgroundColors[j] = R.color.anotacoes_bible_offline_transparent;
                labels[j] = getString(R.string.bookmark);
                backgroundType[j] = "bookmark";

                if (backType.contains("cores")) {
                    // The stored value is the color name. A missing key gives "error", which
                    // colorForMarker and labelForMarker map to the transparent color and the
                    // bookmark label.
                    String currentMarker = prefs.getString(sortedKeys[j], "error");
                    backgroundColors[j] = colorForMarker(currentMarker);
                    labels[j] = labelForMarker(currentMarker);
                    backgroundType[j] = "cores";

                    // Adiciona à consulta do banco de dados para acesso do texto
                    if (whereMarker.contentEquals("")) {
                        // The first term has no OR. Each later term goes in front with "\nOR ", so
                        // the clause lists entries in reverse order. queryVerseTextsInChunks
                        // splits on exactly "\nOR ", so that separator must stay unchanged.
                        whereMarker = " ( livro = '" + ResourceHelper.getBookCode(Integer.valueOf(bookNumbers[j])) + "' and " + "capitulo = '" + chapters[j] + "' and versiculo = '" + verses[j] + "') \n";
                    } else {
                        whereMarker = " ( livro = '" + ResourceHelper.getBookCode(Integer.valueOf(bookNumbers[j])) + "' and " + "capitulo = '" + chapters[j] + "' and versiculo = '" + verses[j] + "') \nOR " + whereMarker;
                    }

                } else {
                    // Adiciona à consulta do banco de dados para acesso do texto
                    if (whereType.contentEquals("")) {
                        // Built apart from the marker clause so that bookmark texts and marker
                        // texts come back as separate arrays, each in its own sorted order.
                        whereType = " ( livro = '" + ResourceHelper.getBookCode(Integer.valueOf(bookNumbers[j])) + "' and " + "capitulo = '" + chapters[j] + "' and versiculo = '" + verses[j] + "') \n";
                    } else {
                        whereType = " ( livro = '" + ResourceHelper.getBookCode(Integer.valueOf(bookNumbers[j])) + "' and " + "capitulo = '" + chapters[j] + "' and versiculo = '" + verses[j] + "') \nOR " + whereType;
                    }
                }

                // Carrega referências simples
                refStrings[j] = bookNames[Integer.valueOf(bookNumbers[j])] + " " + chapters[j] + ":" + verses[j];
            }

            // Puxa Bookmarks salvos do arquivo Bible
            Log.v("bookmark2", "Debug");
            // Bookmark texts and marker texts come from separate queries of at most 900 terms,
            // each ordered by livro, capitulo, versiculo. The loop below pairs them with entries
            // purely by position, so each query's row order must match the sorted key order.
            this.bookmarkTexts = queryVerseTextsInChunks(whereType, countBookmarks);
            // An empty clause with zero markers still yields an empty array, because the result
            // length equals the count.
            this.markerTexts = queryVerseTextsInChunks(whereMarker, countMarkers);

            // b walks markerTexts and c walks bookmarkTexts. For example, with sorted types
            // bookmark, cores, bookmark, the entries take bookmarkTexts[0], markerTexts[0] and
            // bookmarkTexts[1].
            int b = 0;
            int c = 0;
            for (int k = 0; k < count; k++) {

                if (backgroundType[k].contains("cores")) {

                    items.add(new BookmarkEntry(refStrings[k],
                            this.markerTexts[b], labels[k], Integer.valueOf(bookNumbers[k]), chapters[k], verses[k],
                            backgroundColors[k], backgroundType[k]));

                    b++;

                } else {

                    items.add(new BookmarkEntry(refStrings[k],
                            this.bookmarkTexts[c], labels[k], Integer.valueOf(bookNumbers[k]), chapters[k], verses[k],
                            backgroundColors[k], backgroundType[k]));

                    c++;
                }

            }

        }

    }


    /**
     * Método para gerar conteúdo de lista de bookmarks
     */
    public void loadBookmarks() {
        // puxa Prefs para leitura
        final Map<String, ?> allEntries = prefs.getAll();
        // Builds the bookmarks-only list. Key parsing and sorting match loadAllEntries, except
        // that the prefix stays in front because every key shares it; the texts are fetched with
        // at most two fixed queries.
        int count = 0;

        // puxa as entradas salvas
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            if (entry.getKey().contains("bookmark_")) {

                Log.v("MyActivity", "Entrei Book : " + entry.getKey());

                count++;
            }
        }

        // processa as entradas salvas
        if (count == 0) {
            // Placeholder path, same as in loadAllEntries: a single entry at the current reading
            // position with the resultado1 text.
            titles = new String[1];
            bookNumbers = new String[1];
            chapters = new Integer[1];
            verses = new Integer[1];

            String livro = prefs.getString("livro", "01O");
            Integer book = ResourceHelper.getBookIndex(livro);

            bookNumbers[0] = String.valueOf(book);
            chapters[0] = prefs.getInt("cap", 1);
            verses[0] = prefs.getInt("ver", 1);

            if (isAdded()) {
                titles[0] = getString(R.string.resultado1);

                items.add(new BookmarkEntry("",
                        titles[0], "", Integer.valueOf(bookNumbers[0]), chapters[0], verses[0],
                        R.color.anotacoes_bible_offline_transparent, "bookmark"));

            } else {
                titles[0] = "";
            }
        } else {
            // Puxa e ordena os bookmarks salvos
            Log.v("bookmark2", "Debug " + (count));
            // Sized by the counting pass, so both loops must test keys the same way.
            sortedKeys = new String[count];
            int i = 0;
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                if (entry.getKey().contains("bookmark_")) {
                    String key = entry.getKey();
                    String[] key_depacked = key.split("_");

                    String chapter_formated = String.format("%03d", Integer.valueOf(key_depacked[1]));
                    String verse_formated = String.format("%03d", Integer.valueOf(key_depacked[2]));
                    String verse_formated2 = String.format("%03d", Integer.valueOf(key_depacked[3]));

                    // Pads book, chapter and verse after the shared prefix, e.g.
                    // "bookmark_43_3_16" becomes "bookmark_043_003_016"; the common prefix does
                    // not change the order.
                    sortedKeys[i] = "bookmark" + "_" + chapter_formated + "_" + verse_formated + "_" + verse_formated2;

                    Log.v("Bookmark: ", key);
                    i++;
                }
            }
            Arrays.sort(sortedKeys);

            // Cria Arrays para obter textos e referências
            titles = new String[count];
            bookNumbers = new String[count];
            chapters = new Integer[count];
            verses = new Integer[count];
            int[] backgroundColors = new int[count];
            String[] backgroundType = new String[count];
            String[] labels = new String[count];
            String[] refStrings = new String[count];
            String whereType = "";
            String whereType2 = "";

            // Puxa os strings para o os Arrays
            for (int j = 0; j < (sortedKeys.length); j++) {

                String[] key_depacked = sortedKeys[j].split("_");
                // Index 1 is the book here because index 0 holds the prefix, unlike in
                // loadAllEntries.
                bookNumbers[j] = Integer.valueOf(key_depacked[1]).toString();
                chapters[j] = Integer.valueOf(key_depacked[2]);
                verses[j] = Integer.valueOf(key_depacked[3]);

                // Rebuilt unpadded, e.g. "bookmark_43_3_16", matching the stored key form.
                sortedKeys[j] = "bookmark" + "_" + bookNumbers[j] + "_" + chapters[j] + "_" + verses[j];


                // Every entry here is a bookmark, so color, label and type are fixed.
                backgroundColors[j] = R.color.anotacoes_bible_offline_transparent;
                labels[j] = getString(R.string.bookmark);
                backgroundType[j] = "bookmark";

                // prepara bd com textos selecionado, no máximo 900 por consulta
                if (j < 900) {
                    // Adiciona à consulta do banco de dados para acesso do texto
                    if (j == 0) {
                        // Sorted entries 0 to 899 go into whereType and all later ones into
                        // whereType2. Terms are joined with " OR " without a newline, and each new
                        // term goes in front.
                        whereType = " ( livro = '" + ResourceHelper.getBookCode(Integer.valueOf(bookNumbers[j])) + "' and " + "capitulo = '" + chapters[j] + "' and versiculo = '" + verses[j] + "') ";
                    } else {
                        whereType = " ( livro = '" + ResourceHelper.getBookCode(Integer.valueOf(bookNumbers[j])) + "' and " + "capitulo = '" + chapters[j] + "' and versiculo = '" + verses[j] + "') OR " + whereType;
                    }
                    // Carrega referências simples
                    refStrings[j] = bookNames[Integer.valueOf(bookNumbers[j])] + " " + chapters[j] + ":" + verses[j];

                } else {
                    // Adiciona à consulta do banco de dados para acesso do texto
                    if (j == 900) {
                        whereType2 = " ( livro = '" + ResourceHelper.getBookCode(Integer.valueOf(bookNumbers[j])) + "' and " + "capitulo = '" + chapters[j] + "' and versiculo = '" + verses[j] + "') ";
                    } else {
                        whereType2 = " ( livro = '" + ResourceHelper.getBookCode(Integer.valueOf(bookNumbers[j])) + "' and " + "capitulo = '" + chapters[j] + "' and versiculo = '" + verses[j] + "') OR " + whereType2;
                    }
                    // Carrega referências simples
                    refStrings[j] = bookNames[Integer.valueOf(bookNumbers[j])] + " " + chapters[j] + ":" + verses[j];
                }
            }

            // Puxa Bookmarks salvos do arquivo Bible
            if (count > 900) {
                // Only taken when there are more than 900 bookmarks, e.g. 950 entries give queries
                // of 900 and 50.
                String[] bookmarkTextA = new String[900];
                String[] bookmarkTextB = new String[count - 900];
                // Query A returns texts for sorted entries 0 to 899 and query B returns the rest,
                // each ordered by the database, so concat puts them back in entry order.
                bookmarkTextA = queryVerseTexts(whereType, Integer.valueOf(900));
                bookmarkTextB = queryVerseTexts(whereType2, Integer.valueOf(count - 900));

                // Concatenate:
                this.titles = concat(bookmarkTextA, bookmarkTextB);
            } else {
                // A single query when the count fits; its result length equals count.
                this.titles = queryVerseTexts(whereType, Integer.valueOf(count));
            }

            // titles now holds verse texts, with index k matching refStrings[k] and the other
            // arrays.
            for (int k = 0; k < count; k++) {
                items.add(new BookmarkEntry(refStrings[k],
                        this.titles[k], labels[k], Integer.valueOf(bookNumbers[k]), chapters[k], verses[k],
                        backgroundColors[k], backgroundType[k]));
            }

        }

    }

    /**
     * Returns a new array with second appended after first, keeping first's runtime array type;
     * e.g. lengths 900 and 50 give 950. Neither input array is changed.
     */
    public static <T> T[] concat(T[] first, T[] second) {
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * Splits an OR clause into queries of at most 900 terms. The terms come in reverse entry
     * order, so the loop works back from the end of the split array. With 1000 terms, the first
     * chunk is terms 100 to 999 (entries 0 to 899) and the second is terms 0 to 99 (entries 900 to
     * 999). Results are appended in that order.
     */
    private String[] queryVerseTextsInChunks(String where, int count) {
        // Small clauses go through unchanged in one query, including the empty clause with count
        // 0.
        if (count <= 900) {
            return queryVerseTexts(where, Integer.valueOf(count));
        }
        // Depends on the "\nOR " separator written by loadAllEntries; a clause joined any other
        // way would stay a single term.
        String[] terms = where.split("\nOR ");
        String[] texts = new String[0];
        for (int end = terms.length; end > 0; end -= 900) {
            int start = Math.max(0, end - 900);
            StringBuilder chunk = new StringBuilder();
            for (int t = start; t < end; t++) {
                chunk.append(t == start ? "" : "\nOR ").append(terms[t]);
            }
            texts = concat(texts, queryVerseTexts(chunk.toString(), Integer.valueOf(end - start)));
        }
        // Trims or extends the joined result to exactly count slots, with null in any slot left
        // unfilled.
        return Arrays.copyOf(texts, count);
    }


    /**
     * Método para gerar conteúdo de lista de marcadores de uma cor
     */
    public void loadMarkersByColor(String markerColor) {
        // puxa Prefs para leitura
        final Map<String, ?> allEntries = prefs.getAll();
        // Keeps only "cores_" keys whose stored value contains the given color name, then parses,
        // sorts and queries them the same way loadBookmarks does.
        int count = 0;

        // puxa as entradas salvas
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            // The value is read with getString, so every "cores_" key must hold a String; the test
            // is contains, not equality.
            if (entry.getKey().contains("cores_") && prefs.getString(entry.getKey(), "error").contains(markerColor)) {

                Log.v("MyActivity", "Entrei Book : " + entry.getKey());

                count++;
            }
        }

        // processa as entradas salvas
        if (count == 0) {
            titles = new String[1];
            bookNumbers = new String[1];
            chapters = new Integer[1];
            verses = new Integer[1];

            String livro = prefs.getString("livro", "01O");
            Integer book = ResourceHelper.getBookIndex(livro);

            bookNumbers[0] = String.valueOf(book);
            chapters[0] = prefs.getInt("cap", 1);
            verses[0] = prefs.getInt("ver", 1);

            if (isAdded()) {
                // Placeholder for an empty color filter uses the marker1 text and type "cores".
                titles[0] = getString(R.string.marker1);

                items.add(new BookmarkEntry("",
                        titles[0], "", Integer.valueOf(bookNumbers[0]), chapters[0], verses[0],
                        R.color.anotacoes_bible_offline_transparent, "cores"));

            } else {
                titles[0] = "";
            }
        } else {
            // Puxa e ordena os marcadores salvos
            Log.v("bookmark2", "Cores " + (count));
            sortedKeys = new String[count];
            int i = 0;
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                // Must repeat the counting loop's test exactly, or sortedKeys would have unfilled
                // or overrun slots.
                if (entry.getKey().contains("cores_") && prefs.getString(entry.getKey(), "error").contains(markerColor)) {
                    String key = entry.getKey();
                    String[] key_depacked = key.split("_");

                    String chapter_formated = String.format("%03d", Integer.valueOf(key_depacked[1]));
                    String verse_formated = String.format("%03d", Integer.valueOf(key_depacked[2]));
                    String verse_formated2 = String.format("%03d", Integer.valueOf(key_depacked[3]));

                    sortedKeys[i] = "cores" + "_" + chapter_formated + "_" + verse_formated + "_" + verse_formated2;

                    Log.v("Bookmark: ", key);
                    i++;
                }
            }
            Arrays.sort(sortedKeys);

            // Cria Arrays para obter textos e referências
            titles = new String[count];
            bookNumbers = new String[count];
            chapters = new Integer[count];
            verses = new Integer[count];
            int[] backgroundColors = new int[count];
            String[] backgroundType = new String[count];
            String[] labels = new String[count];
            String[] refStrings = new String[count];
            String whereType = "";
            String whereType2 = "";

            // Puxa os strings para o os Arrays
            for (int j = 0; j < (sortedKeys.length); j++) {
                String[] key_depacked = sortedKeys[j].split("_");
                bookNumbers[j] = Integer.valueOf(key_depacked[1]).toString();
                chapters[j] = Integer.valueOf(key_depacked[2]);
                verses[j] = Integer.valueOf(key_depacked[3]);
                // Rebuilt unpadded, e.g. "cores_1_3_16", so it matches the stored key that holds
                // the color.
                sortedKeys[j] = "cores" + "_" + bookNumbers[j] + "_" + chapters[j] + "_" + verses[j];

                // Each entry's own stored color decides its background and label.
                String currentMarker = prefs.getString(sortedKeys[j], "error");
                backgroundColors[j] = colorForMarker(currentMarker);
                labels[j] = labelForMarker(currentMarker);
                backgroundType[j] = "cores";

                // prepara o query de texto indexado por item, no máximo 900 por consulta
                if (j < 900) {
                    // Adiciona à consulta do banco de dados para acesso do texto
                    if (j == 0) {
                        // Same split as in loadBookmarks: the first 900 sorted entries go into
                        // whereType and the rest into whereType2.
                        whereType = " ( livro = '" + ResourceHelper.getBookCode(Integer.valueOf(bookNumbers[j])) + "' and " + "capitulo = '" + chapters[j] + "' and versiculo = '" + verses[j] + "') ";
                    } else {
                        whereType = " ( livro = '" + ResourceHelper.getBookCode(Integer.valueOf(bookNumbers[j])) + "' and " + "capitulo = '" + chapters[j] + "' and versiculo = '" + verses[j] + "') OR " + whereType;
                    }
                    // Carrega referências simples
                    refStrings[j] = bookNames[Integer.valueOf(bookNumbers[j])] + " " + chapters[j] + ":" + verses[j];

                } else {
                    // Adiciona à consulta do banco de dados para acesso do texto
                    if (j == 900) {
                        whereType2 = " ( livro = '" + ResourceHelper.getBookCode(Integer.valueOf(bookNumbers[j])) + "' and " + "capitulo = '" + chapters[j] + "' and versiculo = '" + verses[j] + "') ";
                    } else {
                        whereType2 = " ( livro = '" + ResourceHelper.getBookCode(Integer.valueOf(bookNumbers[j])) + "' and " + "capitulo = '" + chapters[j] + "' and versiculo = '" + verses[j] + "') OR " + whereType2;
                    }
                    // Carrega referências simples
                    refStrings[j] = bookNames[Integer.valueOf(bookNumbers[j])] + " " + chapters[j] + ":" + verses[j];
                }
            }

            // Puxa itens salvos do arquivo
            if (count > 900) {
                // Taken only above 900 markers; the two results are joined in entry order, as in
                // loadBookmarks.
                String[] markerTextA = new String[900];
                String[] markerTextB = new String[count - 900];
                markerTextA = queryVerseTexts(whereType, Integer.valueOf(900));
                markerTextB = queryVerseTexts(whereType2, Integer.valueOf(count - 900));

                // Concatena:
                this.titles = concat(markerTextA, markerTextB);
            } else {
                this.titles = queryVerseTexts(whereType, Integer.valueOf(count));
            }

            Log.v("Bookmark2: ", whereType);

            for (int k = 0; k < count; k++) {
                items.add(new BookmarkEntry(refStrings[k],
                        this.titles[k], labels[k], Integer.valueOf(bookNumbers[k]), chapters[k], verses[k],
                        backgroundColors[k], backgroundType[k]));
            }
        }

    }

    // Identifica a cor do background
    public int colorForMarker(String color) {
        // Maps a stored color name to a color resource by exact match; any other name, including
        // "error", keeps the transparent default.
        int backgroundColor = R.color.anotacoes_bible_offline_transparent;
        if (color.contentEquals("amarelo")) {
            backgroundColor = R.color.anotacoes_bible_offline_amarelo;
        }
        if (color.contentEquals("azul")) {
            backgroundColor = R.color.anotacoes_bible_offline_azul;
        }
        if (color.contentEquals("verde")) {
            backgroundColor = R.color.anotacoes_bible_offline_verde;
        }
        if (color.contentEquals("vermelho")) {
            backgroundColor = R.color.anotacoes_bible_offline_vermelho;
        }
        if (color.contentEquals("laranja")) {
            backgroundColor = R.color.anotacoes_bible_offline_laranja;
        }
        if (color.contentEquals("rosa")) {
            backgroundColor = R.color.anotacoes_bible_offline_rosa;
        }
        if (color.contentEquals("roxo")) {
            backgroundColor = R.color.anotacoes_bible_offline_roxo;
        }

        return backgroundColor;
    }

    // Identifica a label
    public String labelForMarker(String color) {
        // Uses the label fields read in onCreateView, so custom names appear; unknown names fall
        // back to the bookmark string. getString needs the fragment attached.
        String markerLabel = getString(R.string.bookmark);
        if (color.contentEquals("amarelo")) {
            markerLabel = yellowLabel;
        }
        if (color.contentEquals("azul")) {
            markerLabel = blueLabel;
        }
        if (color.contentEquals("verde")) {
            markerLabel = greenLabel;
        }
        if (color.contentEquals("vermelho")) {
            markerLabel = redLabel;
        }
        if (color.contentEquals("laranja")) {
            markerLabel = orangeLabel;
        }
        if (color.contentEquals("rosa")) {
            markerLabel = pinkLabel;
        }
        if (color.contentEquals("roxo")) {
            markerLabel = purpleLabel;
        }

        return markerLabel;
    }


    /**
     * Returns an array of length items, filled in cursor order with cleaned verse text. If there
     * are more rows than slots, filling stops at the first extra row; missing rows leave nulls,
     * and items 0 gives an empty array. Setup and query errors are caught, leaving nulls.
     */
    public String[] queryVerseTexts(String where, Integer items) {
        final String[] bookmarks = new String[items];

        // A new helper per call; the finally block closes it.
        dbHelper = new BibleDatabaseHelper(getActivity());

        try {
            // Errors from ensureDatabase and openDatabase are ignored, and the query is still
            // attempted.
            dbHelper.ensureDatabase();
        } catch (IOException e) {

        }
        try {
            dbHelper.openDatabase();
        } catch (SQLException e) {

        }

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // Prepara a linha que contem o texto procurado
            final String TABLE_NAME = "bible";
            String[] cols;
            cols = new String[]{"texto"};

            // Acessa o bd
            Log.v("Bookmark2: ", where);
            // The where text is the whole selection, with the ORDER BY appended to it. Rows come
            // back sorted by livro, capitulo and versiculo whatever the order of the OR terms,
            // which is what the callers pair by position.
            cursor = db.query(TABLE_NAME, cols, where
                    + " ORDER by livro,capitulo,versiculo", null, null, null, null);

            // puxa o texto para o array de bookmarks
            for (int b = 0; b < cursor.getCount(); b++) {
                cursor.moveToPosition(b);
                // Cleans each text: the Unicode replacement character becomes "à", "{~}" is
                // removed, and whatever lies between <n> and </n> is removed while the tags stay;
                // e.g. "a<n>x</n>b" becomes "a<n></n>b".
                final String verseText = cursor.getString(0).replace("\uFFFD","à").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)","");
                bookmarks[b] = verseText;
            }

            cursor.close();
        } catch (Exception e) {

        } finally {
            // Runs on both paths, so the cursor is closed even when reading throws.
            if (cursor != null) {
                cursor.close();
            }
            // Closed on every path; the next call builds a new helper.
            dbHelper.close();
        }

        return bookmarks;
    }

    /**
     * Builds the mode spinner in the action bar. Its nine items are bookmarks at 0, the seven
     * colors at 1 to 7 in loadSelectedMode's order, and the label editor at 8.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.optionsMenu = menu;

        // Nothing is inflated while the fragment has no activity, and the spinner is then left
        // unset.
        if (getActivity() != null) {

            inflater.inflate(R.menu.menu_bookmark, menu);

            // The order of this list fixes the meaning of each spinner position, so it must stay
            // in step with loadSelectedMode.
            ArrayList<MarkerSpinnerItem> list = new ArrayList<MarkerSpinnerItem>();
            list.add(new MarkerSpinnerItem(getString(R.string.bookmark), R.color.anotacoes_bible_offline_transparent));
            list.add(new MarkerSpinnerItem(yellowLabel, R.drawable.anotacoes_bible_offline_amarelo));
            list.add(new MarkerSpinnerItem(redLabel, R.drawable.anotacoes_bible_offline_vermelho));
            list.add(new MarkerSpinnerItem(greenLabel, R.drawable.anotacoes_bible_offline_verde));
            list.add(new MarkerSpinnerItem(blueLabel, R.drawable.anotacoes_bible_offline_azul));
            list.add(new MarkerSpinnerItem(orangeLabel, R.drawable.anotacoes_bible_offline_laranja));
            list.add(new MarkerSpinnerItem(pinkLabel, R.drawable.anotacoes_bible_offline_rosa));
            list.add(new MarkerSpinnerItem(purpleLabel, R.drawable.anotacoes_bible_offline_roxo));
            list.add(new MarkerSpinnerItem(getString(R.string.editmarker), R.color.anotacoes_bible_offline_transparent));

            // Coleta spinner do modo
            modeSpinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.select_bookmark)).findViewById(R.id.bookmark_mode_spinner);
            // Colors 1 to 7 use drawables, while the bookmark and edit items use the transparent
            // color.
            BookmarkSpinnerAdapter mspinnerAdapter = new BookmarkSpinnerAdapter(getActivity(), R.layout.spinner_bookmark_layout, R.id.txt, list);
            modeSpinner.setAdapter(mspinnerAdapter);
            modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    Log.v("Bookmark", "cliquei: " + position);

                    // pula a primeira chamada; a repeated callback for the mode already shown (the
                    // spinner can report its restored position more than once) reloads nothing
                    if (!suppressSelect && position != prefs.getInt("posicao", 0)) {

                        // Positions 0 to 7 all work the same way: remember the mode, save it under
                        // "posicao", then detach and attach the fragment so onCreateView rebuilds
                        // the list in the new mode.
                        if (position == 0) {
                            selectedMode = 0;
                            prefsEditor.putInt("posicao", position);
                            prefsEditor.commit();

                            FragmentManager frgManager = getFragmentManager();
                            frgManager.beginTransaction().detach(BookmarkFragment.this).attach(BookmarkFragment.this).commit();
                        }

                        if (position == 1) {
                            selectedMode = 1;
                            prefsEditor.putInt("posicao", position);
                            prefsEditor.commit();

                            FragmentManager frgManager = getFragmentManager();
                            frgManager.beginTransaction().detach(BookmarkFragment.this).attach(BookmarkFragment.this).commit();
                        }

                        if (position == 2) {
                            selectedMode = 2;
                            prefsEditor.putInt("posicao", position);
                            prefsEditor.commit();

                            FragmentManager frgManager = getFragmentManager();
                            frgManager.beginTransaction().detach(BookmarkFragment.this).attach(BookmarkFragment.this).commit();
                        }

                        if (position == 3) {
                            selectedMode = 3;
                            prefsEditor.putInt("posicao", position);
                            prefsEditor.commit();

                            FragmentManager frgManager = getFragmentManager();
                            frgManager.beginTransaction().detach(BookmarkFragment.this).attach(BookmarkFragment.this).commit();
                        }

                        if (position == 4) {
                            selectedMode = 4;
                            prefsEditor.putInt("posicao", position);
                            prefsEditor.commit();

                            FragmentManager frgManager = getFragmentManager();
                            frgManager.beginTransaction().detach(BookmarkFragment.this).attach(BookmarkFragment.this).commit();
                        }
                        if (position == 5) {
                            selectedMode = 5;
                            prefsEditor.putInt("posicao", position);
                            prefsEditor.commit();

                            FragmentManager frgManager = getFragmentManager();
                            frgManager.beginTransaction().detach(BookmarkFragment.this).attach(BookmarkFragment.this).commit();
                        }
                        if (position == 6) {
                            selectedMode = 6;
                            prefsEditor.putInt("posicao", position);
                            prefsEditor.commit();

                            FragmentManager frgManager = getFragmentManager();
                            frgManager.beginTransaction().detach(BookmarkFragment.this).attach(BookmarkFragment.this).commit();
                        }
                        if (position == 7) {
                            selectedMode = 7;
                            prefsEditor.putInt("posicao", position);
                            prefsEditor.commit();

                            FragmentManager frgManager = getFragmentManager();
                            frgManager.beginTransaction().detach(BookmarkFragment.this).attach(BookmarkFragment.this).commit();
                        }

                        // Position 8 opens the label editor instead of changing mode, and
                        // "posicao" keeps its old value.
                        if (position == 8) {
                            LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // Create the view object
                            final View dialogView = li.inflate(R.layout.editmarker_dialog, (ViewGroup) getActivity().findViewById(R.id.layout_root));

                            // Coleta os views
                            final EditText editAmarelo = (EditText) dialogView.findViewById(R.id.editTextAmarelo);
                            final EditText editVermelho = (EditText) dialogView.findViewById(R.id.editTextVermelho);
                            final EditText editVerde = (EditText) dialogView.findViewById(R.id.editTextVerde);
                            final EditText editAzul = (EditText) dialogView.findViewById(R.id.editTextAzul);
                            final EditText editLaranja = (EditText) dialogView.findViewById(R.id.editTextLaranja);
                            final EditText editRosa = (EditText) dialogView.findViewById(R.id.editTextRosa);
                            final EditText editRoxo = (EditText) dialogView.findViewById(R.id.editTextRoxo);

                            // Done on the keyboard triggers editorActionListener, which saves that
                            // one field straight away.
                            editAmarelo.setImeOptions(EditorInfo.IME_ACTION_DONE);
                            editVermelho.setImeOptions(EditorInfo.IME_ACTION_DONE);
                            editVerde.setImeOptions(EditorInfo.IME_ACTION_DONE);
                            editAzul.setImeOptions(EditorInfo.IME_ACTION_DONE);
                            editLaranja.setImeOptions(EditorInfo.IME_ACTION_DONE);
                            editRosa.setImeOptions(EditorInfo.IME_ACTION_DONE);
                            editRoxo.setImeOptions(EditorInfo.IME_ACTION_DONE);

                            editAmarelo.setOnEditorActionListener(editorActionListener);
                            editVermelho.setOnEditorActionListener(editorActionListener);
                            editVerde.setOnEditorActionListener(editorActionListener);
                            editAzul.setOnEditorActionListener(editorActionListener);
                            editLaranja.setOnEditorActionListener(editorActionListener);
                            editRosa.setOnEditorActionListener(editorActionListener);
                            editRoxo.setOnEditorActionListener(editorActionListener);

                            Button close = (Button) dialogView.findViewById(R.id.buttonClose);
                            Button cancel = (Button) dialogView.findViewById(R.id.buttonCancel);

                            // Input labels
                            TextInputLayout labelAmarelo = (TextInputLayout) dialogView.findViewById(R.id.TextInputAmarelo);
                            TextInputLayout labelVermelho = (TextInputLayout) dialogView.findViewById(R.id.TextInputVermelho);
                            TextInputLayout labelVerde = (TextInputLayout) dialogView.findViewById(R.id.TextInputVerde);
                            TextInputLayout labelAzul = (TextInputLayout) dialogView.findViewById(R.id.TextInputAzul);
                            TextInputLayout labelLaranja = (TextInputLayout) dialogView.findViewById(R.id.TextInputLaranja);
                            TextInputLayout labelRosa = (TextInputLayout) dialogView.findViewById(R.id.TextInputRosa);
                            TextInputLayout labelRoxo = (TextInputLayout) dialogView.findViewById(R.id.TextInputRoxo);

                            // Each hint is the edit string followed by the current label of that
                            // color.
                            labelAmarelo.setHint(getString(R.string.eanotacoes_editar) + " " + yellowLabel);
                            labelVermelho.setHint(getString(R.string.eanotacoes_editar) + " " + redLabel);
                            labelVerde.setHint(getString(R.string.eanotacoes_editar) + " " + greenLabel);
                            labelAzul.setHint(getString(R.string.eanotacoes_editar) + " " + blueLabel);
                            labelLaranja.setHint(getString(R.string.eanotacoes_editar) + " " + orangeLabel);
                            labelRosa.setHint(getString(R.string.eanotacoes_editar) + " " + pinkLabel);
                            labelRoxo.setHint(getString(R.string.eanotacoes_editar) + " " + purpleLabel);

                            // create dialog object
                            AlertDialog.Builder marker_alert = new AlertDialog.Builder(getActivity());
                            marker_alert.setView(dialogView);
                            // The buttons belong to the custom view, not to the dialog, so each
                            // handler must cancel the dialog itself.
                            final AlertDialog dialog = marker_alert.create();
                            close.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View arg0) {
                                    dialog.cancel();

                                    Log.v("MyActivity", " Editor: " + editAmarelo.getText().length());

                                    // Only non-empty fields overwrite their labels, and all puts
                                    // go out in the single commit below.
                                    if (editAmarelo.getText().length() > 0) {

                                        prefsEditor.putString("MarkerAmarelo", editAmarelo.getText().toString());
                                    }

                                    if (editVermelho.getText().length() > 0) {
                                        prefsEditor.putString("MarkerVermelho", editVermelho.getText().toString());
                                    }

                                    if (editVerde.getText().length() > 0) {
                                        prefsEditor.putString("MarkerVerde", editVerde.getText().toString());
                                    }

                                    if (editAzul.getText().length() > 0) {
                                        prefsEditor.putString("MarkerAzul", editAzul.getText().toString());
                                    }

                                    if (editLaranja.getText().length() > 0) {
                                        prefsEditor.putString("MarkerLaranja", editLaranja.getText().toString());
                                    }

                                    if (editRosa.getText().length() > 0) {
                                        prefsEditor.putString("MarkerRosa", editRosa.getText().toString());
                                    }

                                    if (editRoxo.getText().length() > 0) {
                                        prefsEditor.putString("MarkerRoxo", editRoxo.getText().toString());
                                    }

                                    prefsEditor.commit();

                                    FragmentManager frgManager = getFragmentManager();
                                    // Recreating the fragment rereads the labels, so the list
                                    // shows the new names.
                                    frgManager.beginTransaction().detach(BookmarkFragment.this).attach(BookmarkFragment.this).commit();

                                }
                            });

                            cancel.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View arg0) {
                                    // Cancel also recreates the fragment; labels already saved
                                    // with Done in a field stay saved.
                                    dialog.cancel();

                                    FragmentManager frgManager = getFragmentManager();
                                    frgManager.beginTransaction().detach(BookmarkFragment.this).attach(BookmarkFragment.this).commit();

                                }
                            });
                            dialog.show();
                        }
                    } else {
                        // Clears the flag on the first callback, so the next selection that
                        // differs from the saved mode is acted on.
                        suppressSelect = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Puxa o preference salvo para selecionar
            Integer myInteger = prefs.getInt("posicao", 0);
            // Restoring the saved position fires onItemSelected, which the suppressSelect flag and
            // the same-position test absorb.
            modeSpinner.setSelection(myInteger);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Opens a confirmation dialog; nothing is deleted until the user accepts.
            case R.id.erasebookmark:
                confirmDeleteAll();
                return true;
            default:
                // Other items go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Asks for confirmation, then removes every key containing "bookmark_" or "cores_" in one
     * commit. It tells the BackupManager the data changed and recreates the fragment, which then
     * shows the placeholder entry.
     */
    private void confirmDeleteAll() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.deleteall))
                .setMessage(getString(R.string.deletebook))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final Map<String, ?> prefsMap = prefs.getAll();
                        for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
                            if (entry.getKey().contains("bookmark_") || entry.getKey().contains("cores_")) {
                                prefsEditor.remove(entry.getKey());
                            }
                        }
                        prefsEditor.commit();
                        backupManager.dataChanged();

                        FragmentManager frgManager = getFragmentManager();
                        frgManager.beginTransaction().detach(BookmarkFragment.this).attach(BookmarkFragment.this).commit();

                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    // No just closes the dialog and leaves the preferences untouched.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list's ad views are destroyed along with the view, because the next onCreateView
        // makes a new list with new ads.
        if (items != null) {
            for (Object item : items) {
                if (item instanceof NativeExpressAdView) {
                    ((NativeExpressAdView) item).destroy();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
