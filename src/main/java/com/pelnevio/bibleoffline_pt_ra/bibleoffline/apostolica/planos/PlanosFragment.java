/*
 * Shows the reading plans as a card list built from parallel resource arrays, with two tabs: all
 * plans, and only those flagged subscribed because some stored preference key contains the plan's
 * code. onCreateView reads the Options preferences and inflates a layout with or without an ad
 * banner. It then fills the shared planos list through loadPlanos and hands that list to the
 * adapter. The tab buttons, the search view and its collapse handler all re-filter that same list
 * and push the result with updateList. The chosen tab is saved under aba_planos and restored on
 * the next view creation by replaying a click, and each tab change notifies the backup manager.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelnevio.bibleoffline_pt_ra.android.resources.PlanData;
import com.pelnevio.bibleoffline_pt_ra.android.resources.PlanoAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.YourApplication;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlanosFragment extends android.support.v4.app.Fragment implements SearchView.OnQueryTextListener{

    /**
     * Full list built by loadPlanos; every filter reads it without changing it, so it has to be
     * set before any click, search or collapse handler runs.
     */
    private List<PlanData> planos;
    private PlanoAdapter adapter;
    private Context context;
    private BackupManager backupManager;
    /**
     * Read from compra_noads; when true, the layout without a banner is used and adView stays
     * null.
     */
    Boolean noAds;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private ViewGroup container;
    /**
     * Saved tab: 0 shows all plans, 1 shows only subscribed ones.
     */
    int tab;
    /**
     * Display mode read from modo; ResourceHelper.isDarkMode uses it to decide whether menu icons
     * are tinted white.
     */
    int mode;
    /**
     * Assigned only when ads are shown, which is why each lifecycle method checks it for null
     * before use.
     */
    private AdView adView;
    private Callback listener;

    public interface Callback{}


    /**
     * Builds a separate fragment carrying the given text under the REFLEXOES_FRAGMENT argument
     * key; the instance it is called on is not used.
     */
    public PlanosFragment newInstance(String param) {
        PlanosFragment fragment = new PlanosFragment();
        Bundle args = new Bundle();
        args.putString("REFLEXOES_FRAGMENT",param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called for the fragment, so the search item
        // would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        context = getActivity();
        backupManager = new BackupManager(getActivity());
        // The same Options file is opened by the activity below, so keys such as modo mean the
        // same in both.
        preferences = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE );
        editor = preferences.edit();
        noAds = preferences.getBoolean("compra_noads",false);
        tab = preferences.getInt("aba_planos",0);
        mode = preferences.getInt("modo",0);

        final View v;
        if (noAds)  {
            v = getActivity().getLayoutInflater().inflate(R.layout.fragment_reflexoes_noads, container, false);
        } else {
            v = getActivity().getLayoutInflater().inflate(R.layout.fragment_reflexoes, container, false);
        }
        RecyclerView rv = (RecyclerView) v.findViewById(R.id.cardList);
        rv.setHasFixedSize(true);

        // Two columns in landscape, one in portrait
       GridLayoutManager llm = new GridLayoutManager(getActivity(), 1);
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            llm = new GridLayoutManager(getActivity(), 2);
        }
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(llm);

        // The plan count is the length of the background array, and loadPlanos reads every other
        // plan array at the same positions, so each of them needs at least this many entries.
        int planCount = getResources().getStringArray(R.array.apo_image_fundo).length;
        Log.v("Plano",""+planCount);

        this.container = container;

        // Records this fragment in the navigation history kept in the preferences
        final int size = preferences.getInt("tfragment_size",0);
        // Example: with tfragment_size at 3, this writes tfragment_3 as PlanosFragment and raises
        // the size to 4; commit writes synchronously.
        editor.putString("tfragment_"+size,getClass().getSimpleName().toString());
        editor.putInt("tfragment_size",size+1);
        editor.commit();

        getActivity().setTitle(getString(R.string.apo_planos_menu));

        // loadPlanos also assigns planos, which the tab listeners, search and collapse handler all
        // read.
        adapter = new PlanoAdapter(loadPlanos(planCount), getActivity());
        rv.setAdapter(adapter);

        if (noAds==false) {
            adView =(AdView) v.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        Button buttonTop =(Button) v.findViewById(R.id.buttonMy);
        myColorView = v.findViewById(R.id.colorMy);
        buttonTop.setOnClickListener(onMyClickListener);

        Button buttonLeft =(Button) v.findViewById(R.id.buttonAll);
        allColorView = v.findViewById(R.id.colorAll);
        buttonLeft.setOnClickListener(onAllClickListener);
        // The All tab starts highlighted with the theme accent color, and 0 gives the other
        // indicator a transparent background.
        allColorView.setBackgroundColor(ResourceHelper.getThemeColor(context, com.facebook.R.attr.colorAccent));
        myColorView.setBackgroundColor(0);

        // Replays the My tab click so its filter, highlight and saved value apply; it must come
        // after the adapter and both indicator views are set, because the listener uses them.
        if (tab == 1) {buttonTop.performClick();}


        return v;
    }

    View myColorView;
    View allColorView;


    private View.OnClickListener onMyClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view){
            Log.v("Plano","easter");
            // Shows only subscribed plans, stores tab 1 and tells the backup manager that the
            // preferences changed.
            List<PlanData> reflexoesSelected = filterSelected(planos);
            adapter.updateList(reflexoesSelected);
            allColorView.setBackgroundColor(0);
            myColorView.setBackgroundColor(ResourceHelper.getThemeColor(context, com.facebook.R.attr.colorAccent));
            editor.putInt("aba_planos", 1);
            editor.commit();
            backupManager.dataChanged();
        }
    };

    private View.OnClickListener onAllClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view){
            Log.v("Plano","easter");
            // An empty query is contained in every string, so this yields a fresh copy holding all
            // plans.
            List<PlanData> reflexoes = filterPlanos(planos, "");
            adapter.updateList(reflexoes);
            allColorView.setBackgroundColor(ResourceHelper.getThemeColor(context, com.facebook.R.attr.colorAccent));
            myColorView.setBackgroundColor(0);
            editor.putInt("aba_planos", 0);
            editor.commit();
            backupManager.dataChanged();
        }
    };

    private List<PlanData> loadPlanos(int qtd) {
        // Replaces the shared list; the six typed arrays are read at the same index, so their
        // entries must line up position by position.
        planos = new ArrayList<>();

        Resources res = getResources();
        TypedArray images = res.obtainTypedArray(R.array.apo_image_icon);
        TypedArray imagesFUNDO = res.obtainTypedArray(R.array.apo_image_fundo);
        TypedArray imagesDEGRADE = res.obtainTypedArray(R.array.apo_image_degrade);
        TypedArray titles = res.obtainTypedArray(R.array.apo_string_titulo);
        TypedArray descriptions = res.obtainTypedArray(R.array.apo_string_descricao);
        TypedArray cods = res.obtainTypedArray(R.array.apo_string_cod);

        for (int position = 0; position < qtd; position++) {
            PlanData item = new PlanData();
            // The icon is created as a vector drawable against the activity theme, so theme
            // attributes inside it resolve.
            item.icon = VectorDrawableCompat.create(getActivity().getResources(), images.getResourceId(position, 0), getActivity().getTheme());
            item.background = imagesFUNDO.getDrawable(position);
            // Falls back to tempimage02 when the entry is not a resource reference.
            item.resourceId = imagesFUNDO.getResourceId(position, R.drawable.tempimage02);
            item.gradient = imagesDEGRADE.getDrawable(position);
            item.title = titles.getString(position);
            item.description = descriptions.getString(position);
            item.code = cods.getString(position);
            item.subscribed = false;

            // A plan counts as the user's own when any preference key contains its code
            Map<String,?> keys = preferences.getAll();

            for(String key : keys.keySet()) {
                // A plain substring test: a code such as ab also matches a key containing abc, and
                // several matching keys give the same result as one.
                if (key.contains( cods.getString(position))) {
                    item.subscribed = true;
                }
            }

            planos.add(item);
        }

        // TypedArrays are pooled and must be recycled; nothing reads them after this point.
        images.recycle();
        imagesFUNDO.recycle();
        imagesDEGRADE.recycle();
        titles.recycle();
        descriptions.recycle();
        cods.recycle();

        return planos;
    }

    @Override public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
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

    @Override public void onCreateOptionsMenu (final Menu menu, final MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_reflexao, menu);

        if (ResourceHelper.isDarkMode(mode)){
                for(int i = 0; i < menu.size(); i++){
                    Drawable drawable = menu.getItem(i).getIcon();
                    if(drawable != null) {
                        // mutate gives this icon its own state, so the white filter does not
                        // spread to other uses of the same drawable resource.
                        drawable.mutate();
                        drawable.setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(),R.color.white), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }

        final MenuItem item = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        // The fragment itself receives every query text change.
        if (searchView != null) searchView.setOnQueryTextListener(this);

        // Collapsing puts back the list of the tab that is showing. Both callbacks return true.
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(final MenuItem item) {
                // Reads the saved tab instead of a field, because the click listeners keep only
                // the preference up to date.
                adapter.updateList(preferences.getInt("aba_planos", 0) == 1 ? filterSelected(planos) : planos);
                return true;
            }
            @Override public  boolean onMenuItemActionExpand(final MenuItem item) { return true; }
        });
    }

    /**
     * Returning false leaves submit handling to the SearchView; filtering already happens on each
     * text change.
     */
    @Override public boolean onQueryTextSubmit(final String s) { return false; }

    @Override
    public boolean onQueryTextChange(final String query) {
        // Searches the full list whatever tab is showing, so subscribed-only filtering is dropped
        // while typing.
        List<PlanData> filteredModelList = filterPlanos(planos, query);
        adapter.updateList(filteredModelList);
        return true;
    }

    private List<PlanData> filterPlanos(List<PlanData> models, String query) {
        // Both sides are lowercased with the default locale, making the match case-insensitive; a
        // plan is kept if its title or description contains the query.
        final String lowerCaseQuery = query.toLowerCase();
        final List<PlanData> filteredModelList = new ArrayList<>();
        for(final PlanData pane: models) {
            final String text = pane.getTitle().toLowerCase();
            final String text2 = pane.getDescription().toLowerCase();
            if(text.contains(lowerCaseQuery) || text2.contains(lowerCaseQuery)) {
                filteredModelList.add(pane);
            }
        }
        return filteredModelList;
    }

    private List<PlanData> filterSelected(List<PlanData> models) {
        // Keeps plans in their original order when loadPlanos set their subscribed flag; the flag
        // is not recomputed, so it reflects the preferences at view creation.
        final List<PlanData> filteredModelList = new ArrayList<>();
        for(final PlanData pane: models) {
            if(pane.isSubscribed()){
                filteredModelList.add(pane);
            }
        }
        return filteredModelList;
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker mTracker;
        YourApplication application = (YourApplication) getActivity().getApplication();
        mTracker = application.getTracker(YourApplication.TrackerName.APP_TRACKER);

        // Reports one screen view for this path to the app tracker each time the fragment starts.
        mTracker.setScreenName("/Apostolica/Planos/");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }



}
