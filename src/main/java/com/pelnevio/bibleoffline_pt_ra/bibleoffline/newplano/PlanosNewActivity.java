/*
 * Shows the reading-plan screen: an activity with a toolbar, an optional banner ad and two tabs in
 * a custom view pager, each tab a PlanosSectionFragment. The first tab fills its featured,
 * by-category and all-plans card lists once, when its view is created. It reads them from parallel
 * resource arrays that share one index per plan. The second tab rebuilds the list of started
 * plans, with their progress, on every resume from the "Options" shared preferences. Picking a
 * category scrolls the first tab to the category section and swaps that list's adapter.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.resources.CustomViewPager;
import com.pelnevio.bibleoffline_pt_ra.android.resources.MyNestedScrollView;
import com.pelnevio.bibleoffline_pt_ra.android.resources.DividerItemDecoration;
import com.pelnevio.bibleoffline_pt_ra.android.resources.PlanData;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.PlanoCardAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CategoryAdapter;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlanosNewActivity extends AppCompatActivity {

    /**
     * Stays null when ads are removed, so each lifecycle method below checks it before use.
     */
    private com.google.android.gms.ads.AdView adView;

    private PlanosPagerAdapter pagerAdapter;
    private CustomViewPager viewPager;

    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private BackupManager backupManager;

    /**
     * Read once in onCreate from the "modo" preference; 0 keeps the theme the activity already
     * has.
     */
    Integer themeMode;
    Boolean adsRemoved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(this);
        // The same "Options" file the fragment reads to find started plans and their progress.
        preferences = getSharedPreferences("Options",MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        themeMode = preferences.getInt("modo",0);
        adsRemoved = preferences.getBoolean("compra_noads",false);
        // setTheme has to run before setContentView so the inflated views pick up the chosen
        // theme; a mode below 1 skips it.
        if(themeMode.intValue()>=1){
            setTheme(ResourceHelper.getThemeId(themeMode, false));
        }
        // The purchase flag picks the layout, and only the ad layout is searched for R.id.adView
        // further down.
        if(adsRemoved){
            setContentView(R.layout.activity_planos_new_noads);
        }else {
            setContentView(R.layout.activity_planos_new);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null; any failure here is swallowed and the screen just
        // lacks the up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception ignored){

            }

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        pagerAdapter = new PlanosPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = (CustomViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

        // The two listeners keep tabs and pages in step both ways: swiping selects the matching
        // tab, and tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        if (!adsRemoved) {
            // Look up the AdView as a resource and load a request.
            adView = (com.google.android.gms.ads.AdView) this.findViewById(R.id.adView);
            // A default request with no extra targeting options.
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {

        super.onResume();
        if(adView!=null) {
            adView.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {

        super.onPause();
        if(adView!=null) {
            adView.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {

        super.onDestroy();
        if(adView!=null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Toolbar home button pressed, behave like back
            onBackPressed();
            // Returning true marks the home item as handled so the superclass does not process it
            // again.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fragment for one tab: all plans (section 1) or the user's started plans (section 2).
     */
    public static class PlanosSectionFragment extends Fragment implements CategoryAdapter.CategoryClickListener{
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Replaced on each resume of section 2 and used only by that section.
         */
        PlanoCardAdapter myPlansAdapter;
        /**
         * Set only for section 1 (or lower); onCategorySelected and getCategoryPlans look views up
         * in it, so they work only on that tab.
         */
        View rootView;
        /**
         * Set only for section 2; onResume reads it, which relies on onCreateView having run
         * before onResume.
         */
        View myPlansView;

        /**
         * Fragments need a public no-argument constructor so the system can recreate them; the
         * section number travels in the arguments bundle instead of a constructor parameter.
         */
        public PlanosSectionFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlanosSectionFragment newInstance(int sectionNumber) {
            // Arguments are restored when the fragment is recreated, which plain fields are not;
            // every method reads the section number back from this bundle.
            PlanosSectionFragment fragment = new PlanosSectionFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onResume() {
            super.onResume();

            // The started-plans list is built here rather than in onCreateView, so plans started
            // or read elsewhere show up with current progress when the user comes back to this
            // tab.
            if (getArguments().getInt(ARG_SECTION_NUMBER) == 2) {
                Log.v("plano_destaque", "Refresh");
                RecyclerView rv = (RecyclerView) myPlansView.findViewById(R.id.recMyPlanos);

                rv.setNestedScrollingEnabled(false);

                myPlansAdapter = new PlanoCardAdapter(getMyPlans(), getActivity());

                myPlansAdapter.setHasStableIds(true);

                // One divider only: the list is rebuilt on every resume
                if (rv.getItemDecorationCount() == 0) rv.addItemDecoration(new DividerItemDecoration(getActivity()));

                rv.setAdapter(myPlansAdapter);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // PlanosPagerAdapter passes 1 or 2. Up to 1 gets the catalogue layout filled right
            // away; anything else gets the started-plans layout, which stays empty until onResume
            // fills it.
            if (getArguments().getInt(ARG_SECTION_NUMBER) <= 1) {
                rootView = inflater.inflate(R.layout.fragment_planos_new, container, false);
                // Any exception while filling the lists is swallowed, so the lists not yet set up
                // stay empty in the returned view.
                try {
                    // The count of background images sets how many catalogue entries the featured
                    // and all-plans lists scan, so the other parallel arrays need at least that
                    // many entries.
                    int NumPlans = getResources().getStringArray(R.array.image_fundo).length;
                    RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.recDestaque);
                    rv.setNestedScrollingEnabled(false);
                    PlanoCardAdapter planoCardAdapter = new PlanoCardAdapter(getFeaturedPlans(NumPlans), getActivity());
                    rv.setNestedScrollingEnabled(false);
                    rv.setAdapter(planoCardAdapter);

                    //Categorias
                    RecyclerView rvCategories = (RecyclerView) rootView.findViewById(R.id.recCategorias);
                    rvCategories.setNestedScrollingEnabled(false);
                    CategoryAdapter categoryAdapter = new CategoryAdapter(getCategories(), getActivity());
                    categoryAdapter.setCategoryClickListener(this);
                    rvCategories.setNestedScrollingEnabled(false);
                    rvCategories.setAdapter(categoryAdapter);

                    RecyclerView rvCategorySelected = (RecyclerView) rootView.findViewById(R.id.recCategoriasSel);
                    rvCategorySelected.setNestedScrollingEnabled(false);
                    // Category 0 is shown until the user picks one; this call also writes that
                    // category's title into section_label3.
                    PlanoCardAdapter categoryPlansAdapter = new PlanoCardAdapter(getCategoryPlans(0, rootView), getActivity());
                    rvCategorySelected.setAdapter(categoryPlansAdapter);

                    RecyclerView rvAllPlans = (RecyclerView) rootView.findViewById(R.id.recTodos);
                    rvAllPlans.setNestedScrollingEnabled(false);
                    PlanoCardAdapter allPlansAdapter = new PlanoCardAdapter(getAllPlans(NumPlans), getActivity());
                    rvAllPlans.setAdapter(allPlansAdapter);

                }catch (Exception ignored){

                }
            }else{
                myPlansView = inflater.inflate(R.layout.fragment_planos_my_new, container, false);
                return myPlansView;
            }
            return rootView;
        }

        @Override
        public void onCategorySelected(int categoryIndex) {
            MyNestedScrollView scrollView = (MyNestedScrollView) rootView.findViewById(R.id.MyNestedScrollViewLayout);
            TextView label = (TextView) rootView.findViewById(R.id.section_label2);
            // The label's offset inside the scroll content is its own top plus its grandparent's
            // top, which assumes it sits two levels below the content. For example, a grandparent
            // at 800 px and the label at 24 px inside it give a target of 824 px.
            int ToTop = ((View) label.getParent().getParent()).getTop() + label.getTop();
            scrollView.scrollTo(0,0);
            scrollView.scrollTo(0,ToTop);

            RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.recCategoriasSel);
            rv.setNestedScrollingEnabled(false);
            // A new adapter replaces the old list rather than updating it in place;
            // getCategoryPlans also changes the category heading.
            PlanoCardAdapter categoryPlansAdapter = new PlanoCardAdapter(getCategoryPlans(categoryIndex, rootView), getActivity());
            rv.setAdapter(categoryPlansAdapter);
        }

        /**
         * Builds one card per started plan, in catalogue order. A plan counts as started when its
         * "<code>_date" preference is nonzero. Its progress is the share of entries in the array
         * resource named after the code whose "<code>_<index>_0" flag is true.
         */
        private List<PlanData> getMyPlans(){
            SharedPreferences preferences;
            preferences = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
            List<PlanData> planList = new ArrayList<>();
            Resources resources = getResources();
            TypedArray planIcons = resources.obtainTypedArray(R.array.image_icon);
            TypedArray planBackground = resources.obtainTypedArray(R.array.image_fundo);
            TypedArray planGradient = resources.obtainTypedArray(R.array.image_degrade);
            TypedArray planTitle = resources.obtainTypedArray(R.array.string_titulo);
            TypedArray planDescription = resources.obtainTypedArray(R.array.string_descricao);
            TypedArray planCod = resources.obtainTypedArray(R.array.string_cod);
            for (int i = 0; i < planCod.length(); i++) {
                PlanData plan = new PlanData();
                // VectorDrawableCompat loads vector icons with the activity's theme applied.
                plan.icon = VectorDrawableCompat.create(getActivity().getResources(), planIcons.getResourceId(i, 0), getActivity().getTheme());
                plan.background = planBackground.getDrawable(i);
                // Falls back to tempimage02 when the background entry holds no resource reference.
                plan.resourceId = planBackground.getResourceId(i,R.drawable.tempimage02);
                plan.gradient = planGradient.getDrawable(i);
                plan.title = planTitle.getString(i);
                plan.description = planDescription.getString(i);
                plan.code = planCod.getString(i);
                plan.active = false;
                Long date = preferences.getLong(planCod.getString(i) + "_date", 0);
                if (date != 0) {
                    plan.active = true;
                    // Looks the reading array up by name, so each started plan's code must also be
                    // the name of an array resource in the app package.
                    TypedArray planRead = resources.obtainTypedArray(getResources().getIdentifier(plan.code, "array", getActivity().getPackageName()));
                    int x = 0;
                    for (int i2 = 0; i2 < planRead.length(); i2++) {
                        // Only the flag ending in _0 is checked for each entry of the plan.
                        if (preferences.getBoolean(plan.code + "_" + i2 + "_0", false))
                            x++;
                    }
                    // Integer percentage rounded down: 73 of 365 entries read gives 7300 / 365 =
                    // 20.
                    plan.progress = x * 100 / planRead.length();
                    planRead.recycle();
                    planList.add(plan);
                }
            }
            // Each TypedArray is recycled once the loop no longer reads it, returning it to the
            // resources pool.
            planIcons.recycle();
            planBackground.recycle();
            planGradient.recycle();
            planTitle.recycle();
            planDescription.recycle();
            planCod.recycle();
            return planList;
        }

        /**
         * Builds featured cards from the first NumPlans catalogue entries whose code is in the
         * comma-separated list. Cards follow catalogue order, not the order of the list, and a
         * code listed twice still yields one card because the codes go into a set.
         */
        private List<PlanData> getFeaturedPlans(int NumPlans){
            final com.google.firebase.remoteconfig.FirebaseRemoteConfig mFirebaseRemoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();

            String Chaves;
            // The key "plano_destaque" is read from Firebase Remote Config; an empty value falls
            // back to the built-in list of four codes.
            if(!mFirebaseRemoteConfig.getString("plano_destaque").isEmpty()) {
                Chaves = mFirebaseRemoteConfig.getString("plano_destaque");
            }else{
                Chaves ="all365day,cronologica,conhecendojesus,marriage";
            }
            // Codes are compared exactly, so a space after a comma in the remote value stops that
            // code from matching.
            String[] planCodes = Chaves.split(",");
            Set<String> names = new HashSet<String>( Arrays.asList(planCodes) );
            List<PlanData> planList = new ArrayList<>();
            Resources resources = getResources();
            TypedArray planIcons = resources.obtainTypedArray(R.array.image_icon);
            TypedArray planBackground = resources.obtainTypedArray(R.array.image_fundo);
            TypedArray planGradient = resources.obtainTypedArray(R.array.image_degrade);
            TypedArray planTitle = resources.obtainTypedArray(R.array.string_titulo);
            TypedArray planDescription = resources.obtainTypedArray(R.array.string_descricao);
            TypedArray planCod = resources.obtainTypedArray(R.array.string_cod);
            for (int i = 0; i < NumPlans; i++) {
                if(names.contains(planCod.getString(i))) {
                    Log.v("plano_destaque", planCod.getString(i));
                    PlanData plan = new PlanData();
                    plan.icon = VectorDrawableCompat.create(getActivity().getResources(), planIcons.getResourceId(i, 0), getActivity().getTheme());
                    plan.background = planBackground.getDrawable(i);
                    plan.resourceId = planBackground.getResourceId(i, R.drawable.tempimage02);
                    plan.gradient = planGradient.getDrawable(i);
                    plan.title = planTitle.getString(i);
                    plan.description = planDescription.getString(i);
                    plan.code = planCod.getString(i);
                    plan.active = false;
                    planList.add(plan);
                }
            }
            planIcons.recycle();
            planBackground.recycle();
            planGradient.recycle();
            planTitle.recycle();
            planDescription.recycle();
            planCod.recycle();
            return planList;
        }

        /**
         * Builds one entry per category icon, reusing PlanData: resourceId holds the category's
         * color resource (1 when the entry is no reference), title its name, and the plan fields
         * stay unset.
         */
        private List<PlanData> getCategories(){
            List<PlanData> categoryList = new ArrayList<>();

            Resources resources = getResources();
            TypedArray categoryIcons = resources.obtainTypedArray(R.array.string_categorias_icon);
            TypedArray categoryColors = resources.obtainTypedArray(R.array.string_categorias_colors);
            TypedArray categoryTitle = resources.obtainTypedArray(R.array.string_categorias);

            // The loop length comes from the icon array, so the color and title arrays need at
            // least as many entries.
            for (int i = 0; i < categoryIcons.length(); i++) {
                PlanData category = new PlanData();
                category.icon = VectorDrawableCompat.create(getActivity().getResources(), categoryIcons.getResourceId(i, 0), getActivity().getTheme());
                category.resourceId = categoryColors.getResourceId(i,1);
                category.title = categoryTitle.getString(i);
                categoryList.add(category);
            }
            categoryIcons.recycle();
            categoryColors.recycle();
            categoryTitle.recycle();
            return categoryList;
        }

        /**
         * categoryIndex indexes both string_categorias_planos and string_categorias, so the two arrays
         * must list the categories in the same order. Also writes the category title into
         * section_label3 of rootView.
         */
        private List<PlanData> getCategoryPlans(int categoryIndex, View rootView){
            List<PlanData> planList = new ArrayList<>();

            Resources resources = getResources();
            TypedArray categoryPlans = resources.obtainTypedArray(R.array.string_categorias_planos);
            TypedArray categoryList = resources.obtainTypedArray(R.array.string_categorias);

            // Each category entry is a comma-separated list of plan codes.
            String categoryPlanCodes = categoryPlans.getString(categoryIndex);
            String[] planCodes = categoryPlanCodes.split(",");
            Set<String> WordByList = new HashSet<String>( Arrays.asList(planCodes) );

            TypedArray planIcons = resources.obtainTypedArray(R.array.image_icon);
            TypedArray planBackground = resources.obtainTypedArray(R.array.image_fundo);
            TypedArray planGradient = resources.obtainTypedArray(R.array.image_degrade);
            TypedArray planTitle = resources.obtainTypedArray(R.array.string_titulo);
            TypedArray planDescription = resources.obtainTypedArray(R.array.string_descricao);
            TypedArray planCod = resources.obtainTypedArray(R.array.string_cod);
            // The outer loop runs over the category's codes, so cards come out in the category's
            // order, and a code listed twice gives two cards.
            for (int w = 0; w < planCodes.length; w++) {
                for (int i = 0; i < planCod.length(); i++) {
                    Log.v("Click",""+planCod.length());
                    Log.v("Click",planCod.getString(i));
                    Log.v("Click",""+planCodes[w]+" "+planCodes.length);
                    // A substring test: a listed entry matches every catalogue code it contains,
                    // so an entry with surrounding spaces still matches, and one entry can match
                    // more than one catalogue code.
                    if (planCodes[w].contains(planCod.getString(i))) {
                        PlanData plan = new PlanData();
                        plan.icon = VectorDrawableCompat.create(getActivity().getResources(), planIcons.getResourceId(i, 0), getActivity().getTheme());
                        plan.background = planBackground.getDrawable(i);
                        plan.resourceId = planBackground.getResourceId(i, R.drawable.tempimage02);
                        plan.gradient = planGradient.getDrawable(i);
                        plan.title = planTitle.getString(i);
                        plan.description = planDescription.getString(i);
                        plan.code = planCod.getString(i);
                        plan.active = false;
                        planList.add(plan);
                    }
                }
            }
            // The category heading is set here as a side effect, which is why callers pass the
            // tab's root view.
            TextView label3 = (TextView) rootView.findViewById(R.id.section_label3);
            label3.setText(categoryList.getString(categoryIndex));
            categoryPlans.recycle();
            categoryList.recycle();
            planIcons.recycle();
            planBackground.recycle();
            planGradient.recycle();
            planTitle.recycle();
            planDescription.recycle();
            planCod.recycle();
            return planList;
        }

        /**
         * One card per catalogue entry up to NumPlans, in resource order, with no filtering and no
         * progress.
         */
        private List<PlanData> getAllPlans(int NumPlans){
            List<PlanData> planList = new ArrayList<>();
            Resources resources = getResources();
            TypedArray planIcons = resources.obtainTypedArray(R.array.image_icon);
            TypedArray planBackground = resources.obtainTypedArray(R.array.image_fundo);
            TypedArray planGradient = resources.obtainTypedArray(R.array.image_degrade);
            TypedArray planTitle = resources.obtainTypedArray(R.array.string_titulo);
            TypedArray planDescription = resources.obtainTypedArray(R.array.string_descricao);
            TypedArray planCod = resources.obtainTypedArray(R.array.string_cod);
            for (int i = 0; i < NumPlans; i++) {
                PlanData plan = new PlanData();
                plan.icon = VectorDrawableCompat.create(getActivity().getResources(), planIcons.getResourceId(i, 0), getActivity().getTheme());
                plan.background = planBackground.getDrawable(i);
                plan.resourceId = planBackground.getResourceId(i,R.drawable.tempimage02);
                plan.gradient = planGradient.getDrawable(i);
                plan.title = planTitle.getString(i);
                plan.description = planDescription.getString(i);
                plan.code = planCod.getString(i);
                plan.active = false;
                planList.add(plan);
            }
            planIcons.recycle();
            planBackground.recycle();
            planGradient.recycle();
            planTitle.recycle();
            planDescription.recycle();
            planCod.recycle();
            return planList;
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class PlanosPagerAdapter extends FragmentPagerAdapter {

        public PlanosPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        /**
         * Page 0 becomes section 1 (the catalogue) and page 1 becomes section 2 (the started
         * plans), matching the section checks in onCreateView.
         */
        @Override
        public Fragment getItem(int position) {
            // Called to instantiate the fragment for the given page.
            return PlanosSectionFragment.newInstance(position + 1);
        }

        /**
         * A fixed count of two, one page for each layout that onCreateView can inflate.
         */
        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }
    }
}
