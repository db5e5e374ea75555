/*
 * Shows VerseNote entries as cards: onCreateViewHolder inflates cardtemaslayout, and
 * TopicViewHolder looks up its title, nota and card views once per holder. onBindViewHolder fills
 * those views from the item at the position and stores the title and verses on the card as tags.
 * The click listener reads the tags back from the clicked view to build the intent. The
 * constructor keeps the caller's list as given, and updateTopics swaps in a copy.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.data.VerseNote;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.temas.TemasInsideActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Topic cards (title and initial letter). Tapping one opens TemasInsideActivity with the topic's
 * title as "palavra" and its "@"-separated references as "verses".
 */
public class TopicAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * Held as the caller's own list until updateTopics replaces it, so changes the caller makes
     * before then show only after a notify.
     */
    private List<VerseNote> items;

    public TopicAdapter(List<VerseNote> list, Context c) {
        items = list;
        this.context = c;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies the list, so later changes to the caller's list only show after another call.
     */
    public void updateTopics(List<VerseNote> topics) {
        items = new ArrayList<>();
        items.addAll(topics);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardtemaslayout, parent, false);
        return new TopicViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TopicViewHolder topicHolder = (TopicViewHolder) holder;
        // Keys the tags by string resource ids, which are unique in the app, so livro and
        // versiculo cannot collide with other tags on the card.
        VerseNote topic = items.get(position);
        topicHolder.titleView.setText(topic.title);
        topicHolder.noteView.setText(topic.nota);
        // The listener reads the values from the view it receives instead of capturing topic, so
        // one listener per bind always sees the values of the last bind.
        topicHolder.cardView.setTag(R.string.livro, topic.title);
        topicHolder.cardView.setTag(R.string.versiculo, topic.verses);
        topicHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), TemasInsideActivity.class);
                // String.valueOf turns a null tag into the text "null", so a topic without verses
                // still sends a non-null extra.
                intent.putExtra("palavra", String.valueOf(v.getTag(R.string.livro)));
                intent.putExtra("verses", String.valueOf(v.getTag(R.string.versiculo)));
                // The adapter is built with the application context, which needs NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
            }
        });
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder {

        protected TextView titleView;
        protected TextView noteView;
        protected CardView cardView;

        public TopicViewHolder(View itemView) {
            super(itemView);
            // Looked up once here so that binding a recycled row does no more view searches.
            titleView = (TextView) itemView.findViewById(R.id.title);
            noteView = (TextView) itemView.findViewById(R.id.nota);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
        }
    }
}
