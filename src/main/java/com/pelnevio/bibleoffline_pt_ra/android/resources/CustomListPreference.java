/*
 * Shows a list preference as a dialog of rows, each with a label and a button whose background
 * comes from the row position. Tapping a row or its button saves the chosen entry value and
 * reopens the settings screen. onPrepareDialogBuilder must run first, because it loads the entries
 * and entryValues arrays that the adapter and row holders index by position. A selection parses
 * entryValues[position] as an int and stores it as "modo" and "modo2" in the private "Options"
 * preferences. It then sets "NEW_modo" in the default preferences, notifies the backup manager,
 * dismisses the dialog, starts SettingsActivity on GeneralPreferenceFragment and finishes the
 * current activity.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.SettingsActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.SettingsActivity.GeneralPreferenceFragment;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.ArrayList;

public class CustomListPreference extends ListPreference {
    /**
     * Static, so each new instance's constructor replaces the preferences, editor and backup
     * manager that the click handlers of every instance use.
     */
    private static SharedPreferences prefs;
    private static Editor prefsEditor;
    private static BackupManager backupManager;
    ColorListAdapter adapter = null;
    ArrayList<Button> buttons;
    Context context;
    private LayoutInflater inflater;
    
    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        buttons = new ArrayList<Button>();
        backupManager = new BackupManager(this.context);
        prefs = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    /**
     * Filled in onPrepareDialogBuilder and read by the adapter and holders by position, so they
     * must be set before the adapter builds any row.
     */
    CharSequence[] entries;
    CharSequence[] entryValues;

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        entries = getEntries();
        entryValues = getEntryValues();

        Log.v("Evento", entries.length+" "+entryValues.length);

        // The arrays are parallel: row i shows entries[i] and saves entryValues[i], so a length
        // mismatch would misalign labels and values.
        if (entries == null || entryValues == null || entries.length != entryValues.length ) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array which are both the same length");
        }
        adapter = new ColorListAdapter(context);
        // The builder's own item callback does nothing; saving happens only in the listeners
        // attached to each row view and its button.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Selection is handled by the click listeners set up in the adapter.
            }
        });
    }

    private class ColorListAdapter extends BaseAdapter {

        public ColorListAdapter(Context context) {
        }

        // One view type per row, so a row view is only ever reused for its own position.
        public int getViewTypeCount() {
            return getCount();
        }

        public int getCount() {
            return entries.length;
        }

        public Object getItem(int position) {
            // Item and id are both just the position; nothing is looked up from the arrays here.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public int getItemViewType(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

        	ColorViewHolder holder = null;
            // Because each position has its own view type, a recycled view always comes back for
            // the same position, so its holder, label, button and captured position remain
            // correct.
            if(convertView != null) {
                holder = (ColorViewHolder) convertView.getTag();
            } else {
                // Inflation, holder setup and both click listeners happen only on this first
                // creation of a position's row.
                convertView = inflater.inflate(R.layout.custom_list_preference_row, parent, false);
                holder = new ColorViewHolder(convertView, position);
                convertView.setTag(holder);
                convertView.setClickable(true);
                convertView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                            // The entry value must be a decimal integer string, for example "3"
                            // gives 3; any other text throws NumberFormatException.
                            int selectedColor = Integer.valueOf((String) entryValues[position]);

                            prefsEditor.putInt("modo", selectedColor);
                            prefsEditor.putInt("modo2", selectedColor);
                            // commit writes synchronously, so the stored values exist before the
                            // settings activity is restarted below.
                            prefsEditor.commit();
                            backupManager.dataChanged();

                            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                            Editor edt = settings.edit();
                            // "NEW_modo" is true only when the chosen value is exactly 1 and false
                            // for every other value.
                            if(selectedColor!=1){
                                edt.putBoolean("NEW_modo", false);
                            }else{
                                edt.putBoolean("NEW_modo", true);
                            }
                            edt.commit();

                            // Closes the dialog before launching the replacement screen, so it
                            // does not remain tied to the activity being finished.
                            getDialog().dismiss();
                            // Opens a fresh SettingsActivity directly on GeneralPreferenceFragment
                            // without the header list and without a transition animation; the
                            // current activity is finished only when the context is an Activity.
                            Intent intent = new Intent(context, SettingsActivity.class);
                            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                                    GeneralPreferenceFragment.class.getName() );
                            intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            context.startActivity(intent);
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }

                    }
                }); 
            }

            return convertView;
        }

    	/**
    	 * Binds a row's label text and button once, at inflation, for the position it was created
    	 * for.
    	 */
    	class ColorViewHolder {
            private TextView label = null;
            private Button button = null;

            ColorViewHolder(View row, final int position) {
                label = (TextView)row.findViewById(R.id.custom_list_view_row_text_view);
                label.setText(entries[position]);
                button = (Button)row.findViewById(R.id.custom_list_view_row_radio_button);
                // The button id is set to the position, so the shared handler below recovers the
                // index through getId; for example the row at position 4 gets id 4 and saves
                // entryValues[4].
                button.setId(position);
                Log.v("position: ", position+"");
                // Positions 0 to 14 each select a fixed drawable; position 0 and any position
                // above 14 use R.drawable.material_white.
                switch(position){
                
                case 0:
                button.setBackgroundResource(R.drawable.material_white);
                break;
                case 1:
                button.setBackgroundResource(R.drawable.material_black);
                break;
                case 2:
                button.setBackgroundResource(R.drawable.material_red);
                break;
                case 3:
                button.setBackgroundResource(R.drawable.material_pink);
                break;
                case 4:
                button.setBackgroundResource(R.drawable.material_purple);
                break;
                case 5:
                button.setBackgroundResource(R.drawable.material_dpurple);
                break;
                case 6:
                button.setBackgroundResource(R.drawable.material_indigo);
                break;
                case 7:
                button.setBackgroundResource(R.drawable.material_blue);
                break;
                case 8:
                button.setBackgroundResource(R.drawable.material_lblue);
                break;
                case 9:
                button.setBackgroundResource(R.drawable.material_cyan);
                break;
                case 10:
                button.setBackgroundResource(R.drawable.material_teal);
                break;
                case 11:
                button.setBackgroundResource(R.drawable.material_green);
                break;
                case 12:
                button.setBackgroundResource(R.drawable.material_orange);
                break;
                case 13:
                button.setBackgroundResource(R.drawable.material_brown);
                break;
                case 14:
                button.setBackgroundResource(R.drawable.material_bgrey);
                break;
                default:
                button.setBackgroundResource(R.drawable.material_white);
                break;
                };
                
                buttons.add(button);
                // Repeats the row handler's save and restart steps, but takes the index from the
                // button id and does not add FLAG_ACTIVITY_NO_ANIMATION to the intent.
                button.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
                                int id = v.getId();
                                int selectedColor = Integer.valueOf((String) entryValues[id]);
                                
                                prefsEditor.putInt("modo", selectedColor);
                                prefsEditor.putInt("modo2", selectedColor);
                                prefsEditor.commit();
                                backupManager.dataChanged();
                                
                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                                Editor edt = settings.edit();                                
                                if(selectedColor!=1){
                                    edt.putBoolean("NEW_modo", false);
                                }else{
                                	edt.putBoolean("NEW_modo", true);
                                }
                                edt.commit();

                                getDialog().dismiss();
                                Intent intent = new Intent(context, SettingsActivity.class);
                                intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                                        GeneralPreferenceFragment.class.getName() );
                                intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
                                context.startActivity(intent);
                                if (context instanceof Activity) {
                                    ((Activity) context).finish();
                                }
                            }
						});
            }
        }    
    }
}
