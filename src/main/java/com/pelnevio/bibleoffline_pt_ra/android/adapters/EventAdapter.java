/*
 * Binds a list of ChurchMember records to card_event cards in a RecyclerView. onCreateViewHolder
 * inflates a card and EventViewHolder finds its five views once. onBindViewHolder then copies one
 * record's fields into those views and attaches a tap handler. The list, activity and listener are
 * kept as passed in, so what the list holds at bind time decides what is shown.
 */
package com.pelnevio.bibleoffline_pt_ra.android.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.data.ChurchMember;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.List;

/**
 * Event cards of the church map: the event name, its date text, an icon, the church and the
 * address of each ChurchMember. A tap reports the card's position to the listener.
 */
public class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * This is the caller's list itself, not a copy, and getItemCount and onBindViewHolder read it
     * directly. Callers that change it must notify the adapter.
     */
    private final List<ChurchMember> events;
    private final Activity activity;
    private final OnItemClickListener listener;

    public EventAdapter(List<ChurchMember> events, Activity activity, OnItemClickListener listener) {
        this.events = events;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with parent but attachToRoot false lets the card take its layout params from
        // the RecyclerView while leaving attachment to it.
        View view = LayoutInflater.from(activity).inflate(R.layout.card_event, parent, false);
        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final EventViewHolder holder, int position) {
        ChurchMember event = events.get(position);
        holder.name.setText(event.name);
        // The date line shows the member's age field.
        holder.date.setText(event.age);
        holder.icon.setImageResource(event.photoId);
        holder.church.setText(event.igreja);
        holder.address.setText(event.endereco);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind time, so it stays
                // correct after items move. It can be NO_POSITION (-1) during a pending update.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    public static class EventViewHolder extends RecyclerView.ViewHolder {
        TextView name, date, church, address;
        ImageView icon;

        /**
         * Looking the views up once per holder keeps findViewById out of every bind.
         */
        EventViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.event_name);
            date = (TextView) itemView.findViewById(R.id.event_date);
            icon = (ImageView) itemView.findViewById(R.id.event_icon);
            church = (TextView) itemView.findViewById(R.id.event_church);
            address = (TextView) itemView.findViewById(R.id.event_address);
        }
    }
}
