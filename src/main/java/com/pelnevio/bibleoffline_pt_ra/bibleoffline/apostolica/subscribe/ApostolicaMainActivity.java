/*
 * Shows the section's main menu as a grid of cards, each built from one position of three parallel
 * resource arrays and displayed through MainMenuAdapter. onCreate applies the saved theme,
 * inflates the layout and runs SubApostolicaActivity.installContent. It then sets up the action
 * bar with an up arrow, sizes the grid by orientation and loads the items. The up arrow is routed
 * to onBackPressed.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.adapters.MainMenuAdapter;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.adapters.SpacingItemDecoration;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.TitledImageItem;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.ArrayList;
import java.util.List;

public class ApostolicaMainActivity extends AppCompatActivity {

    private List<TitledImageItem> items;
    private MainMenuAdapter adapter;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private BackupManager backupManager;
    /**
     * Display mode from modo: 0 keeps the default theme, and 1 or more picks a theme through
     * ResourceHelper.
     */
    Integer mode;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Treats the action bar up arrow the same as the back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(this);
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);
        editor = preferences.edit();
        mode = preferences.getInt("modo",0);
        // setTheme has to run before setContentView, or the inflated views would keep the previous
        // theme.
        if (mode >=1) { setTheme(ResourceHelper.getThemeId(mode,true));}

        setContentView(R.layout.activity_apostolica_main);
        // A subscription restored from the settings arrives here without the section content
        SubApostolicaActivity.installContent(this);
        setTitle(getString(R.string.apo_biblia_menu));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        RecyclerView rv = (RecyclerView) findViewById(R.id.cardList);
        rv.setHasFixedSize(true);

        // Two columns in portrait, four in landscape.
        GridLayoutManager llm = new GridLayoutManager(this, 2);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            llm = new GridLayoutManager(this, 4);
        }
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(llm);

        // Spacing between cards comes from the item_rec_margin dimension.
        rv.addItemDecoration(new SpacingItemDecoration(getApplicationContext(), R.dimen.item_rec_margin));

        // The item count is the length of the background array; the icon and title arrays are read
        // at the same positions, so each needs at least as many entries.
        int size = getResources().getStringArray(R.array.apo_image_fundo_main).length;
        adapter = new MainMenuAdapter(loadItems(size), this);
        rv.setAdapter(adapter);
    }

    private List<TitledImageItem> loadItems(int size) {
        items = new ArrayList<>();

        Resources res = getResources();
        TypedArray images = res.obtainTypedArray(R.array.apo_image_icon_main);
        TypedArray imagesFUNDO = res.obtainTypedArray(R.array.apo_image_fundo_main);
        TypedArray titles = res.obtainTypedArray(R.array.apo_string_titulo_main);

        for (int position = 0; position < size; position++) {
            TitledImageItem item = new TitledImageItem();
            // Icons are vector drawables created against this activity's theme.
            item.image_icon = VectorDrawableCompat.create(getResources(), images.getResourceId(position, 0), getTheme());
            item.image_fundo = imagesFUNDO.getDrawable(position);
            item.string_titulo = titles.getString(position);

            items.add(item);
        }

        // Recycled once all items are built, since no drawable or title is read from them
        // afterwards.
        images.recycle();
        imagesFUNDO.recycle();
        titles.recycle();

        return items;
    }
}
