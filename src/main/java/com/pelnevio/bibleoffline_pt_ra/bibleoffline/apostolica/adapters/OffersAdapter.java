/*
 * Shows VerseNote entries as cards in a RecyclerView and opens OfertasInsideActivity for the card
 * the user taps. onCreateViewHolder inflates cardestudoslayout into an OfferViewHolder, and
 * onBindViewHolder fills in the title and note and tags the card with the entry's verses value. On
 * a tap, the listener reads that tag and sends it as the "item" extra.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.adapters;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.data.VerseNote;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas.OfertasInsideActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.ArrayList;
import java.util.List;

public class OffersAdapter extends RecyclerView.Adapter {
    Boolean flag=false;
    /**
     * Taken in the constructor from "versaob" in the "Options" preferences, or from
     * R.string.versaob when that key is missing.
     */
    String version;
    public Context context;
    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder that reaches here comes from newViewHolder, so the cast to OfferViewHolder
        // holds.
        bindItem((OfferViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public class OfferViewHolder extends RecyclerView.ViewHolder {



        protected TextView titleView;
        protected TextView noteView;
        protected CardView cardView;

        public OfferViewHolder(View itemView, final Context context) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            noteView = (TextView) itemView.findViewById(R.id.nota);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
        }

    }

    /**
     * Starts as the caller's own list; setItems swaps in a private copy.
     */
    private List<VerseNote> items;


    public OffersAdapter(List<VerseNote> list, Context c) {
        items = list;
        this.context = c;
        backupManager = new BackupManager(context);
        prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        version = prefs.getString("versaob", context.getString(R.string.versaob));
        prefsEditor = prefs.edit();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<VerseNote> note_list) {
        // A fresh copy keeps later edits to note_list by the caller out of the rows, and
        // notifyDataSetChanged then rebinds every visible row. A null argument throws
        // NullPointerException in addAll.
        items = new ArrayList<>();
        items.addAll(note_list);
        notifyDataSetChanged();
    }

    public void bindItem(OfferViewHolder holder, int position) {
        VerseNote verse = items.get(position);
        holder.titleView.setText(verse.title);
        holder.noteView.setText(verse.nota);
        // The R.string.livro tag is the one read on a tap. It is read at click time rather than
        // captured, so a recycled holder sends the value from its latest bind.
        holder.cardView.setTag(R.string.livro, verse.verses);
        holder.cardView.setTag(R.string.versiculo, verse.verses);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), OfertasInsideActivity.class);
                // A null verses arrives as the string "null"; setFlags leaves
                // FLAG_ACTIVITY_NEW_TASK as the intent's only flag.
                intent.putExtra("item", String.valueOf(v.getTag(R.string.livro)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
            }
        });

    }

    public OfferViewHolder newViewHolder(ViewGroup parent, int type) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardestudoslayout, parent, false);
        return new OfferViewHolder(v, context);
    }

}
