/*
 * Builds the checklist of readings for one day of a reading plan and shows it in a vertical
 * RecyclerView. newInstance stores the plan code and day index as arguments, and onCreateView
 * reads them back, loads the plan's string array resource, splits the chosen day's entry into
 * reading items and hands them to PlanItemAdapter. Each item carries the key in the "Options"
 * preferences that holds its checked state, so ticks are kept per plan, day and reading position.
 * onResume rebuilds the view once each time the fragment comes back, so the list is rebuilt from
 * the current preference values.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pelnevio.bibleoffline_pt_ra.android.resources.PlanItemAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ListItem;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlanDaysFragment extends Fragment {
    String bibleBook, version;

    RecyclerView list;
    PlanItemAdapter adapter;

    Integer[] positions, sortKeys;
    String[] bookNames, bookLabels;
    int sortMode, viewMode, cursor, anchor;
    boolean purchasedNiv, loaded;

    TypedArray planDays, devotionalDays;
    View rootView;
    private String planCode;
    private int dayIndex;
    /**
     * Toggle used by onResume. It is true when the next resume should rebuild the view, and the
     * constructor starts it at true.
     */
    Boolean resumed;

    /**
     * This field is static, so every instance of this fragment shares one field, and each
     * onCreateView assigns a new list to it.
     */
    private static List<ListItem> planItems;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;

    public PlanDaysFragment() {
        resumed = true;
    }

    /**
     * The argument keys "cod_plano" and "dia_plano" must match the ones onCreateView reads.
     * dayIndex is zero-based and indexes the plan's string array directly.
     */
    public static PlanDaysFragment newInstance(String planCode, int dayIndex) {
        PlanDaysFragment fragment = new PlanDaysFragment();
        Bundle args = new Bundle();
        args.putString("cod_plano", planCode);
        args.putInt("dia_plano", dayIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dias_list, container, false);
        backupManager = new BackupManager(getActivity());
        // This is the same "Options" file the plan activity writes to, and every checked state
        // below is read from it.
        prefs = getActivity().getSharedPreferences("Options", getActivity().MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // When nothing is saved, the book falls back to "01O" and the version falls back to the
        // string resource versaob.
        bibleBook = prefs.getString("livro", "01O");
        version = prefs.getString("versaob", getString(R.string.versaob));

        bookNames = ResourceHelper.getBookNames(version, getActivity());
        // Both arrays get one slot per book name of the chosen version.
        positions = new Integer[bookNames.length];
        sortKeys = new Integer[bookNames.length];

        sortMode = prefs.getInt("sort", 0);

        viewMode = prefs.getInt("modo", 0);

        purchasedNiv = prefs.getBoolean("compra_niv", false);

        cursor = 0;
        anchor = 0;
        loaded = false;
        prefs.getInt("tabcapo", 0);

        // The versions listed here, and any version whose name contains either substring, get the
        // Portuguese abbreviation array. Every other version gets the English one.
        if (version.contentEquals("portuguese") || version.contentEquals("nvipt")
                || version.contentEquals("kja") || version.contentEquals("ptrecebida")
                || version.contentEquals("ptantiga") || version.contains("sqlite")
                || version.contains("apostolica") ) {
            bookLabels = getResources().getStringArray(R.array.ablivros_pt);
        } else {
            bookLabels = getResources().getStringArray(R.array.ablivros_en);
        }

        if (getArguments() != null) {
            planCode = getArguments().getString("cod_plano");
            dayIndex = getArguments().getInt("dia_plano");
        }

        try {
            Log.v("Plano: ", getArguments().getString("cod_plano") + " " + dayIndex);

            Resources resources = getResources();
            // The plan code is also the name of an array resource, and each element of that array
            // is one day's readings. An unknown code makes getIdentifier return 0,
            // obtainTypedArray throw, and the catch below leave the list without an adapter.
            planDays = resources.obtainTypedArray(getResources().getIdentifier(planCode, "array", getActivity().getPackageName()));

            if (ResourceHelper.isDevotionalPlan(planCode) || ResourceHelper.isIntroPlan(planCode) || ResourceHelper.isWeeklyDevotionalPlan(planCode)) {
                // The companion array "devocional_" + planCode is only obtained for the three
                // devotional kinds of plan. The finally block releases it.
                devotionalDays = resources.obtainTypedArray(getResources().getIdentifier("devocional_" + planCode, "array", getActivity().getPackageName()));
            }

            list = (RecyclerView) rootView.findViewById(R.id.myList);
            list.setHasFixedSize(true);
            // Returning true lets a change animation reuse the same ViewHolder, so toggling an
            // item updates it in place instead of cross-fading two holders.
            DefaultItemAnimator animator = new DefaultItemAnimator() {
                @Override
                public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                    return true;
                }
            };
            list.setItemAnimator(animator);
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(LinearLayoutManager.VERTICAL);

            int cBook = ResourceHelper.getBookIndex(bibleBook);

            if (sortMode == 1) {
                List<Integer> positionList = Arrays.asList(positions);

                int pos = positionList.indexOf(cBook);

            }
            // The list always opens scrolled to its first item.
            manager.scrollToPositionWithOffset(0, 0);
            list.setLayoutManager(manager);

            planItems = new ArrayList<ListItem>();
            // A day's entry holds readings separated by ';', and each reading becomes one list
            // item, kept in resource order.
            String cStr = planDays.getString(dayIndex);
            String[] chapters = cStr.split(";");

            // Devotional plans put a devotional item before the readings on every day, titled with
            // the one-based day. For example, dayIndex 4 is titled with the devotional label
            // followed by 5.
            if (ResourceHelper.isDevotionalPlan(planCode)) {
                ListItem item = new ListItem();
                item.title = getString(R.string.devotional_plan) + " " + (dayIndex + 1);
                item.checked = prefs.getBoolean(planCode + "_devotional_" + dayIndex, false);
                item.prefKey = planCode + "_devotional_" + dayIndex;
                item.planCode = planCode;
                item.day = dayIndex;
                item.dayCount = planDays.length();
                planItems.add(item);
            }
            // Intro plans get their intro item only on the first day.
            if (ResourceHelper.isIntroPlan(planCode) && dayIndex == 0) {
                ListItem item = new ListItem();
                item.title = getString(R.string.intro_plan);
                item.checked = prefs.getBoolean(planCode + "_devotional_" + dayIndex, false);
                item.prefKey = planCode + "_devotional_" + dayIndex;
                item.planCode = planCode;
                item.day = dayIndex;
                item.dayCount = planDays.length();
                planItems.add(item);
            }

            // Weekly devotional entry on every seventh day
            if (ResourceHelper.isWeeklyDevotionalPlan(planCode) && (dayIndex == 0 || dayIndex == 7 || dayIndex == 14 || dayIndex == 21 || dayIndex == 28 || dayIndex == 35 || dayIndex == 42 || dayIndex == 49 || dayIndex == 56 || dayIndex == 63 || dayIndex == 70 || dayIndex == 77 || dayIndex == 84)) {
                ListItem item = new ListItem();
                // The week number comes from the day: dayIndex 14 gives 14/7 + 1 = 3. Days after
                // 84 get no weekly item.
                item.title = getString(R.string.devotional_plan) + " " + ((dayIndex / 7) + 1);
                // Every devotional-style item uses the key planCode + "_devotional_" + dayIndex,
                // whichever of the three branches made it.
                item.checked = prefs.getBoolean(planCode + "_devotional_" + dayIndex, false);
                item.prefKey = planCode + "_devotional_" + dayIndex;
                item.planCode = planCode;
                item.day = dayIndex;
                item.dayCount = planDays.length();
                planItems.add(item);
            }

            String capitulo = "";

            for (int i = 0; i < chapters.length; i++) {
                // Parts are the book code and chapter, then an optional verse, then an optional
                // end verse. For example, "01O_3_16_18" becomes that book's name followed by "
                // 3:16-18".
                String[] part = chapters[i].split("_");
                ListItem item = new ListItem();
                // A reading with any other number of parts leaves the item's title unset.
                if (part.length == 2) {
                    capitulo = part[1];
                    item.title = bookNames[(ResourceHelper.getBookIndex(part[0]))] + " " + capitulo;
                }
                if (part.length == 3) {
                    item.title = bookNames[(ResourceHelper.getBookIndex(part[0]))] + " " + part[1] + ":" + part[2];
                }
                if (part.length == 4) {
                    item.title = bookNames[(ResourceHelper.getBookIndex(part[0]))] + " " + part[1] + ":" + part[2] + "-" + part[3];
                }

                // The key ends with i, the reading's position within the day string. Reordering
                // readings in the resource therefore moves saved ticks onto different readings.
                item.checked = prefs.getBoolean(planCode + "_" + dayIndex + "_" + i, false);
                item.prefKey = planCode + "_" + dayIndex + "_" + i;
                item.planCode = planCode;
                item.day = dayIndex;
                item.dayCount = planDays.length();
                // lastIndex and dayCount give the adapter the position of the day's last reading
                // and the plan's total number of days.
                item.lastIndex = (chapters.length - 1);
                planItems.add(item);
            }

            adapter = new PlanItemAdapter(planItems, getActivity(), new PlanItemAdapter.PlanItemListener() {
            });
            list.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block recycles the TypedArrays on both success and failure. Nulling the
            // fields keeps later code from touching recycled arrays.
            if (planDays != null) {
                planDays.recycle();
                planDays = null;
            }
            if (devotionalDays != null) {
                devotionalDays.recycle();
                devotionalDays = null;
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Detaching and reattaching recreates the view and triggers onResume again. The flag makes
        // that second call only reset to true, so the rebuild happens once and does not loop.
        if (resumed == true) {
            resumed = false;
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        } else {
            resumed = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

}
