/*
 * Holds one row's TextView, looked up once under the text id from the imported Facebook library R
 * class.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.R;

public class TextViewHolder extends RecyclerView.ViewHolder {

    public TextView text;

    public TextViewHolder(View v) {
        super(v);
        text = (TextView) v.findViewById(R.id.text);
    }

}
