/*
 * Every row inflates list_action, or reuses a recycled one, and sets its icon and text by
 * position. icons needs an entry for each name.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.paid.R;

/**
 * Rows of the share-options dialog: names and icons are parallel arrays, so row i shows names[i]
 * with the drawable icons[i].
 */
public class ShareOptionsAdapter extends ArrayAdapter<String> {

    private final Integer[] icons;

    public ShareOptionsAdapter(Context context, String[] names, Integer[] icons) {
        super(context, R.layout.list_action, names);
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row keeps its views; only the icon and text are reset below.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_action, parent, false);
        }
        ((ImageView) view.findViewById(android.R.id.icon)).setImageResource(icons[position]);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position));
        return view;
    }
}
