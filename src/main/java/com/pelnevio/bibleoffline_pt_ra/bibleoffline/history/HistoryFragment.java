/*
 * Shows the reader's saved passage history as a list and lets a row reopen that passage. The
 * history is a JSON array of strings kept under "history" in the "Options" preferences.
 * loadHistory splits each entry on '@' into parallel books, chapters, verses and labels arrays
 * that share an index, and onActivityCreated binds labels to the list. A click writes the chosen
 * book, chapter and verse back to preferences before opening HomeFragment. The erase menu item
 * overwrites the array while a Snackbar offers to restore it.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.history;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ListFragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeFragment;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;

public class HistoryFragment extends ListFragment {

    Context context;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private BackupManager backupManager;
    Boolean adsRemoved;

	/**
	 * verses, chapters, books and labels are parallel arrays: index i of each describes the same
	 * history entry, and all are filled together by loadHistory.
	 */
	Integer[] verses;
	Integer[] chapters;

	/**
	 * historyJson holds the raw array last read by loadHistory; backupHistory keeps the copy taken
	 * before erasing, so the Snackbar undo can write it back.
	 */
	String historyJson;
	String backupHistory;

	String[] books;
	String[] entries;
	String[] bookNames;
	String versionName;

	String[] labels;

	ArrayAdapter<String> adapter;

	ListView listView;

    private ViewGroup container;

	/**
	 * Number of entries in the last parsed history array, which sizes every parallel array.
	 */
	int count;

    /**
     * Builds a separate instance carrying the text under the HISTORY_FRAGMENT argument key. It is
     * an instance method, so a caller needs an existing fragment to reach it.
     */
    public HistoryFragment newInstance(String text) {

        HistoryFragment f = new HistoryFragment();
        Bundle b = new Bundle();
        b.putString("HISTORY_FRAGMENT", text);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Retaining the instance keeps the parsed arrays and adapter across activity recreation
        // instead of rebuilding the fragment.
        this.setRetainInstance(true);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    backupManager = new BackupManager(getActivity());

		prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
        context = getActivity();

        this.container = container;

        // Appends this class name to a counted list in preferences: with tfragment_size at 3, it
        // writes tfragment_3 = HistoryFragment and raises the size to 4.
        int tab = prefs.getInt("tfragment_size", 0);

        prefsEditor.putString("tfragment_" + tab, this.getClass().getSimpleName().toString());
        prefsEditor.putInt("tfragment_size", tab + 1);

        prefsEditor.commit();

        adsRemoved = prefs.getBoolean("compra_noads", false);

        // Retrieve or initialize the reading history data
		historyJson = prefs.getString("history", "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\","
				+ "\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\","
				+ "\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\","
				+ "\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\","
				+ "\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]");

		// The selected version picks the book-name array that each history label indexes into.
		versionName = prefs.getString("versaob", getString(R.string.versaob));

		// Get the book names for the selected version
		bookNames = ResourceHelper.getBookNames(versionName, context);

		// Gets the UI label from strings.xml
		this.getActivity().setTitle(getString(R.string.history));

		// Must run after bookNames is set, since every label looks up a book name.
		loadHistory();

		// ListFragment's default view supplies the ListView that onActivityCreated binds.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

    private void loadHistory(){

	    try {

			historyJson= prefs.getString("history","[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\","
					+ "\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\","
					+ "\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\","
					+ "\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\","
					+ "\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\","
					+ "\"01O@1@1@1434724751\"]");

			JSONArray myJSONArray = new JSONArray(historyJson);

			// join emits each string element in its quoted JSON form, and splitting on commas
			// gives one element per slot; the quotes are stripped below before parsing.
			entries = myJSONArray.join(",").split(",");

			count = entries.length;
			labels = new String[count];
			books = new String[count]; // the book codes
			chapters = new Integer[count];
			verses = new Integer[count];

			for (int i = 0; i < count; i++) {

				Log.v("History: C", entries[i]);

				// Each entry splits on '@' into book code, chapter, verse and a timestamp in
				// seconds.
				String[] items = entries[i].replace("\"", "").split("@");

				// Only entries with at most four fields become labels; five fields, as written by
				// erase, give an empty row. A non-numeric field throws, and the catch below ends
				// the loop, leaving later slots null.
				if (items.length < 5) {
					books[i] = items[0];
					Log.v("History: C", books[i]);
					chapters[i] = Integer.valueOf(items[1]);
					Log.v("History: C", chapters[i].toString());
					verses[i] = Integer.valueOf(items[2]);
					Log.v("History: C", verses[i].toString());

					// The label reads "date - book chapter.verse", so an entry for chapter 3 verse
					// 16 ends with "3.16".
					labels[i] = formatDate(Long.parseLong(items[3])) + " - " + bookNames[ResourceHelper.getBookIndex(books[i])] + " " + chapters[i] + "." + verses[i];

				} else {
					labels[i] = "";
				}

				Log.v("History: C", labels[i]);
			}
		} catch (Exception e) {

			Log.v("History: C", e.toString());
		}
	}


	/**
	 * Takes seconds and multiplies them by 1000 for the millisecond Calendar. It formats the
	 * result as day-month-year with dashes in the device's default time zone.
	 */
	private String formatDate(long timestamp) {
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		cal.setTimeInMillis(timestamp*1000);
		return DateFormat.format("dd-MM-yyyy", cal).toString();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);

		// Built here rather than in onCreateView because getListView needs the view that
		// onCreateView returned.
		adapter = new ArrayAdapter<>(getActivity(), R.layout.list_history, labels);

		setListAdapter(adapter);
		listView = getListView();
		listView.setTextFilterEnabled(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		try {
			// k is found from labels and the clicked row's item, and is then used as the index
			// into the parallel arrays.
			int k = ResourceHelper.indexOfShown(labels, arg0.getItemAtPosition(position));
			// The clicked row indexes the parallel arrays. For a blank row, chapters[k] is
			// null and unboxing it throws, so the empty catch skips navigation.
			prefsEditor.putString("livro", books[k]);
			prefsEditor.putInt("cap", chapters[k]);
			prefsEditor.putInt("ver", verses[k]);

			// Committing before the transaction lets HomeFragment read the new livro, cap and ver
			// values. dataChanged asks Android's backup service to back up the changed
			// preferences.
			prefsEditor.commit();
			backupManager.dataChanged();

			// add, not replace, stacks HomeFragment over this fragment in the same container, and
			// back returns here.
			getActivity().getSupportFragmentManager().beginTransaction()
					.add(container.getId(), new HomeFragment())
					.addToBackStack((String) null).commit();

		} catch (Exception e) {}
	}
});

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.history, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

	    if (item.getItemId() == R.id.erasehistory) {

		    // Must be taken before loadHistory below replaces historyJson with the erased array,
		    // or undo would restore the erased list.
		    backupHistory = historyJson;

			// Every replacement entry has a fifth field, so loadHistory turns all twenty into
			// empty labels.
			prefsEditor.putString("history", "[\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\","
					+ "\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\","
					+ "\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\","
					+ "\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\","
					+ "\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\"]");

			prefsEditor.commit();

			Snackbar.make(getView(), getString(R.string.erasehistorysnack), Snackbar.LENGTH_LONG)
					.setAction(getString(R.string.undo), new View.OnClickListener() {
				@Override
					public void onClick(View v) {

						try {

							// Restores the saved string and rebuilds the list the same way erase
							// does.
							prefsEditor.putString("history", backupHistory);
							prefsEditor.commit();

							loadHistory();
							adapter = new ArrayAdapter<>(getActivity(),R.layout.list_history, labels);
							setListAdapter(adapter);
							adapter.notifyDataSetChanged();

						} catch (Exception e) { }

				}
			}).show();

            // loadHistory assigns a fresh labels array, so a new adapter is bound over it to show
            // the change.
            loadHistory();
            adapter = new ArrayAdapter<>(getActivity(), R.layout.list_history, labels);
            setListAdapter(adapter);
            adapter.notifyDataSetChanged();

            return true;
        }
        return super.onOptionsItemSelected(item);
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

        // Always call the superclass method first

        super.onPause();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }
}
