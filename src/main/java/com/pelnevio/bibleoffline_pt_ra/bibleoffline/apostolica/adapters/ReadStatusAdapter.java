/*
 * Shows a list of VerseNote entries as cards, each with a title and a check icon tinted by the
 * entry's read flag. Tapping a card does nothing. RecyclerView calls onCreateViewHolder, which
 * hands off to createItemView to inflate the card and look up its views, then calls
 * onBindViewHolder, which casts the holder and hands off to bindItem to fill it. The constructor
 * reads the "versaob" value from the "Options" preferences and also keeps a preferences editor and
 * a backup manager.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.adapters;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.data.VerseNote;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.List;

public class ReadStatusAdapter extends RecyclerView.Adapter {
    String version;
    private List<VerseNote> items;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;

    Boolean flag = false;

    public Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds only because createItemView always returns a ReadStatusViewHolder; any
        // other holder type would throw ClassCastException here.
        this.bindItem((ReadStatusViewHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createItemView(parent, viewType);
    }


    /**
     * The list is stored by reference, so getItemCount and bindItem see the caller's list
     * directly.
     */
    public ReadStatusAdapter(List<VerseNote> items, Context context) {
        this.items = items;
        this.context = context;
        backupManager = new BackupManager(this.context);
        prefs = this.context.getSharedPreferences("Options", context.MODE_PRIVATE);
        // If "versaob" was never saved, the string resource of the same name is used as the
        // default.
        version = prefs.getString("versaob", this.context.getString(R.string.versaob));
        prefsEditor = prefs.edit();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    public void bindItem(final ReadStatusViewHolder holder, int position) {
        final VerseNote item = items.get(position);
        holder.title.setText(item.title);
        // Both tag keys hold the same verses value.
        holder.card.setTag(R.string.livro, item.verses);
        holder.card.setTag(R.string.versiculo, item.verses);
        // Both branches set a filter because holders are recycled; without the else branch, a card
        // reused for an unread entry would keep the blue tint of an earlier read one.
        if (item.lida) {
            holder.imageDone.setColorFilter(ContextCompat.getColor(holder.card.getContext(), R.color.primary_blue), PorterDuff.Mode.SRC_IN);
        } else {
            holder.imageDone.setColorFilter(ContextCompat.getColor(holder.card.getContext(), R.color.transparent_black), PorterDuff.Mode.SRC_IN);
        }

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking a card has no action
    }
});









    }


    public ReadStatusViewHolder createItemView(ViewGroup parent, int viewType) {

        // Inflate the layout, initialize the View Holder
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardoracaolayout, parent, false);
        return new ReadStatusViewHolder(v, this.context);

    }



    public class ReadStatusViewHolder extends RecyclerView.ViewHolder{
        protected TextView title;
        protected CardView card;
        protected ImageView imageDone;


        public ReadStatusViewHolder(View itemView, Context c) {
            super(itemView);
            // These ids must exist in cardoracaolayout, or the fields stay null and bindItem fails
            // with NullPointerException.
            title = (TextView)  itemView.findViewById(R.id.title);
            imageDone = (ImageView) itemView.findViewById(R.id.imagedone);
            card = (CardView)itemView.findViewById(R.id.card_view);
        }


    }

}
