package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bible versions: name, abbreviation and category, with the state icon (download or saved) and
 * the account icon. A tap reports the row position to the listener.
 */
public class VersionAdapter extends RecyclerView.Adapter {

    private List<ListItem> items;
    public Context context;
    private OnItemClickListener listener;

    public VersionAdapter(List<ListItem> items, Context context, OnItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Shows a new list, such as a search result. The caller's list is copied, so later changes to
     * it are not shown until the next call.
     */
    public void updateList(List<ListItem> items) {
        this.items = new ArrayList<>();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_version, parent, false);
        return new VersionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        VersionViewHolder row = (VersionViewHolder) holder;
        ListItem item = items.get(position);

        row.nameView.setText(item.name);
        row.abbreviationView.setText(item.abbreviation);
        row.categoryView.setText(item.category);
        row.iconView.setImageDrawable(item.icon);
        row.userIconView.setImageDrawable(item.userIcon);

        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class VersionViewHolder extends RecyclerView.ViewHolder {

        protected TextView nameView;
        protected TextView abbreviationView;
        protected TextView categoryView;
        protected ImageView iconView;
        protected ImageView userIconView;

        public VersionViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.version_name);
            abbreviationView = (TextView) view.findViewById(R.id.version_abbreviation);
            categoryView = (TextView) view.findViewById(R.id.version_category);
            iconView = (ImageView) view.findViewById(R.id.version_icon);
            userIconView = (ImageView) view.findViewById(R.id.version_user_icon);
        }
    }

    public interface OnItemClickListener {

        void onItemClick(View view, int position);
    }
}
