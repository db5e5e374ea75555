package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.List;

/**
 * Rows of the audio download screens (a version's books, and the NIV audio list): the book title, its
 * state icon (download or saved) and a progress bar while its chapters download. A tap reports the
 * row position.
 */
public class AudioListAdapter extends RecyclerView.Adapter {

    private List<ListItem> items;
    private OnItemClickListener listener;

    public AudioListAdapter(List<ListItem> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download, parent, false);
        return new DownloadViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        DownloadViewHolder row = (DownloadViewHolder) holder;
        ListItem item = items.get(position);

        row.titleView.setText(item.title);
        row.iconView.setImageDrawable(item.icon);
        // The visibilities are View constants set by the fragment (0 VISIBLE, 4 INVISIBLE).
        row.iconView.setVisibility(item.iconVisibility);
        row.progressBar.setVisibility(item.progressVisibility);
        row.progressBar.setProgress(item.progress);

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

    public static class DownloadViewHolder extends RecyclerView.ViewHolder {

        protected TextView titleView;
        protected ImageView iconView;
        protected ProgressBar progressBar;

        public DownloadViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.download_title);
            iconView = (ImageView) view.findViewById(R.id.download_icon);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

    public interface OnItemClickListener {

        void onItemClick(View view, int position);
    }
}
