/*
 * Shows VerseNote entries as cards with a title and note text, and opens PersonagensInsideActivity
 * when a card is tapped. RecyclerView calls onCreateViewHolder, which hands off to createItemView
 * to inflate the card and find its views, then onBindViewHolder casts the holder and calls
 * bindItem. bindItem stores the entry's verses value as a tag on the card, and the click listener
 * reads that tag back to build the Intent. setItems swaps in a copied list and redraws every row.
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
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens.PersonagensInsideActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.ArrayList;
import java.util.List;

public class StudyCardAdapter extends RecyclerView.Adapter {
    String version;
    private List<VerseNote> items;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;

    Boolean flag = false;

    public Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast depends on createItemView always building a StudyViewHolder.
        this.bindItem((StudyViewHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createItemView(parent, viewType);
    }


    /**
     * The initial list is kept by reference, unlike setItems, which copies.
     */
    public StudyCardAdapter(List<VerseNote> items, Context context) {
        this.items = items;
        this.context = context;
        backupManager = new BackupManager(this.context);
        prefs = this.context.getSharedPreferences("Options", context.MODE_PRIVATE);
        version = prefs.getString("versaob", this.context.getString(R.string.versaob));
        prefsEditor = prefs.edit();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copying into a new ArrayList means later edits to the caller's list do not reach the
     * adapter. notifyDataSetChanged then rebinds every visible row. Passing null makes addAll
     * throw.
     */
    public void setItems(List<VerseNote> items) {
        this.items = new ArrayList<VerseNote>();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public void bindItem(StudyViewHolder holder, int position) {
        final VerseNote item = items.get(position);
        holder.title.setText(item.title);
        holder.note.setText(item.nota);
        // This tag is what the click listener later sends; the second tag holds the same value
        // under another key.
        holder.card.setTag(R.string.livro, item.verses);
        holder.card.setTag(R.string.versiculo, item.verses);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(view.getContext(), PersonagensInsideActivity.class);
                // The value comes from the clicked view's tag, set at its latest bind, so a
                // recycled card sends its current entry; a missing tag would be sent as the text
                // "null".
                intent.putExtra("item", String.valueOf(view.getTag(R.string.livro)) );
                // NEW_TASK lets startActivity work when the view's context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);

            }
        });

    }


    public StudyViewHolder createItemView(ViewGroup parent, int viewType) {

        // Inflate the layout, initialize the View Holder
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardestudoslayout, parent, false);
        return new StudyViewHolder(v, this.context);

    }



    public class StudyViewHolder extends RecyclerView.ViewHolder{
        protected TextView title;
        protected TextView note;
        protected CardView card;


        public StudyViewHolder(View itemView, Context c) {
            super(itemView);
            title = (TextView)  itemView.findViewById(R.id.title);
            // The layout must define the nota id, or note stays null and bindItem throws on
            // setText.
            note = (TextView) itemView.findViewById(R.id.nota);
            card = (CardView)itemView.findViewById(R.id.card_view);
        }


    }

}
