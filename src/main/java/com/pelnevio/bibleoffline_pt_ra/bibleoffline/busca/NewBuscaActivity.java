package com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca;

import android.app.SearchManager;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

/**
 * Bible search form, started with no extras from the drawer's search_menu, HomeFragment and
 * MainSplitFragment. It stores the query and its options in the "Options" preferences, where
 * BuscaResultActivity reads them: textpesq (the text), pconf (0 whole Bible, 1 Old Testament,
 * 2 New Testament, 3 one book), plivro (that book's code), switchincompletos (partial words),
 * switchinorder (A-Z order) and realpesq, which must be true for BuscaResultActivity to search.
 * Each query is saved as a recent suggestion through MySuggestionProvider, and the text field
 * offers the saved queries that contain what has been typed.
 */
public class NewBuscaActivity extends AppCompatActivity {

    /** Must match the authority and mode MySuggestionProvider sets up. */
    static final String SUGGESTION_AUTHORITY = "com.pelnevio.bibleoffline_pt_ra.paid.bibleoffline.busca.MySuggestionProvider";
    static final int SUGGESTION_MODE = 1;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;

    AutoCompleteTextView searchText;
    RadioGroup scopeGroup;
    Spinner bookSpinner;
    Switch partialSwitch;
    Switch orderSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        int mode = prefs.getInt("modo", 0);
        String version = prefs.getString("versaob", getString(R.string.versaob));
        // The theme must be set before setContentView. Mode 0 keeps the declared theme.
        if (mode >= 1) {
            setTheme(ResourceHelper.getThemeId(mode, false));
        }
        setContentView(R.layout.activity_new_busca);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.busca_titulo));

        searchText = (AutoCompleteTextView) findViewById(R.id.busca_texto);
        scopeGroup = (RadioGroup) findViewById(R.id.busca_grupo);
        bookSpinner = (Spinner) findViewById(R.id.busca_spinner_livro);
        partialSwitch = (Switch) findViewById(R.id.busca_switch_incompletos);
        orderSwitch = (Switch) findViewById(R.id.busca_switch_ordem);

        // Book names of the current version; a spinner position is the book's 0-based index.
        ArrayAdapter<String> bookAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, ResourceHelper.getBookNames(version, this));
        bookAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bookSpinner.setAdapter(bookAdapter);

        // The form opens with the options of the previous search.
        int pconf = prefs.getInt("pconf", 0);
        int[] scopeIds = {R.id.busca_todos, R.id.busca_at, R.id.busca_nt, R.id.busca_livro};
        ((RadioButton) findViewById(scopeIds[pconf >= 0 && pconf < scopeIds.length ? pconf : 0])).setChecked(true);
        bookSpinner.setSelection(ResourceHelper.getBookIndex(prefs.getString("plivro", "01O")));
        bookSpinner.setEnabled(pconf == 3);
        partialSwitch.setChecked(prefs.getBoolean("switchincompletos", false));
        orderSwitch.setChecked(prefs.getBoolean("switchinorder", false));

        scopeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                bookSpinner.setEnabled(checkedId == R.id.busca_livro);
            }
        });

        setupSuggestions();

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                    return true;
                }
                return false;
            }
        });
        Button searchButton = (Button) findViewById(R.id.busca_botao);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSearch();
            }
        });
    }

    /**
     * Feeds the text field from MySuggestionProvider: each filter run asks the provider for the
     * saved queries containing the typed text, and a picked row puts its query in the field.
     */
    private void setupSuggestions() {
        final Uri suggestionsUri = Uri.parse("content://" + SUGGESTION_AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        SimpleCursorAdapter suggestionAdapter = new SimpleCursorAdapter(this,
                android.R.layout.simple_dropdown_item_1line, null,
                new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1}, new int[]{android.R.id.text1}, 0);
        suggestionAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                String typed = constraint == null ? "" : constraint.toString();
                return getContentResolver().query(suggestionsUri, null, null, new String[]{typed}, null);
            }
        });
        suggestionAdapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
            @Override
            public CharSequence convertToString(Cursor cursor) {
                return cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
            }
        });
        searchText.setAdapter(suggestionAdapter);
        searchText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startSearch();
            }
        });
    }

    /** Stores the query and options, saves the query as a suggestion and opens the results. */
    void startSearch() {
        String query = searchText.getText().toString().trim();
        if (query.length() == 0) {
            searchText.setError(getString(R.string.busca_vazia));
            return;
        }
        int checkedId = scopeGroup.getCheckedRadioButtonId();
        int pconf = 0;
        if (checkedId == R.id.busca_at) pconf = 1;
        if (checkedId == R.id.busca_nt) pconf = 2;
        if (checkedId == R.id.busca_livro) pconf = 3;

        prefsEditor.putString("textpesq", query);
        prefsEditor.putInt("pconf", pconf);
        prefsEditor.putString("plivro", ResourceHelper.getBookCode(bookSpinner.getSelectedItemPosition()));
        prefsEditor.putBoolean("switchincompletos", partialSwitch.isChecked());
        prefsEditor.putBoolean("switchinorder", orderSwitch.isChecked());
        prefsEditor.putBoolean("realpesq", true);
        // commit() writes synchronously, so BuscaResultActivity reads the new values.
        prefsEditor.commit();
        backupManager.dataChanged();

        new SearchRecentSuggestions(this, SUGGESTION_AUTHORITY, SUGGESTION_MODE).saveRecentQuery(query, null);

        startActivity(new Intent(this, BuscaResultActivity.class));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
