package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.List;

/**
 * Shows one string per row and picks one of two background palettes from theme and from whether
 * the row index is below 39.
 */
public class BookGridAdapter extends RecyclerView.Adapter {

    // Data
    private List<String> items;
    private Integer theme;
    private GridBookClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder only ever returns a TextViewHolder.
        bindViewHolder((TextViewHolder) holder, position);
    }

    /**
     * CONSTRUCTOR
     * @param items the items to be presented
     * @param theme the display mode
     * @param listener the listener for click events
     */
    public BookGridAdapter(List<String> items, Integer theme, GridBookClickListener listener) {

        this.items = items;
        this.theme = theme;
        this.listener = listener;
    }

    /**
     * CREATE A VIEW HOLDER
     * @param parent the parent view
     * @return a view holder instance
     */
    public TextViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);
        return new TextViewHolder(itemView);
    }

    /**
     * FILL THE VIEW HOLDER
     * @param holder the view holder to be filled
     * @param position item position
     */
    public void bindViewHolder(TextViewHolder holder, final int position) {

        String item = this.items.get(position);

        // theme is unboxed in the comparison below, so a null theme throws here. A value of 1 uses
        // color resources; any other value reads colorPrimaryDark or colorPrimary from the view's
        // theme.
        holder.text.setText(item);

        // items from index 39 on get the second background
        if (theme == 1){
            holder.text.setTextColor(ContextCompat.getColor(holder.text.getContext(), R.color.white));

                if (position >= 39){
                    holder.text.setBackgroundResource(R.color.fundo_audio_trans);
                } else {
                    holder.text.setBackgroundResource(R.color.fundo_audio_transer);
                }
        } else {
            holder.text.setTextColor(ContextCompat.getColor(holder.text.getContext(), R.color.white));

            if (position >= 39){
                holder.text.setBackgroundColor(ResourceHelper.getThemeColor(holder.text.getContext(), com.facebook.R.attr.colorPrimaryDark));
            } else {
                holder.text.setBackgroundColor(ResourceHelper.getThemeColor(holder.text.getContext(), com.facebook.R.attr.colorPrimary));
            }
        }


        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // listener must be non-null. It receives the position captured when the row was
                // bound.
                listener.onBookClick(v, position);
            }
        });

    }

    /**
     * GET THE ACTUAL ITEM COUNT
     */
    @Override
    public int getItemCount() {

        return items.size();
    }

    /**
     * INTERFACE FOR CLICK LISTENER
     */
    public interface GridBookClickListener {

        void onBookClick(View view, int position);
    }
}
