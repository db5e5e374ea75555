/*
 * Binds each PlaceItem's name, vicinity and icon resource to a row inflated from item_place. The
 * list is kept by reference, so changes to it appear only after the owner notifies the adapter.
 * Row taps go to the optional OnPlaceClickListener with the row's position at tap time.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.data.PlaceItem;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.List;

// Adapter for the list of nearby places: one row per PlaceItem, a tap reports the row's position.

public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.PlaceViewHolder> {

    public interface OnPlaceClickListener {
        void onPlaceClick(View view, int position);
    }

    private final List<PlaceItem> places;
    private final Context context;
    private final OnPlaceClickListener listener;

    public PlacesAdapter(List<PlaceItem> places, Context context, OnPlaceClickListener listener) {
        this.places = places;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context passed to the constructor, not the parent's, so that context's
        // theme styles the row.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_place, parent, false);
        return new PlaceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PlaceViewHolder holder, int position) {
        PlaceItem place = places.get(position);
        holder.name.setText(place.name);
        holder.vicinity.setText(place.vicinity);
        holder.icon.setImageResource(place.iconRes);
        // A new listener is set on every bind because a recycled holder may now show a different
        // place.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than captured at bind time, so inserts
                // or removals since binding do not shift the reported index. NO_POSITION, for
                // example during a removal, drops the tap.
                int current = holder.getAdapterPosition();
                if (listener != null && current != RecyclerView.NO_POSITION) {
                    listener.onPlaceClick(view, current);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    public static class PlaceViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView vicinity;

        public PlaceViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.place_icon);
            name = (TextView) itemView.findViewById(R.id.place_name);
            vicinity = (TextView) itemView.findViewById(R.id.place_vicinity);
        }
    }
}
