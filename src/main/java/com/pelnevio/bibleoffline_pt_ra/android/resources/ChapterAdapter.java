package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of chapter numbers from 1 to count. When readFlag is set, each cell also shows a read mark
 * taken from the "Options" preferences.
 */
public class ChapterAdapter extends RecyclerView.Adapter {

    // Data
    private List<String> labels;
    private List<Boolean> read;
    private Integer theme;
    private SharedPreferences prefs;
    private ItemClickListener listener;
    private Boolean readFlag;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ChapterViewHolder) holder, position);
    }




    // data is passed into the constructor
    public ChapterAdapter(int count, Integer theme, Boolean readFlag, Context context, String BookKey, ItemClickListener itemClickListener) {

        // theme and readFlag are unboxed later, so neither may be null. Example: count 3 gives
        // labels "1", "2", "3" and checks keys read_<BookKey>_1 to read_<BookKey>_3.
        this.theme = theme;
        labels = new ArrayList<String>(count);
        read = new ArrayList<Boolean>(count);
        this.readFlag = readFlag;

        prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);


        for (int i = 0 ; i < count ; i++) {
            labels.add(String.valueOf(i + 1));
            // read is filled only when readFlag is true. Otherwise it stays empty, and
            // bindViewHolder reads it only under the same flag.
            if (readFlag) {

                if (prefs.getBoolean("read_" + BookKey + "_" + (i+1), false)) {
                    read.add(true);
                } else {
                    read.add(false);
                }
            }

        }
        this.listener = itemClickListener;
    }

    // inflates the cell layout from xml when needed

    /**
     * CREATE A VIEW HOLDER
     * @param parent the parent view
     * @return a view holder instance
     */
    public ChapterViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);


        return new ChapterViewHolder(itemView);
    }

    // binds the data to the textview in each cell

    /**
     * FILL THE VIEW HOLDER ZONE
     * @param holder the view holder to be filled
     * @param position item position
     */
    public void bindViewHolder(ChapterViewHolder holder,  final int position) {


        String cachedTocItem = labels.get(position);
        holder.textView.setText(cachedTocItem);

        // A theme of 1 gives white text on a white border, 0 gives black text on a black border,
        // and any other value gives black text on the default border.
        if (theme == 1){
            holder.textView.setTextColor(ContextCompat.getColor(holder.textView.getContext(), R.color.white));

            holder.textView.setBackgroundResource(R.drawable.border_textview_white);
        } else if (theme == 0){

            holder.textView.setTextColor(ContextCompat.getColor(holder.textView.getContext(), R.color.black));

            holder.textView.setBackgroundResource(R.drawable.border_textview_black);
        } else {

            holder.textView.setTextColor(ContextCompat.getColor(holder.textView.getContext(), R.color.black));

            holder.textView.setBackgroundResource(R.drawable.border_textview);
        }

        if (readFlag) {
            // A read cell shows only one mark: imageView for every theme except 1, which uses
            // blackImageView. An unread cell hides both marks, so a recycled view does not keep an
            // earlier one.
            if (read.get(position)) {

               if (theme != 1){
                    holder.imageView.setVisibility(View.VISIBLE);
               } else {
                    holder.blackImageView.setVisibility(View.VISIBLE);
                }
            } else {
                holder.imageView.setVisibility(View.GONE);
                holder.blackImageView.setVisibility(View.GONE);
            }
        }



        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener must be non-null. It receives the position captured at bind time.
                listener.onItemClick(v, position);
            }
        });

    }

    // total number of cells

    /**
     * GET THE ACTUAL ITEM COUNT
     */
    @Override
    public int getItemCount() {
        return labels.size();

    }


    // stores and recycles views as they are scrolled off screen

    public static class ChapterViewHolder extends RecyclerView.ViewHolder {

        // Attributes
        protected TextView textView;
        protected ImageView imageView;

        protected ImageView blackImageView;

        public ChapterViewHolder(View view) {

            super(view);

            // Assign attributes
            textView = (TextView)view.findViewById(com.facebook.R.id.text);
            // The text and image ids come from com.facebook.R, while imageblack comes from the
            // app's R. All three must exist in R.layout.item; otherwise findViewById returns null.
            imageView = (ImageView)view.findViewById(com.facebook.R.id.image);
            blackImageView = (ImageView)view.findViewById(R.id.imageblack);

        }
    }

    /**
     * INTERFACE FOR CLICK LISTENER
     */
    public interface ItemClickListener {

        void onItemClick(View view, int position);
    }
}
