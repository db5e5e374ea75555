/*
 * Lists reading-progress rows, each with a title, a percentage and a count, and lets the user
 * reset or complete a book's progress from a dialog. Binding fills the text, highlights three
 * fixed rows and installs a fresh RowClickListener on the holder; the holder turns both taps and
 * long presses into that callback. The callback first reports the click to the
 * ProgressItemClickListener. For items with a bookKey it then shows a dialog whose buttons rewrite
 * the read_ and readtotal_ keys in the "Options" preferences, tell BackupManager the data changed,
 * and restart ProgressActivity. selectedItems drives each row's activated state.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.progress.ProgressActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.List;

// Adapter for a RecyclerView

public class ProgressAdapter extends RecyclerView.Adapter {

    // Data
    public List<ListItem> items;
    /**
     * Keyed by adapter position; a position with no entry counts as not selected when binding.
     */
    public SparseBooleanArray selectedItems;

    private ProgressItemClickListener listener;
    /**
     * These three fields are assigned by the dialog buttons each time one is pressed, not by the
     * constructor.
     */
    private SharedPreferences prefs;
    private BackupManager backupManager;
    private SharedPreferences.Editor prefsEditor;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ProgressViewHolder) holder, position);
    }

    /**
     * CONSTRUCTOR
     * @param data
     */
    public ProgressAdapter(List<ListItem> data, ProgressItemClickListener itemClickListener) {

        // A null list is rejected at once, since getItemCount and binding dereference it.
        if (data == null) {

            throw new IllegalArgumentException("modelData must not be null");
        }

        this.listener = itemClickListener;
        this.items = data;

        // Starts empty, so no row is activated until entries are added.
        selectedItems = new SparseBooleanArray();
    }

    /**
     * CREATE A VIEW HOLDER
     * @param parent the parent view
     * @param viewType
     * @return a view holder instance
     */
    public ProgressViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
        return new ProgressViewHolder(itemView);
    }

    /**
     * FILL THE VIEW HOLDER
     * @param holder the view holder to be filled
     * @param position item position
     */
    public void bindViewHolder(final ProgressViewHolder holder, final int position) {


        final ListItem item = items.get(position);

        // String.valueOf turns a null title into the text "null" instead of failing.
        holder.nameView.setText(String.valueOf(item.title));
        holder.percentageView.setText(item.percentText);
        holder.completedView.setText(item.countText);




        // Highlight rows 0, 6 and 11
            if (position == 0 || position == 6 || position == 11){
                holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.light_grey_500));
                holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
                holder.completedView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
                holder.percentageView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            } else {
                // A recycled row may come from a highlighted position, so the plain look is put back.
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                holder.nameView.setTextColor(holder.plainColors[0]);
                holder.completedView.setTextColor(holder.plainColors[1]);
                holder.percentageView.setTextColor(holder.plainColors[2]);
            }


        // Activated state is set on every bind so a recycled row does not keep another position's
        // state.
        holder.itemView.setActivated(selectedItems.get(position, false));

        // Define listener of row item

        holder.setListener(new ProgressViewHolder.RowClickListener() {

            @Override
            public void onClick(View view, int position, boolean isLongClick) {

                    // Every tap or long press is reported first, including rows without a bookKey,
                    // which then get no dialog.
                    listener.onItemClick(view, position);

                    // Only rows backed by a book get the dialog; each button checks bookKey again
                    // before writing.
                    if (item.bookKey != null) {

                        new AlertDialog.Builder(holder.nameView.getContext())
                                .setTitle(holder.nameView.getContext().getString(R.string.menu_progress))
                                .setMessage(holder.nameView.getContext().getString(R.string.progress_action_reset_dialog, item.title))
                                .setPositiveButton(holder.nameView.getContext().getString(R.string.progress_action_reset_dialog_reset), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (item.bookKey != null) {

                                            backupManager = new BackupManager(holder.nameView.getContext());

                                            prefs = holder.nameView.getContext().getSharedPreferences("Options", Context.MODE_PRIVATE);
                                            prefsEditor = prefs.edit();


                                            // Keys are 1-based, from read_<bookKey>_1 to
                                            // read_<bookKey>_N, with N taken from
                                            // ResourceHelper.getChapterCount. These are the same
                                            // keys ChapterAdapter reads.
                                            for (int i = 1; i <= ResourceHelper.getChapterCount(item.bookKey); i++) {
                                                prefsEditor.putBoolean("read_" + item.bookKey + "_" + i, false);
                                            }
                                            // readtotal_ is zeroed to match the cleared flags.
                                            prefsEditor.putInt("readtotal_" + item.bookKey, 0);


                                            // commit writes synchronously, so the values are
                                            // stored before BackupManager is told and before the
                                            // new ProgressActivity reads them.
                                            prefsEditor.commit();
                                            backupManager.dataChanged();


                                            dialog.dismiss();

                                            // Starting a new ProgressActivity and finishing the
                                            // current one rebuilds the list from the saved values;
                                            // the cast needs the row's context to be an Activity.
                                            Intent myIntent = new Intent(holder.nameView.getContext(), ProgressActivity.class);

                                            holder.nameView.getContext().startActivity(myIntent);

                                            ((Activity) holder.nameView.getContext()).finish();


                                        } else {
                                            dialog.dismiss();
                                        }
                                    }
                                })
                                .setNegativeButton(holder.nameView.getContext().getString(R.string.progress_action_reset_dialog_completar), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (item.bookKey != null) {

                                            backupManager = new BackupManager(holder.nameView.getContext());

                                            prefs = holder.nameView.getContext().getSharedPreferences("Options", Context.MODE_PRIVATE);
                                            prefsEditor = prefs.edit();

                                            // i is declared outside the loop so its final value
                                            // can be used: with a chapter count of 3 the loop sets
                                            // read_<bookKey>_1 to _3 and exits with i = 4, so
                                            // readtotal_ becomes 3; a count of 0 gives 0.
                                            int i = 0;
                                            for (i = 1; i <= ResourceHelper.getChapterCount(item.bookKey); i++) {
                                                prefsEditor.putBoolean("read_" + item.bookKey + "_" + i, true);
                                            }
                                            prefsEditor.putInt("readtotal_" + item.bookKey, (i-1));


                                            prefsEditor.commit();
                                            backupManager.dataChanged();


                                            dialog.dismiss();

                                            // Same restart as the reset button, so the list shows
                                            // the book as fully read.
                                            Intent myIntent = new Intent(holder.nameView.getContext(), ProgressActivity.class);

                                            holder.nameView.getContext().startActivity(myIntent);

                                            ((Activity) holder.nameView.getContext()).finish();


                                        } else {
                                            dialog.dismiss();
                                        }
                                    }
                                })
                                .show();

                    }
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
     * INTERFACE FOR THE ITEM CLICK LISTENER
     */
    public interface ProgressItemClickListener {

        /**
         * Receives the clicked row view and the holder's position, before any dialog is shown.
         */
        void onItemClick(View view, int position);
    }

    /**
     * VIEW HOLDER FOR A ROW OF THE "item_progress" LAYOUT
     */
    public static final class ProgressViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        // Views
        public TextView nameView;
        public TextView percentageView;
        public TextView completedView;
        // Text colours of a row without the highlight: name, completed, percentage.
        ColorStateList[] plainColors;

        // Click listener
        private RowClickListener listener;

        private SharedPreferences prefs;

        int mode;

        public ProgressViewHolder(View itemView) {

            super(itemView);

            // Assign views
            nameView = (TextView)itemView.findViewById(R.id.txt_name);
            percentageView = (TextView)itemView.findViewById(R.id.porcentagem);
            completedView = (TextView)itemView.findViewById(R.id.completos);

            // Attach click listeners

            itemView.setOnClickListener(this);
            // Both clicks go to this holder, which forwards them to the RowClickListener set at
            // bind time; listener stays null until the first bind.
            itemView.setOnLongClickListener(this);

            prefs = itemView.getContext().getSharedPreferences("Options", Context.MODE_PRIVATE);

            // Read once per holder, so a change to "modo" only shows on holders created
            // afterwards.
            mode = prefs.getInt("modo", 0);

            // Mode 1 gives a white name and percentage with an accent-coloured count; any other
            // value only sets the name to dark grey.
            if (mode == 1) {
                nameView.setTextColor(Color.WHITE);
                percentageView.setTextColor(Color.WHITE);
                completedView.setTextColor(ResourceHelper.getThemeColor(itemView.getContext(), com.facebook.R.attr.colorAccent));
            } else {
                nameView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.light_grey_900));
            }
            // Captured after the mode colours are applied, so non-highlighted rows get back the
            // mode's look rather than the layout's defaults; the array order matches the three
            // setTextColor calls in bindViewHolder.
            plainColors = new ColorStateList[]{nameView.getTextColors(), completedView.getTextColors(), percentageView.getTextColors()};
        }

        /**
         * INTERFACE FOR CLICK LISTENER
         */
        public interface RowClickListener {

            void onClick(View view, int position, boolean isLongClick);
        }

        /**
         * SETTER FOR CLICK LISTENER
         * @param listener
         */
        public void setListener(RowClickListener listener) {

            this.listener = listener;
        }

        @Override
        public void onClick(View v) {

            // The position is read at click time rather than captured at construction.
            listener.onClick(v, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {

            listener.onClick(v, getPosition(), true);
            // Returning true consumes the long press so no ordinary click follows it; the
            // adapter's callback ignores isLongClick and treats both alike.
            return true;
        }
    }

}
