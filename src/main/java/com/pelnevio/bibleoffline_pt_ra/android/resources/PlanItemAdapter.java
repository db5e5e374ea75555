/*
 * Shows one ListItem per reading of a plan day and keeps three things in step: the item's checked
 * flag, its check box and the boolean stored under its prefKey. A tick updates the item first,
 * then writes the preference and asks BackupManager for a backup. A tap on the title builds an
 * Intent with the item's planCode, day and dayCount plus a tab index, then starts the reading or
 * devotional screen.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.List;

/**
 * The readings of one plan day, each with a check box. Ticking stores the item's prefKey in the
 * "Options" preferences; tapping the title opens the devotional (keys with "_devotional_") or the
 * reading, the one after the last "_" of its key "<plan>_<day>_<reading>".
 */
public class PlanItemAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference; clicks change checked on these same objects, so a later rebind shows the
     * ticked state.
     */
    private List<ListItem> items;
    private Activity activity;
    private PlanItemListener listener;
    private SharedPreferences prefs;
    private BackupManager backupManager;

    public PlanItemAdapter(List<ListItem> items, Activity activity, PlanItemListener listener) {
        this.items = items;
        this.activity = activity;
        this.listener = listener;
        prefs = activity.getSharedPreferences("Options", Context.MODE_PRIVATE);
        backupManager = new BackupManager(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan_day, parent, false);
        return new PlanItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlanItemViewHolder row = (PlanItemViewHolder) holder;
        final ListItem item = items.get(position);

        row.titleView.setText(item.title);
        row.checkBox.setOnClickListener(null);
        // The state comes from the item, not the view, because a recycled check box may still show
        // the previous row's tick.
        row.checkBox.setChecked(item.checked);
        row.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.checked = ((CheckBox) v).isChecked();
                // commit writes synchronously, so the value is stored before dataChanged asks for
                // the backup.
                prefs.edit().putBoolean(item.prefKey, item.checked).commit();
                // This only requests a backup; the platform decides when it actually runs.
                backupManager.dataChanged();
            }
        });
        row.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // prefKey must be non-null. A devotional key always opens tab 0.
                if (item.prefKey.contains("_devotional_")) {
                    intent = new Intent(activity, DevPlanoTextoActivity.class);
                    intent.putExtra("bibleoffline.newplano.PLANO_TAB_VER", 0);
                } else {
                    intent = new Intent(activity, NewPlanoTexto.class);
                    // Example: prefKey "p12_3_2" yields "2", so tab 2 opens. A non-numeric tail
                    // throws NumberFormatException.
                    intent.putExtra("bibleoffline.newplano.PLANO_TAB_VER",
                            Integer.parseInt(item.prefKey.substring(item.prefKey.lastIndexOf('_') + 1)));
                }
                intent.putExtra("bibleoffline.newplano.PLANO", item.planCode);
                intent.putExtra("bibleoffline.newplano.PLANO_TAB", item.day);
                intent.putExtra("bibleoffline.newplano.PLANO_TAB_TOTAL", item.dayCount);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the check box and title views once at creation, so each bind skips findViewById.
     */
    public static class PlanItemViewHolder extends RecyclerView.ViewHolder {

        protected CheckBox checkBox;
        protected TextView titleView;

        public PlanItemViewHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.plan_item_check);
            titleView = (TextView) view.findViewById(R.id.plan_item_title);
        }
    }

    /**
     * Passed by PlanDaysFragment, which handles nothing from the rows: it declares no callbacks.
     */
    public interface PlanItemListener {
    }
}
