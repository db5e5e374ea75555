package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.List;

/**
 * The bookmark screen's mode spinner: each entry shows its label in the given TextView and its
 * marker colour beside it, both closed and in the drop-down.
 */
public class BookmarkSpinnerAdapter extends ArrayAdapter<MarkerSpinnerItem> {

    public BookmarkSpinnerAdapter(Context context, int layout, int textViewId, List<MarkerSpinnerItem> items) {
        super(context, layout, textViewId, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showMarker(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showMarker(super.getDropDownView(position, convertView, parent), position);
    }

    private View showMarker(View view, int position) {
        ImageView marker = (ImageView) view.findViewById(R.id.colorMarker);
        if (marker != null) {
            marker.setBackgroundResource(getItem(position).getMarkerRes());
        }
        return view;
    }
}
