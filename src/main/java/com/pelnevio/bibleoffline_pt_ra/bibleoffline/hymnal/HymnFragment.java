/*
 * Presents the hymnal chosen in preferences as two swipeable tabs, a numbered grid and a list of
 * titles, and opens the selected hymn. onCreateView reads the hymnal code, records the fragment in
 * the tfragment counter and sizes the grid from the screen width. It then queries the table named
 * by that code for titles ordered by id. The inner pager adapter builds each tab from those fields
 * when the pager asks for it, so titles, columns and cardWidthCopy must be set before pages are
 * instantiated. Either tab stores the picked hymn number under hinoid and adds HymnViewFragment
 * over this one.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.hymnal;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.pelnevio.bibleoffline_pt_ra.android.data.db.BibleDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookColorLabel;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookListAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ChapterAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ListItem;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.SlidingTabLayout;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HymnFragment extends Fragment{

    private Menu menu;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
	private SlidingTabLayout tabs;
	private ViewGroup container;
    /**
     * Static, so the list built for the titles tab is shared by every instance and replaced each
     * time that tab is built.
     */
    private static List<ListItem> hymnItems;

   	private BackupManager backupManager;
   	Boolean adsRemoved;

	BibleDatabaseHelper database;
	final String tag = "maintag";

    BookListAdapter listAdapter;
    ChapterAdapter gridAdapter;

    /**
     * Grid column count and per-hymnal card width for the number grid; cardWidthCopy is the value
     * actually passed to the grid adapter.
     */
    Integer columns;
    Integer mode;
    Integer cardWidth;
    Integer cardWidthCopy;

    String[] titles;
    String[] ids;
    String hymnCode;

    ViewPager pager;

    /**
     * Returns a separate instance with text under the HINARIOTAB_FRAGMENT key; the calling
     * instance is left unchanged.
     */
    public HymnFragment newInstance(String text) {

        HymnFragment f = new HymnFragment();
        Bundle b = new Bundle();
        b.putString("HINARIOTAB_FRAGMENT", text);
        f.setArguments(b);
        return f;
    }

   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	        setHasOptionsMenu(true);
	    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmentlivro_main, container, false);

        this.container = container;

        backupManager = new BackupManager(getActivity());
        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The hymnal code also serves as the database table name queried below, so it must match a
        // table.
        hymnCode = prefs.getString("hino", "cc");
        adsRemoved = prefs.getBoolean("compra_noads", false);
        mode = prefs.getInt("modo", 0);

        int tab = prefs.getInt("tfragment_size", 0);

        // Appends this class name under the next tfragment index and raises the counter, as each
        // tracked fragment does.
        prefsEditor.putString("tfragment_" + tab, this.getClass().getSimpleName().toString());
        prefsEditor.putInt("tfragment_size", tab + 1);
        prefsEditor.commit();

		pager = (ViewPager) view.findViewById(R.id.viewpager);
        HymnPagerAdapter mAdapter = new HymnPagerAdapter();
		pager.setAdapter(mAdapter);

		tabs = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);

        // Tab titles turn black for every mode except 1; in mode 1 the layout's own color stays.
        if (!mode.equals(1)) {
            tabs.setTitleColor(R.color.black);
        }

        int accentColor = ResourceHelper.getThemeColor(getActivity(), R.attr.colorAccent);

		tabs.setSelectedIndicatorColors(accentColor);
		tabs.setFittingChildren(true);
		tabs.setTabType(SlidingTabLayout.TabType.TEXT);
		tabs.setViewPager(pager);

        // Columns are screen width divided by a minimum cell width, with integer division: 600 px
        // gives 600/80 = 7, 800 px gives 800/120 = 6 and 1080 px gives 1080/228 = 4. The 1024
        // check must come after the 720 check so that wide screens end at 228.
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        int minWidth = 80;

        if(width >= 720)
            minWidth = 120;
        if(width >= 1024)
            minWidth = 228;

        columns = width / minWidth;

        // Each of the six known codes sets its own fixed width; any other code leaves cardWidth
        // null.
        if (hymnCode.contentEquals("hc")) cardWidth = 640;
        if (hymnCode.contentEquals("cc")) cardWidth = 581;
        if (hymnCode.contentEquals("nc")) cardWidth = 400;
        if (hymnCode.contentEquals("hcc")) cardWidth = 613;
        if (hymnCode.contentEquals("ccb")) cardWidth = 450;
        if (hymnCode.contentEquals("adv")) cardWidth = 610;

        cardWidthCopy = cardWidth;


        database = new BibleDatabaseHelper(getActivity());

        // A failure to prepare the database becomes an Error that stops the fragment; an open
        // failure is rethrown unchanged.
        try {
            database.ensureDatabase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }

        try {
            database.openDatabase();
        } catch(SQLException sqle){
            throw sqle;
        }

		// Read the hymn titles and ids from the database
		Cursor cursor = null;
		// Any failure in the query or the loop is swallowed, leaving titles null or partly filled.
		// The finally block closes the cursor and the database either way.
		try {

			SQLiteDatabase sampledb = database.getWritableDatabase();
			// Rows come back in id order, so cursor row i becomes hymn number i + 1 in both tabs.
			cursor = sampledb.query(hymnCode, //Name of table
					new String[]{"titulo", "id", "texto"}, //return columns
					null, //String selection
					null, //String[] selectionArgs
					null, //String groupBy
					null, //String having
					"id ASC"); // String orderBy

			titles = new String[cursor.getCount()];
            ids = new String[cursor.getCount()];

			Log.v("Hinario - ", " " + cursor.getCount());
			for(int i = 0; i < cursor.getCount(); i++){

                cursor.moveToPosition(i);

				// Replaces the Unicode replacement character with 'à', and a 'c' followed by a
				// combining cedilla with the single 'ç', before display.
				titles[i] = cursor.getString(0).
                        replace("\ufffd", "à").replace("c\u0327","ç");
                ids[i] = cursor.getString(1);

			}

			} catch(Exception e){
			} finally {
			// Close the database connection to prevent memory leaks
            if (cursor != null) cursor.close();
			database.close();
			}

        getActivity().setTitle(getString(R.string.hinarios_menu));

		return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Keeps the menu without inflating any items into it.
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Builds the two tabs on demand. Each page's root view is itself the key object, which
     * isViewFromObject compares by identity.
     */
    class HymnPagerAdapter extends PagerAdapter
    {
    
        @Override
        public CharSequence getPageTitle(int position) {
            switch(position)
            {
                case 0:
					return getString(R.string.hinos_numeros);
                case 1:
                    return getString(R.string.hinos_titulos);
                default:
                    return super.getPageTitle(position);
            }
			
        }

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg1 == arg0;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page whenever the adapter
			// reports a data change.
			return POSITION_NONE;
		} 

        @Override
        public int getCount() {
            return 2;
        }

		@Override
        public Object instantiateItem(ViewGroup container, int position) {
			// Both tabs share one layout holding a RecyclerView with id myList, and the view is
			// attached to the container before it is filled.
			View rootView = (getActivity().getLayoutInflater()).inflate(R.layout.livrolistanofab, container, false);	
			container.addView(rootView);

			if (position == 1) {

                if (rootView != null) {

                    try {
                        RecyclerView rv;
                        rv = (RecyclerView) rootView.findViewById(R.id.myList);

                        rv.setHasFixedSize(true);

                        rv.setItemAnimator(new DefaultItemAnimator());
                        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                        llm.setOrientation(LinearLayoutManager.VERTICAL);
                        rv.setLayoutManager(llm);

                        hymnItems = new ArrayList<>();

                        // One row per title, labelled with its hymn number r + 1 in the primary
                        // dark theme color.
                        for (int r = 0; r < titles.length; r++) {

                            int actionColor = ResourceHelper.getThemeColor(getActivity(), R.attr.colorPrimaryDark);

                            ListItem itemTitle = new ListItem();

                            itemTitle.title = titles[r];
                            // The byte cast wraps above 127: r = 107 gives 127, r = 108 gives
                            // -128.
                            itemTitle.id = (byte) (r + 20);
                            itemTitle.label = new BookColorLabel(String.valueOf(r + 1), actionColor);

                            hymnItems.add(itemTitle);

                        }

                        listAdapter = new BookListAdapter(hymnItems, new BookListAdapter.BookClickListener() {
                            @Override
                            public void onBookClick(View v, int position) {

                                // Positions are zero-based while hymns are numbered from 1, so the
                                // third row stores hinoid 3. Committing first lets
                                // HymnViewFragment read the value.
                                prefsEditor.putInt("hinoid", position + 1);

                                prefsEditor.commit();
                                backupManager.dataChanged();

                                // The transaction returned by hidingShownHymns receives the add
                                // over this fragment's container and a back-stack entry, so back
                                // returns to the tabs.
                                HymnViewFragment.hidingShownHymns(getActivity().getSupportFragmentManager())
                                        .add(HymnFragment.this.container.getId(), new HymnViewFragment())
                                        .addToBackStack((String) null).commit();

                            }
                        });

                        rv.setAdapter(listAdapter);

                    } catch (Exception e) { Log.e(tag, "Unable to build hymn title list", e); }
                }

            }

			// The number grid uses the column count and card width worked out in onCreateView.
			if (position == 0) {

                if(rootView != null) {

                    Log.v("Toquei", "Carreguei Capitulos: 1");

                    RecyclerView rv;
                    rv = (RecyclerView) rootView.findViewById(R.id.myList);

                    rv.setHasFixedSize(true);
                    rv.setItemAnimator(new DefaultItemAnimator());
                    rv.setLayoutManager(new GridLayoutManager(getActivity(), columns));

                    // Receives the copied card width and mode. Clicking a cell stores position + 1
                    // as hinoid, the same numbering the title list uses.
                    gridAdapter = new ChapterAdapter(
                            cardWidthCopy, mode,
                            false, getContext(), "", new
                            ChapterAdapter.ItemClickListener() {

                        @Override
                        public void onItemClick(View v, int position) {

                            prefsEditor.putInt("hinoid", position + 1);
                            prefsEditor.commit();

                            HymnViewFragment.hidingShownHymns(getActivity().getSupportFragmentManager())
                                    .add(HymnFragment.this.container.getId(), new HymnViewFragment())
                                    .addToBackStack((String) null).commit();

                        }

                    });

                    rv.setAdapter(gridAdapter);

                }

			}

            return rootView;

        }

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// Removes the page view that instantiateItem returned and added.
			container.removeView((View) object);
		}
    }
}
