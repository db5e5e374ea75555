/*
 * Lets the user pick a book, chapter and verse on three swipeable pages, storing the reading
 * position in the "Options" shared preferences and opening the reading screen once a verse is
 * chosen. onCreateView loads the saved position and version, builds the book names and the
 * ordemlivro map from display row to canonical book index, sizes the grid, and counts chapters and
 * verses in the "bible" table. The inner pager adapter builds each page on demand. Book and
 * chapter taps update the shared fields, save them, then call notifyDataSetChanged so every page
 * is rebuilt with the new counts. The database helper opened in onCreateView is closed in
 * onDestroyView.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelnevio.bibleoffline_pt_ra.android.data.db.BibleDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookColorLabel;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookGridAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookListAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ChapterAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ListItem;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.SlidingTabLayout;
import com.pelnevio.bibleoffline_pt_ra.android.resources.StringIndexComparator;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo.IntroCapituloAPOActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.history.HistoryFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.introducao.IntroducaoGeralActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BibleBookFragment extends Fragment {

    /**
     * Current 1-based chapter and verse, loaded from "cap" and "ver" and overwritten by taps on
     * the chapter and verse pages.
     */
    int chapter;
    int verse;
    /**
     * Book code stored under "livro" (default "01O"); it is the bind argument of every query on
     * the bible table.
     */
    String bookCode;
    String bibleVersion;
    BookListAdapter bookAdapterList;
    BookGridAdapter bookAdapterGrid;
    ChapterAdapter chapterAdapter;
    private BackupManager backupManager;
    /**
     * Row counts from grouped queries that size the chapter and verse grids; they must be
     * recomputed before notifyDataSetChanged, or the rebuilt pages show the old book's counts.
     */
    int chapterCount;
    int verseCount;
    /**
     * bookNames is in display order (re-sorted when sortMode is 1), while shortBookNames stays in
     * canonical order and is always indexed through ordemlivro.
     */
    String[] bookNames;
    String[] shortBookNames;
    /**
     * Parent of this fragment's view; its id is the target of the history and verse transactions.
     */
    private ViewGroup container;
    private Context contexto;
    /**
     * Maps display row to canonical book index. It is the identity when unsorted; if alphabetical
     * order puts canonical book 5 first, ordemlivro[0] is 5.
     */
    Integer[] ordemlivro;
    /**
     * sortMode 1 means alphabetical order; displayMode 1 switches the book rows to the alternate
     * background colours and keeps the tab titles at their default colour.
     */
    int sortMode;
    int displayMode;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    FloatingActionButton viewToggleButton;
    /**
     * Mirror of the "gridon" preference; it is reread each time a page is built, so the toggle
     * button always acts on the stored value.
     */
    Boolean gridOn;
    ViewPager viewPager;
    Button introButton;
    final String fragmentTag = "maintag";
    private SlidingTabLayout tabLayout;
    BibleDatabaseHelper myDatabaseHelper;
    /**
     * Computed once in onCreateView from the screen width and shared by the book grid, chapter
     * grid and verse grid.
     */
    int gridColumns ;

    /**
     * Rebuilt from scratch each time the book list page is built in list mode.
     */
    private static List<ListItem> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps these fields across configuration changes; the options menu
        // flag is needed for onCreateOptionsMenu to be called.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View paginaView = inflater.inflate(R.layout.fragmentlivro_main, container, false);
        contexto = getActivity();

        this.container = container;

        backupManager = new BackupManager(getActivity());

        // All persisted state lives in the "Options" file; this one editor is shared by every tap
        // handler below.
        preferences = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        bookCode = preferences.getString("livro", "01O");
        chapter = preferences.getInt("cap", 1);
        verse = preferences.getInt("ver", 1);
        bibleVersion = preferences.getString("versaob",  getString(R.string.versaob));
        bookNames = ResourceHelper.getBookNames(bibleVersion, contexto);
        // Sized to the book count before either branch below fills it; the sorted branch replaces
        // the array outright.
        ordemlivro = new Integer[bookNames.length];

        sortMode = preferences.getInt("sort", 0);
        displayMode = preferences.getInt("modo", 0);
        int tabCapo = preferences.getInt("tabcapo", 0);
        gridOn = preferences.getBoolean("gridon", false);

        // These versions, and any version name containing "sqlite", take the Portuguese
        // abbreviations; every other version takes the English ones.
        if (bibleVersion.contentEquals("portuguese") || bibleVersion.contentEquals("nvipt") || bibleVersion.contentEquals("apostolica") || bibleVersion.contentEquals("kja")
                || bibleVersion.contentEquals("ptrecebida") || bibleVersion.contentEquals("ptantiga") || bibleVersion.contains("sqlite")) {
            shortBookNames = contexto.getResources().getStringArray(R.array.ablivros_pt);
        } else {
            shortBookNames = contexto.getResources().getStringArray(R.array.ablivros_en);
        }

        // Appends this class's simple name to a counter-indexed list: with "tfragment_size" at 3,
        // it writes "tfragment_3" and raises the size to 4.
        int tfragment = preferences.getInt("tfragment_size", 0);
        preferencesEditor.putString("tfragment_" + tfragment, this.getClass().getSimpleName().toString());
        preferencesEditor.putInt("tfragment_size", tfragment + 1);
        preferencesEditor.commit();

        paginaView.findViewById(R.id.linearlivrofragment);

        getActivity().setTitle(getString(R.string.app_name));

        // In alphabetical mode, comparison runs on accent-stripped copies so accented names sort
        // among plain ones instead of after them.
        if (sortMode == 1) {

            String[] itemsSemAcento = new String[bookNames.length];
            String[] sortedItems = new String[bookNames.length];

            for (int i = 0; i < bookNames.length; i++) {
                itemsSemAcento[i] = bookNames[i];
                // NFD splits an accented letter into base letter plus combining mark, and the
                // replaceAll then drops every non-ASCII character, so "Êxodo" compares as "Exodo".
                itemsSemAcento[i] = Normalizer.normalize(itemsSemAcento[i], Normalizer.Form.NFD);
                itemsSemAcento[i] = itemsSemAcento[i].replaceAll("[^\\p{ASCII}]", "");
            }

            StringIndexComparator indexComparator = new StringIndexComparator(itemsSemAcento);
            Integer[] indexes = indexComparator.createIndexArray();
            Arrays.sort(indexes, indexComparator);

            // After the sort, indexes[i] is read as the original position of the name placed at
            // row i; that same array becomes ordemlivro below.
            for (int i = 0; i < bookNames.length; i++) {
                sortedItems[i] = bookNames[indexes[i]];
            }

            bookNames = sortedItems;
            ordemlivro = indexes;

        } else {
            // Unsorted mode: display row and canonical index coincide.
            for (int i = 0; i < bookNames.length; i++) {
                ordemlivro[i] = i;
            }
        }

        viewPager = (ViewPager) paginaView.findViewById(R.id.viewpager);
        // The adapter must be set before setViewPager so the tabs can read the three page titles.
        viewPager.setAdapter(new BookPagerAdapter());

        tabLayout = (SlidingTabLayout) paginaView.findViewById(R.id.sliding_tabs);
        tabLayout.setFittingChildren(true);
        tabLayout.setTabType(SlidingTabLayout.TabType.TEXT);
        if (displayMode != 1) {
            tabLayout.setTitleColor(R.color.black);
        }
        int corAccent = ResourceHelper.getThemeColor(contexto,R.attr.colorAccent);
        tabLayout.setSelectedIndicatorColors(corAccent);
        tabLayout.setViewPager(viewPager);

        // Grid column count depends on the screen width
        int sw = 80;
        // Width is in pixels. Examples: 480 gives 480/80 = 6 columns, 720 gives 720/120 = 6, and
        // 1080 gives 1080/228 = 4 (integer division).
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        if(screenWidth >= 720){
            sw = 120;
            if(screenWidth >= 1024){
                sw = 228;
            }
        }
        gridColumns = screenWidth / sw;


        myDatabaseHelper = new BibleDatabaseHelper(getActivity());
        try {
            // The database must exist before it is opened; an IO failure here ends the fragment
            // with an Error instead of continuing without data.
            myDatabaseHelper.ensureDatabase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        try {
            myDatabaseHelper.openDatabase();
        } catch (SQLException verse) {
            throw verse;
        }
        try {
            SQLiteDatabase mydatabase = myDatabaseHelper.getWritableDatabase();

            // Grouping by capitulo yields one row per chapter, so the row count is the chapter
            // count of bookCode.
            Cursor chaptercursor = mydatabase.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, "livro = ? group by capitulo", new String[]{bookCode}, null, null, null);
            chapterCount = chaptercursor.getCount();
            chaptercursor.close();

            // Uses the saved chapter, so the verse page opens with the verse count of the stored
            // position.
            verseCount = countVerses(mydatabase);
        } catch (Exception e) {
        }

        // An intent extra "tabcap" with the same value makes the fragment open on the chapter
        // page.
        String tipotab = getActivity().getIntent().getStringExtra("tabcap");

        if (tipotab != null) {
            if (tipotab.contentEquals("tabcap")) {
                viewPager.setCurrentItem(1);
            }
        }

        // "tabcapo" is one-shot: it jumps to the chapter page and is reset to 0, so the next
        // creation starts on the book page.
        if (tabCapo == 1) {
            viewPager.setCurrentItem(1);
            preferencesEditor.putInt("tabcapo", 0);
            preferencesEditor.commit();
        }

        return paginaView;
    }


    /**
     * Grouping by versiculo returns one row per verse of the current chapter, so the row count is
     * that chapter's verse count.
     */
    private int countVerses(SQLiteDatabase mydatabase) {
        // Reads the bookCode and chapter fields, so callers set chapter first; the tap handlers
        // assign it before calling.
        Cursor verscursor = mydatabase.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, "livro = ? and capitulo = ? group by versiculo", new String[]{bookCode, String.valueOf(chapter)}, null, null, null);
        int count = verscursor.getCount();
        verscursor.close();
        return count;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A retained instance gets a new helper in each onCreateView, so the one for the view
        // being torn down is closed here.
        if (myDatabaseHelper != null) {
            myDatabaseHelper.close();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_history_book, menu);

        // In dark mode every menu icon is tinted white; mutate gives the icon its own state so the
        // filter does not leak into other users of the same drawable.
        if (ResourceHelper.isDarkMode(displayMode)) {
            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.history_book:
                HistoryFragment historyFragment = new HistoryFragment();

                // History is added on top of this fragment in the same container rather than
                // replacing it, and the back stack entry lets Back remove it again.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                        .add(container.getId(), historyFragment)
                        .addToBackStack(null)
                        .commit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Three fixed pages: book, chapter, verse. Because getItemPosition returns POSITION_NONE, each
     * notifyDataSetChanged destroys and re-instantiates the pages, which is how new counts and the
     * grid/list choice take effect.
     */
    class BookPagerAdapter extends PagerAdapter {

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 to 2 fall back to the default title.
            switch (position) {
                case 0:
                    return getString(R.string.livro);

                case 1:
                    return getString(R.string.capitulo);

                case 2:
                    return getString(R.string.versiculo);
            }
            return super.getPageTitle(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every page inflates the same layout; the position blocks below decide what fills it
            // and which buttons show.
            View paginaView = getActivity().getLayoutInflater().inflate(R.layout.livrolista, container, false);

            // These fields are reassigned on every call, so the position blocks below always
            // configure the buttons of the page just inflated.
            viewToggleButton = (FloatingActionButton) paginaView.findViewById(R.id.fabList);
            introButton = (Button) paginaView.findViewById(R.id.btnintrolivro);

            // The icon shows the mode the button switches to: a list icon while in grid mode and a
            // grid icon while in list mode.
            gridOn = preferences.getBoolean("gridon", false);
            if (gridOn) {
                viewToggleButton.setImageResource(R.drawable.ic_view_list_black_24dp);
            } else {
                viewToggleButton.setImageResource(R.drawable.ic_grid_on_black_24dp);
            }

            viewToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Flips the stored flag, rebuilds the pages so page 0 rereads "gridon", and
                    // returns to the book page.
                    if (gridOn) {
                        preferencesEditor.putBoolean("gridon", false);
                        preferencesEditor.commit();
                        viewPager.getAdapter().notifyDataSetChanged();
                        viewPager.setCurrentItem(0);
                    } else {
                        preferencesEditor.putBoolean("gridon", true);
                        preferencesEditor.commit();
                        viewPager.getAdapter().notifyDataSetChanged();
                        viewPager.setCurrentItem(0);
                    }
                }
            });

            // Keeps the button drawn above the list that fills the rest of the page.
            viewToggleButton.bringToFront();

            // The page is attached before it is filled; destroyItem detaches it when the pager
            // drops it.
            container.addView(paginaView);

            /*
             * LIVROS
             */
            if (position == 0 && paginaView != null) {

                RecyclerView listView = (RecyclerView) paginaView.findViewById(R.id.myList);
                viewToggleButton.setVisibility(View.VISIBLE);
                introButton.setVisibility(View.GONE);
                listView.setHasFixedSize(true);
                listView.setItemAnimator(new DefaultItemAnimator());

                gridOn = preferences.getBoolean("gridon", false);
                if (!gridOn) {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

                    // Scroll target is the current book's display row. In alphabetical mode the
                    // canonical index is looked up in ordemlivro; if ordemlivro[3] is 0, canonical
                    // book 0 sits at row 3.
                    int currentIndex = ResourceHelper.getBookIndex(bookCode);
                    int livroAtual = currentIndex;

                    if(sortMode == 1){
                        List<Integer> orderArray = Arrays.asList(ordemlivro);
                        livroAtual = orderArray.indexOf(currentIndex);
                    }

                    Log.v("Array :", " " + livroAtual );
                    layoutManager.scrollToPositionWithOffset(livroAtual, 0);
                    listView.setLayoutManager(layoutManager);

                    items = new ArrayList<>();

                    for (int i=0; i<bookNames.length; i++) {

                        // Rows use the primary colour, or the alternate one when displayMode is 1;
                        // in canonical order, rows at index 39 and above get the darker variant,
                        // while alphabetical order keeps the base colour for every row.
                        int colorHolder = ResourceHelper.getThemeColor(getActivity(), R.attr.colorPrimary);

                        if (displayMode == 1) {
                            colorHolder = ContextCompat.getColor(contexto, R.color.fundo_audio_trans);
                        }

                        if(sortMode != 1){
                            if(i >= 39){
                                if (displayMode == 1) {
                                    colorHolder = ContextCompat.getColor(contexto, R.color.fundo_audio_transer);
                                }else{
                                    colorHolder = ResourceHelper.getThemeColor(getActivity(), R.attr.colorPrimaryDark);
                                }
                            }
                        }

                        ListItem item = new ListItem();
                        item.title = bookNames[i];
                        // Progress from the chapters-read counter: 10 of 50 gives (10*100)/50 =
                        // 20, so "20%" and "10/50". Integer division truncates, so 1 of 3 shows
                        // "33%".
                        int lidos = preferences.getInt("readtotal_" + ResourceHelper.getBookCode(ordemlivro[i]), 0);
                        int totalcaps = ResourceHelper.getChapterCount(ResourceHelper.getBookCode(ordemlivro[i]));
                        int percentualLeitura = (lidos*100)/totalcaps;
                        // Row ids start at 20, cast to byte.
                        item.id = (byte) (i + 20);
                        item.percentText = percentualLeitura + "%";
                        item.countText = lidos + "" + "/" + totalcaps;

                        // Default label is the first two characters of the name without spaces;
                        // the listed versions replace it with the abbreviation of the canonical
                        // book behind this row.
                        String codlivro = (bookNames[i].replaceAll(" ", "")).substring(0, 2);

                        if (bibleVersion.contentEquals("portuguese") || bibleVersion.contentEquals("nvipt") || bibleVersion.contentEquals("apostolica") || bibleVersion.contentEquals("kja")
                                || bibleVersion.contentEquals("ptrecebida") || bibleVersion.contentEquals("ptantiga") || bibleVersion.contains("sqlite")) {
                            codlivro = shortBookNames[ordemlivro[i]];
                        }

                        if (bibleVersion.contentEquals("niv") || bibleVersion.contentEquals("kjv_apocrypha") || bibleVersion.contentEquals("asv") || bibleVersion.contains("basic_english")
                                || bibleVersion.contains("darby") || bibleVersion.contains("douay_rheims") || bibleVersion.contains("webster") || bibleVersion.contains("weymouth_nt")
                                || bibleVersion.contains("web") || bibleVersion.contains("ylt")) {
                            codlivro = shortBookNames[ordemlivro[i]];
                        }

                        item.label = new BookColorLabel(codlivro, colorHolder);

                        items.add(item);
                    }

                    // Maps the tapped row through ordemlivro to a book code, recounts chapters,
                    // resets to chapter 1, and only then recounts verses, since countVerses reads
                    // chapter. It saves book, chapter 1 and verse 1, rebuilds the pages and moves
                    // to the chapter page.
                    bookAdapterList = new BookListAdapter(items, new BookListAdapter.BookClickListener() {
                        @Override
                        public void onBookClick(View listItem, int itemPosition) {

                            try {
                                Log.v("Toquei", "Toquei Livro: " + itemPosition );
                                bookCode = ResourceHelper.getBookCode(ordemlivro[itemPosition]);
                                SQLiteDatabase mydatabase = myDatabaseHelper.getWritableDatabase();
                                Cursor chaptercursor = mydatabase.query("bible", new String[] {"livro","capitulo","versiculo","texto"}, "livro = ? group by capitulo", new String[]{bookCode}, null, null, null );
                                chapterCount = chaptercursor.getCount();
                                chaptercursor.close();
                                chapter = 1;
                                verseCount = countVerses(mydatabase);
                                preferencesEditor.putString("livro", bookCode);
                                preferencesEditor.putInt("cap", 1);
                                preferencesEditor.putInt("ver", 1);
                                preferencesEditor.commit();
                                viewPager.getAdapter().notifyDataSetChanged();
                                viewPager.setCurrentItem(1);
                            } catch (Exception e) {
                            }
                        }
                    });
                    try {
                        listView.setAdapter(bookAdapterList);
                    } catch (Exception e) {
                    }
                } else {
                    // Grid cells get the same label rules as the list rows above.
                    String[] codliv = new String[bookNames.length];
                    for (int i = 0; i < bookNames.length; i++) {
                        codliv[i] = (bookNames[i].replaceAll(" ", "")).substring(0, 2);
                        if (bibleVersion.contentEquals("portuguese") || bibleVersion.contentEquals("nvipt") || bibleVersion.contentEquals("apostolica") || bibleVersion.contentEquals("kja")
                                || bibleVersion.contentEquals("ptrecebida") || bibleVersion.contentEquals("ptantiga") || bibleVersion.contains("sqlite")) {
                            codliv[i] = shortBookNames[ordemlivro[i]];
                        }

                        if (bibleVersion.contentEquals("niv") || bibleVersion.contentEquals("kjv_apocrypha") || bibleVersion.contentEquals("asv") || bibleVersion.contains("basic_english")
                                || bibleVersion.contains("darby") || bibleVersion.contains("douay_rheims") || bibleVersion.contains("webster") || bibleVersion.contains("weymouth_nt")
                                || bibleVersion.contains("web") || bibleVersion.contains("ylt")) {
                            codliv[i] = shortBookNames[ordemlivro[i]];
                        }
                    }
                    List<String> codLivros = Arrays.asList(codliv);

                    // Grid mode uses the column count derived from the screen width.
                    listView.setLayoutManager(new GridLayoutManager(getActivity(), gridColumns));

                    // Same selection steps as the list handler, keyed by grid position instead of
                    // row.
                    bookAdapterGrid = new BookGridAdapter(codLivros, displayMode, new BookGridAdapter.GridBookClickListener() {
                        @Override
                        public void onBookClick(View view, int position) {

                            try {
                                Log.v("Toquei", "Toquei Livro: " + position );
                                bookCode = ResourceHelper.getBookCode(ordemlivro[position]);
                                SQLiteDatabase mydatabase = myDatabaseHelper.getWritableDatabase();
                                Cursor chaptercursor = mydatabase.query("bible", new String[] {"livro","capitulo","versiculo","texto"}, "livro = ? group by capitulo", new String[]{bookCode}, null, null, null );
                                chapterCount = chaptercursor.getCount();
                                chaptercursor.close();
                                chapter = 1;
                                verseCount = countVerses(mydatabase);
                                preferencesEditor.putString("livro", bookCode);
                                preferencesEditor.putInt("cap", 1);
                                preferencesEditor.putInt("ver", 1);
                                preferencesEditor.commit();
                                viewPager.getAdapter().notifyDataSetChanged();
                                viewPager.setCurrentItem(1);
                            } catch (Exception e) {
                            }
                        }
                    });

                    try {
                        listView.setAdapter(bookAdapterGrid);
                    } catch (Exception e) {
                    }
                }
            }

            /*
             * CAPITULOS
             */
            if (position == 1 && paginaView != null) {
                try {
                    Log.v("Toquei", "Carreguei Capitulos: 1" );

                    RecyclerView listView = (RecyclerView) paginaView.findViewById(R.id.myList);
                    listView.setHasFixedSize(true);
                    listView.setItemAnimator(new DefaultItemAnimator());

                    // The grid/list toggle only applies to the book page.
                    viewToggleButton.setVisibility(View.GONE);

                    // The intro button opens IntroCapituloAPOActivity for the "apostolica" version
                    // and IntroducaoGeralActivity for every other version, passing the current
                    // bookCode each time.
                    if(bibleVersion.contentEquals("apostolica")){
                        introButton.setVisibility(View.VISIBLE);
                        introButton.setOnClickListener(new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View v) {
                                                               Intent introIntent = new Intent(getActivity(), IntroCapituloAPOActivity.class);
                                                               introIntent.putExtra("livro", bookCode);
                                                               getActivity().startActivity(introIntent);
                                                           }
                                                       });
                    }else{
                        introButton.setVisibility(View.VISIBLE);
                        introButton.setOnClickListener(new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View v) {
                                                               Intent introIntent = new Intent(getActivity(), IntroducaoGeralActivity.class);
                                                               introIntent.putExtra("livro", bookCode);
                                                               getActivity().startActivity(introIntent);
                                                           }
                                                       });
                    }


                    listView.setLayoutManager(new GridLayoutManager(getActivity(), gridColumns));

                    // One cell per chapter of the current book; the click position is 0-based.
                    chapterAdapter = new ChapterAdapter(chapterCount, displayMode, true, contexto, bookCode, new ChapterAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Log.v("Toquei", "Toquei Capitulo: " + position);

                            SQLiteDatabase mydatabase = myDatabaseHelper.getWritableDatabase();
                            // chapter must be set before countVerses, which queries by it; the
                            // verse is reset to 1 so the saved position stays consistent.
                            chapter = position + 1;
                            verseCount = countVerses(mydatabase);

                            preferencesEditor.putInt("cap", chapter);
                            preferencesEditor.putInt("ver", 1);
                            preferencesEditor.commit();
                            viewPager.getAdapter().notifyDataSetChanged();
                            viewPager.setCurrentItem(2);
                        }
                    });
                    listView.setAdapter(chapterAdapter);

                } catch (Exception e) {
                }
            }
            /*
             * VERSICULOS
             */
            if (position == 2 && paginaView != null) {
                try {
                    RecyclerView listView = (RecyclerView) paginaView.findViewById(R.id.myList);
                    listView.setHasFixedSize(true);
                    listView.setItemAnimator(new DefaultItemAnimator());

                    viewToggleButton.setVisibility(View.GONE);
                    introButton.setVisibility(View.GONE);

                    listView.setLayoutManager(new GridLayoutManager(getActivity(), gridColumns));

                    // One cell per verse of the current chapter, built with an empty book code.
                    chapterAdapter = new ChapterAdapter(verseCount, displayMode, false, contexto, "", new ChapterAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Log.v("Toquei", "Toquei Versiculo: " + position );

                            try {
                                // Saves the 1-based verse, then swaps this fragment for
                                // HomeFragment in the same container; the back stack entry lets
                                // Back return to the picker.
                                verse = position + 1;
                                preferencesEditor.putInt("ver", verse);
                                preferencesEditor.commit();

                                HomeFragment homeFragment = new HomeFragment();

                                // BibleBookFragment.this is needed because the container parameter
                                // of instantiateItem shadows the field.
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(BibleBookFragment.this.container.getId(), homeFragment, fragmentTag)
                                        .addToBackStack(null)
                                        .commit();
                            } catch (Exception e) {
                            }
                        }
                    });
                    listView.setAdapter(chapterAdapter);
                } catch (Exception e) {

                }
            }

            return paginaView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Undoes the addView done in instantiateItem.
            container.removeView((View) view);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison
            // matches a page to its view.
            return object == view;
        }

        @Override
        public int getCount() {
            // Fixed at three pages to match the titles in getPageTitle.
            return 3;
        }
    }

}
