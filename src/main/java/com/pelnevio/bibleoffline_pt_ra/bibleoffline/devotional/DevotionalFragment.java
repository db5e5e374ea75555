/*
 * Builds a single list from every devotional plan in string_cod whose "devocional_<code>" array
 * exists, with one row per array entry, and opens the tapped entry in DevPlanoTextoActivity.
 * onCreateView fills three lists in step: the row labels for the adapter, plus planCodes and
 * planTabs, which the click listener reads by row position. It also adds this fragment to the
 * reader's back stack in the "Options" preferences and sets the activity title from the argument
 * that newInstance stores.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.devotional;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The devotionals of the devotional plans: one row per entry of each plan's "devocional_<code>"
 * array, in the order of string_cod. A row opens that devotional in DevPlanoTextoActivity.
 */
public class DevotionalFragment extends Fragment {

    /**
     * Parallel lists indexed by list position. They are cleared on each onCreateView, so a
     * re-created view does not append a second copy.
     */
    private final List<String> planCodes = new ArrayList<>();
    private final List<Integer> planTabs = new ArrayList<>();

    /**
     * The text is stored under "DEVOTIONAL_FRAGMENT", and onCreateView uses it as the title.
     */
    public DevotionalFragment newInstance(String text) {
        DevotionalFragment f = new DevotionalFragment();
        Bundle b = new Bundle();
        b.putString("DEVOTIONAL_FRAGMENT", text);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_devotional, container, false);

        // Joins the custom back stack that the reader pops on Back, as the other drawer screens do.
        SharedPreferences prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        // The back stack is the keys tfragment_0, tfragment_1, … plus a size counter. With size 2,
        // this writes tfragment_2 and sets the size to 3. Each new view adds one entry, and
        // commit() writes it synchronously.
        int tab = prefs.getInt("tfragment_size", 0);
        prefs.edit().putString("tfragment_" + tab, getClass().getSimpleName()).putInt("tfragment_size", tab + 1).commit();

        // With no arguments or no key, the title falls back to devotionals_menu.
        String title = getArguments() != null ? getArguments().getString("DEVOTIONAL_FRAGMENT") : null;
        getActivity().setTitle(title != null ? title : getString(R.string.devotionals_menu));

        Resources res = getResources();
        String[] codes = res.getStringArray(R.array.string_cod);
        // Titles are read by the same index as codes, so string_titulo needs at least as many
        // entries as string_cod.
        String[] titles = res.getStringArray(R.array.string_titulo);
        List<String> labels = new ArrayList<>();
        planCodes.clear();
        planTabs.clear();
        for (int i = 0; i < codes.length; i++) {
            String code = codes[i];
            // getIdentifier returns 0 when no "devocional_<code>" array exists. Those plans, and
            // codes of none of the three plan kinds, get no rows.
            int arrayId = res.getIdentifier("devocional_" + code, "array", getActivity().getPackageName());
            if (arrayId == 0 || !(ResourceHelper.isDevotionalPlan(code) || ResourceHelper.isIntroPlan(code)
                    || ResourceHelper.isWeeklyDevotionalPlan(code))) continue;
            TypedArray devotionals = res.obtainTypedArray(arrayId);
            for (int d = 0; d < devotionals.length(); d++) {
                // For a plan titled "X", entry d = 0 gives "X - <devotional_plan> 1", since
                // numbering starts at 1.
                labels.add(titles[i] + " - " + getString(R.string.devotional_plan) + " " + (d + 1));
                planCodes.add(code);
                // Weekly plans keep one devotional per 7 days (DevPlanoTextoActivity reads tab / 7).
                planTabs.add(ResourceHelper.isWeeklyDevotionalPlan(code) ? d * 7 : d);
            }
            // Only the array's length was needed, and recycle releases it.
            devotionals.recycle();
        }

        ListView list = (ListView) view.findViewById(R.id.devotional_list);
        // Labels, planCodes and planTabs grow together, so an adapter position indexes all three.
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getActivity(), DevPlanoTextoActivity.class);
                intent.putExtra("bibleoffline.newplano.PLANO", planCodes.get(position));
                intent.putExtra("bibleoffline.newplano.PLANO_TAB", planTabs.get(position));
                intent.putExtra("bibleoffline.newplano.PLANO_TAB_VER", 0);
                startActivity(intent);
            }
        });
        return view;
    }
}
