package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of a share dialog, one per app that accepts the share intent: the app's icon and label.
 * The items are ResolveInfo objects, which getItem returns as they were given.
 */
public class ActionListAdapter extends ArrayAdapter<Object> {

    private final PackageManager packageManager;
    private final int layout;

    public ActionListAdapter(Activity activity, int layout, Object[] items) {
        super(activity, layout, items);
        this.layout = layout;
        this.packageManager = activity.getPackageManager();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = android.view.LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        ResolveInfo info = (ResolveInfo) getItem(position);
        ((ImageView) view.findViewById(android.R.id.icon)).setImageDrawable(info.loadIcon(packageManager));
        ((TextView) view.findViewById(android.R.id.text1)).setText(info.loadLabel(packageManager));
        return view;
    }
}
