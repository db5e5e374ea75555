/*
 * Turns ListItem rows into item_book_list views. onCreateViewHolder inflates a row, and
 * BookViewHolder finds its four text views once. onBindViewHolder casts the holder back and
 * delegates to bindViewHolder, which copies the label, its colour, the title and the two progress
 * texts. The item list and the listener are held exactly as passed to the constructor, so changes
 * to the list show only after the adapter is notified.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.List;

/**
 * List of books (or hymns): a coloured label, the title and, for books, the reading progress.
 * A tap reports the row position.
 */
public class BookListAdapter extends RecyclerView.Adapter {

    // Data
    private List<ListItem> items;
    /**
     * Each tap calls this with no null check, so it must be non-null.
     */
    private BookClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_list, parent, false);
        return new BookViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates BookViewHolder instances;
        // there is a single view type.
        bindViewHolder((BookViewHolder) holder, position);
    }

    public BookListAdapter(List<ListItem> items, BookClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void bindViewHolder(BookViewHolder holder, final int position) {
        ListItem item = items.get(position);

        holder.labelView.setText(item.label.text);
        // setBackgroundColor takes the colour value itself, so label.color must be an ARGB int,
        // not a resource id.
        holder.labelView.setBackgroundColor(item.label.color);
        holder.titleView.setText(item.title);
        // Hymn rows carry no progress, so the two texts stay empty there.
        holder.percentView.setText(item.percentText);
        holder.countView.setText(item.countText);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the position captured at bind time, so rows inserted or removed without
                // a rebind report a stale index.
                listener.onBookClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class BookViewHolder extends RecyclerView.ViewHolder {

        protected TextView labelView;
        protected TextView titleView;
        protected TextView percentView;
        protected TextView countView;

        public BookViewHolder(View view) {
            super(view);
            labelView = (TextView) view.findViewById(R.id.book_label);
            titleView = (TextView) view.findViewById(R.id.book_title);
            // The porcentagem and completos views hold the percent and count texts.
            percentView = (TextView) view.findViewById(R.id.porcentagem);
            countView = (TextView) view.findViewById(R.id.completos);
        }
    }

    /**
     * INTERFACE FOR CLICK LISTENER
     */
    public interface BookClickListener {

        void onBookClick(View view, int position);
    }
}
