/*
 * Searches the hymnal table named by the stored "hino" preference for rows whose text matches the
 * stored query, and lists the matching titles; tapping one stores its id and opens a hymn view.
 * onCreateView logs this fragment in the "tfragment_" preference entries and starts SearchTask.
 * The task's background step opens the database, runs the query and copies titles and ids into
 * parallel arrays, then closes the cursor. onPostExecute binds the titles to the list and installs
 * the click handler, so the handler only ever reads arrays that are already filled.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.hymnal;

import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.android.data.db.BibleDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.io.IOException;

/**
 * Lists hymns in the stored hymnal ("hino") whose text matches the stored search text
 * ("textpesq_hino"). Tapping a row stores its id as "hinoid" and opens HymnViewFragment.
 */
public class HymnResultsFragment extends ListFragment {

    /**
     * Parallel arrays indexed alike: resultTitles feeds the adapter, hymnIds gives the id stored
     * on click, and hymnKeys holds hymnCode in every slot.
     */
    String[] resultTitles;
    String[] hymnKeys;
    Integer[] hymnIds;

    /**
     * Number of rows shown; it is at least 1, because an empty result still produces one
     * placeholder row.
     */
    Integer resultCount;

    String hymnCode;

    /**
     * Held as a field, but opened and closed within a single runSearch call.
     */
    Cursor resultCursor;

    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private BackupManager backupManager;
    private ViewGroup container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(getActivity());
        //2. access the SharedPreferences object for our app's config
        // Restore preferences
        preferences = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        this.container = container;

        // Appends this class's simple name to a numbered log in preferences. With tfragment_size
        // at 3, it writes tfragment_3 and stores 4; commit writes synchronously before the search
        // starts.
        int mfragment_num = preferences.getInt("tfragment_size", 0);
        preferencesEditor.putString("tfragment_"+mfragment_num, this.getClass().getSimpleName().toString());
        mfragment_num = mfragment_num + 1;
        preferencesEditor.putInt("tfragment_size", mfragment_num);
        preferencesEditor.commit();

        this.getActivity().setTitle(getString(R.string.hinarios_menu));

        // The returned view is the ListFragment's default list, which stays empty until
        // onPostExecute sets the adapter.
        new SearchTask().execute();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Runs the query off the UI thread and fills the arrays; showResults then binds them on the UI
     * thread and dismisses the dialog.
     */
    class SearchTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.search_dialog));
            progressDialog.setIndeterminate(false);
            // Cancelable, so the user can close it; showResults still calls dismiss when the task
            // ends.
            progressDialog.setCancelable(true);
            progressDialog.show();

        }

        protected String runSearch(Void... urls){

            int k;

            // Kept local to the background thread, so onStop and onDestroy cannot close it
            // while the query runs.
            BibleDatabaseHelper dbHelper = new BibleDatabaseHelper(getActivity());
            try {
                // A failure here is rethrown as an Error, so the query never runs and no result
                // arrays are filled.
                dbHelper.ensureDatabase();
            } catch (IOException ioe) {
                throw new Error("Unable to create database");
            }
            try {
                dbHelper.openDatabase();
            } catch(SQLException sqle) {
                throw sqle;
            }

            // An empty stored text gives the pattern "%%", which matches every row with non-null
            // text.
            String texto = preferences.getString("textpesq_hino", "");
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // Commas, plus signs and spaces become SQL wildcards. "amor, deus" becomes
            // "amor%%deus", and the bound pattern is "%amor%%deus%", so the first term also matches
            // at the start of the text. The stored hymnal code
            // is used as the table name, and "order by id" rides inside the selection because the
            // orderBy argument is null.
            String procura = texto.replace(",","%").replace("+","%").replace(" ","%");

            //procurar no banco de dados...

            hymnCode = preferences.getString("hino", "cc");

            // search text is bound as an argument, not concatenated into the SQL
            resultCursor = db.query(
                    hymnCode,
                    new String[]{"id", "titulo", "texto"},
                    "texto like ? order by id",
                    new String[]{"%" + procura + "%"}, null, null, null);


            // With no match, one row is still shown: the resultado_hino string paired with the
            // currently stored hinoid (default 1), so tapping it reopens that hymn.
            if (resultCursor.getCount()==0) {
                resultCount = 1;
                resultTitles = new String[resultCount];
                hymnKeys = new String[resultCount];
                hymnIds = new Integer[resultCount];
                for (k = 0; k < resultCount; k++) {
                    resultCursor.moveToPosition(k);
                    resultTitles[k] = (getResources().getString(R.string.resultado_hino));
                    hymnKeys[k] = hymnCode;
                    hymnIds[k] = preferences.getInt("hinoid",1);
                }
            }else{
                // Column 0 is id and column 1 is titulo, following the projection order. The id is
                // read as a string and parsed, so a non-numeric id throws NumberFormatException.
                resultCount = resultCursor.getCount();
                resultTitles = new String[resultCursor.getCount()];
                hymnKeys = new String[resultCursor.getCount()];
                hymnIds = new Integer[resultCursor.getCount()];
                for (k=0; k < resultCount; k++){
                    resultCursor.moveToPosition(k);
                    resultTitles[k] = resultCursor.getString(1);
                    hymnKeys[k] = hymnCode;
                    hymnIds[k] = Integer.valueOf(resultCursor.getString(0));
                }
            }

            // Safe to close before onPostExecute, because the arrays already hold the copied
            // strings and ids.
            resultCursor.close();
            dbHelper.close();

            return "Done!";
        }


        protected String doInBackground(Void... urls){

            return runSearch(urls);

        }

        protected void onPostExecute(String result) {
            showResults(result);
        }

        protected void showResults(String result) {
            super.onPostExecute(result);

            try {
                setListAdapter(new ArrayAdapter<String>(getActivity(),
                        R.layout.list_pesquisa, resultTitles));

                ListView lvw = getListView();

                // With text filtering on, a list position need not match the array index. The
                // click handler therefore maps the shown item back through
                // ResourceHelper.indexOfShown instead of using position directly.
                lvw.setTextFilterEnabled(true);

                lvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // Both values must be committed before the new HymnViewFragment is
                        // created, since it reads them in its onCreateView.
                        preferencesEditor.putString("hino", hymnCode);
                        int k = ResourceHelper.indexOfShown(resultTitles, parent.getItemAtPosition(position));
                        preferencesEditor.putInt("hinoid", hymnIds[k]);
                        preferencesEditor.commit();

                        backupManager.dataChanged();

                        // Create new fragment and transaction
                        android.support.v4.app.FragmentTransaction transaction = HymnViewFragment.hidingShownHymns(getActivity().getSupportFragmentManager());

                        // The transaction from hidingShownHymns first hides any visible
                        // HymnViewFragment, so only the newly added hymn view is visible.
                        transaction.add(container.getId(), new HymnViewFragment());
                        transaction.addToBackStack(null);

                        // Commit the transaction
                        transaction.commit();

                    }
                });

            } catch (Exception e) {

            }
            // Reached even when adapter setup throws, because the catch above is empty.
            progressDialog.dismiss();
        }
    }
}
