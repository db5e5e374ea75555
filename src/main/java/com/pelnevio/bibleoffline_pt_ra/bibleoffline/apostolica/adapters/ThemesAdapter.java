/*
 * Shows VerseNote entries as theme cards in a RecyclerView and opens DicionarioInsideActivity with
 * the tapped entry. onCreateViewHolder inflates cardtemaslayout into a ThemeViewHolder.
 * onBindViewHolder fills in the title and note and stores two values on the card: the title under
 * R.string.livro and the verses under R.string.versiculo. On a tap, the listener reads both tags
 * and sends them as the "palavra" and "texto" extras.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.adapters;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.data.VerseNote;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.dicionario.DicionarioInsideActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.ArrayList;
import java.util.List;

public class ThemesAdapter extends RecyclerView.Adapter {
    Boolean flag=false;
    /**
     * Loaded by the constructor from "versaob" in the "Options" preferences, defaulting to
     * R.string.versaob when the key is missing.
     */
    String version;
    public Context context;
    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders arriving here were all made by newViewHolder, so the cast to ThemeViewHolder
        // holds.
        bindItem((ThemeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder {



        protected TextView titleView;
        protected TextView noteView;
        protected CardView cardView;

        public ThemeViewHolder(View itemView, final Context context) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            noteView = (TextView) itemView.findViewById(R.id.nota);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
        }

    }

    /**
     * The caller's list until setItems puts a private copy in its place.
     */
    private List<VerseNote> items;


    public ThemesAdapter(List<VerseNote> list, Context c) {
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
        // The copy keeps later caller changes to note_list out of the rows, and the notify rebinds
        // every visible row. Passing null throws NullPointerException in addAll.
        items = new ArrayList<>();
        items.addAll(note_list);
        notifyDataSetChanged();
    }

    public void bindItem(ThemeViewHolder holder, int position) {
        VerseNote verse = items.get(position);
        holder.titleView.setText(verse.title);
        holder.noteView.setText(verse.nota);
        // Unlike the other card adapters, the two tags differ here: the title becomes the
        // "palavra" extra and the verses the "texto" extra.
        holder.cardView.setTag(R.string.livro, verse.title);
        holder.cardView.setTag(R.string.versiculo, verse.verses);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tags are read at tap time, so a recycled holder sends the values from its
                // latest bind. A null title or null verses reaches the extras as the string
                // "null".
                Log.v("Cliquei Card", String.valueOf(v.getTag(R.string.versiculo)));
                Intent intent = new Intent(v.getContext(), DicionarioInsideActivity.class);
                intent.putExtra("palavra", String.valueOf(v.getTag(R.string.livro)));
                intent.putExtra("texto", String.valueOf(v.getTag(R.string.versiculo)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
            }
        });

    }

    public ThemeViewHolder newViewHolder(ViewGroup parent, int type) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardtemaslayout, parent, false);
        return new ThemeViewHolder(v, context);
    }

}
