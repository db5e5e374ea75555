/*
 * Shows a wearable list of color swatches. When the user taps one, it saves the color as an int
 * under the "corfontetexto" key of the "Options" shared preferences and then closes. onCreate
 * loads the color strings and names from resources and feeds them to ColorAdapter. It then scrolls
 * the list to the entry whose color equals the stored value. Each row is a ColorPickerItem that
 * animates its circle and label as it enters or leaves the list center, and scrolling slides the
 * header up. The Wearable API client is built in onCreate, connected in onStart and disconnected
 * in onStop, so onCreate must run before the other two.
 */
package com.pelnevio.bibleoffline_pt_ra;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.BoxInsetLayout;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

/**
 * onCreate registers the activity as the list's click listener and its scroll listener. That is
 * how onClick and onAbsoluteScrollChange below receive the list's events.
 */
public class WatchFaceConfigActivity extends Activity
        implements WearableListView.ClickListener, WearableListView.OnScrollListener {

    private SharedPreferences prefs;
    /**
     * A single editor is created in onCreate and reused by onClick, which writes and commits
     * through it.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Holds the stored text color read in onCreate, or the amber resource color when the key is
     * absent. It is only used to pick the starting scroll position.
     */
    int textColor;
    private BackupManager backupManager;
    private GoogleApiClient apiClient;
    /**
     * Moved up by onAbsoluteScrollChange as the list scrolls.
     */
    private TextView header;
    /**
     * Keeps the row typed as ColorPickerItem, so that after a cast onBindViewHolder and onClick
     * can reach bindColor and getDefaultColor.
     */
    private static class ColorHolder extends WearableListView.ViewHolder {
        private final ColorPickerItem colorItem;

        public ColorHolder(ColorPickerItem colorItem) {
            super(colorItem);
            this.colorItem = colorItem;
        }
    }

    private static class ColorPickerItem extends LinearLayout
            implements WearableListView.OnCenterProximityListener {

        private final CircledImageView colorCircle;
        private final TextView label;

        private final ObjectAnimator growCircle;
        private final ObjectAnimator shrinkCircle;
        private final ObjectAnimator fadeLabelIn;
        private final ObjectAnimator fadeLabelOut;
        private final AnimatorSet growAnimator;
        private final AnimatorSet shrinkAnimator;
        private final float selectedRadius;
        private final float normalRadius;

        public ColorPickerItem(Context context) {
            super(context);

            View.inflate(context, R.layout.color_picker_item, this);
            label = (TextView) findViewById(R.id.label);
            colorCircle = (CircledImageView) findViewById(R.id.color);

            normalRadius = colorCircle.getCircleRadius();
            // Off-center rows use three quarters of the layout's radius. For example, a normal
            // radius of 20 gives an off-center radius of 15.
            selectedRadius = normalRadius * 0.75f;

            // These start values are only initial. onCenterPosition and onNonCenterPosition
            // overwrite them with the current radius and alpha before each start.
            shrinkCircle = ObjectAnimator.ofFloat(
                    colorCircle, "circleRadius", normalRadius, selectedRadius);
            fadeLabelOut = ObjectAnimator.ofFloat(label, "alpha", 1f, 0.5f);
            shrinkAnimator = new AnimatorSet().setDuration(150);
            shrinkAnimator.playTogether(shrinkCircle, fadeLabelOut);

            growCircle = ObjectAnimator.ofFloat(
                    colorCircle, "circleRadius", selectedRadius, normalRadius);
            fadeLabelIn = ObjectAnimator.ofFloat(label, "alpha", 0.5f, 1f);
            growAnimator = new AnimatorSet().setDuration(150);
            growAnimator.playTogether(growCircle, fadeLabelIn);
        }


        @Override
        public void onCenterPosition(boolean selected) {
            // A true flag animates from the current radius and alpha back to full size and
            // opacity, and false snaps there at once. Cancelling the opposite set first stops both
            // sets from driving the same properties. The isRunning check avoids restarting a grow
            // that is already under way.
            if (selected) {
                shrinkAnimator.cancel();
                if (!growAnimator.isRunning()) {
                    // Starting from the live values lets an interrupted shrink reverse smoothly,
                    // without first jumping to the off-center size.
                    growCircle.setFloatValues(colorCircle.getCircleRadius(), normalRadius);
                    fadeLabelIn.setFloatValues(label.getAlpha(), 1f);
                    growAnimator.start();
                }
            } else {
                growAnimator.cancel();
                colorCircle.setCircleRadius(normalRadius);
                label.setAlpha(1f);
            }
        }


        @Override
        public void onNonCenterPosition(boolean selected) {
            // Mirrors onCenterPosition. It shrinks the circle to selectedRadius and fades the
            // label to 0.5 alpha, animated when the flag is true and immediately otherwise.
            if (selected) {
                growAnimator.cancel();
                if (!shrinkAnimator.isRunning()) {
                    shrinkCircle.setFloatValues(colorCircle.getCircleRadius(), selectedRadius);
                    fadeLabelOut.setFloatValues(label.getAlpha(), 0.5f);
                    shrinkAnimator.start();
                }
            } else {
                shrinkAnimator.cancel();
                colorCircle.setCircleRadius(selectedRadius);
                label.setAlpha(0.5f);
            }
        }


        private void bindColor(String color, String name) {
            label.setText(name);
            // The literal entry "Amber" takes its color from a resource. Every other value must be
            // a string that Color.parseColor accepts, or it throws IllegalArgumentException.
            if (color.contentEquals("Amber"))
                colorCircle.setCircleColor(getResources().getColor(R.color.material_bible_offline_amber));
            else
                colorCircle.setCircleColor(Color.parseColor(color));
        }

        /**
         * Returns the CircledImageView's default circle color, which onClick stores as the chosen
         * text color.
         */
        private int getDefaultColor() {
            return colorCircle.getDefaultCircleColor();
        }
    }

    private class ColorAdapter extends WearableListView.Adapter {

        /**
         * These are parallel arrays indexed by list position. colorNames needs at least as many
         * entries as colorValues, because getItemCount counts only colorValues.
         */
        private final String[] colorValues;
        private final String[] colorNames;

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItemHolder(viewGroup, i);
        }

        public ColorAdapter(String[] colorValues, String[] colorNames) {
            this.colorValues = colorValues;
            this.colorNames = colorNames;
        }


        /**
         * Each holder gets a fresh ColorPickerItem. viewType is ignored because all rows are built
         * the same way.
         */
        public ColorHolder createItemHolder(ViewGroup parent, int viewType) {
            return new ColorHolder(new ColorPickerItem(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
            ColorHolder colorHolder = (ColorHolder) holder;
            String color = colorValues[position];
            String name = colorNames[position];
            colorHolder.colorItem.bindColor(color, name);
            RecyclerView.LayoutParams layoutParams =
                    new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            int colorPickerMargin = (int) getResources().getDimension(
                    R.dimen.digital_config_color_picker_item_margin);
            // Only the first row gets a top margin and only the last row a bottom margin, which
            // pads both ends of the list. With a single color, position 0 matches first, so that
            // row gets only the top margin.
            if (position == 0) {
                layoutParams.setMargins(0, colorPickerMargin, 0, 0);
            } else if (position == (colorValues.length - 1)) {
                layoutParams.setMargins(0, 0, 0, colorPickerMargin);
            } else {
                layoutParams.setMargins(0, 0, 0, 0);
            }
            colorHolder.itemView.setLayoutParams(layoutParams);

        }

        @Override
        public int getItemCount() { return colorValues.length; }
    }

    @Override
    public void onTopEmptyRegionClick() {
        // Not handled
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // Saves the tapped row's color with a synchronous commit, so the value is written before
        // finish closes the activity.
        ColorHolder colorHolder = (ColorHolder) viewHolder;
        Log.v("DigitalWatchFaceConfig", "Cliquei na cor: "+colorHolder.colorItem.getDefaultColor());
        prefsEditor.putInt("corfontetexto", colorHolder.colorItem.getDefaultColor());
        prefsEditor.commit();
        finish();  // Done; no further UI interaction necessary
    }

    @Override
    public void onScroll(int yOffset) {
        // Not handled
    }

    @Override
    public void onAbsoluteScrollChange(int yOffset) {
        // Clamps the value so the header only moves up. A yOffset of 30 gives -30. A yOffset of
        // -10 would give 10, which is clamped to 0, leaving the header at its layout position.
        float newTranslation = Math.min(-yOffset, 0);
        header.setTranslationY(newTranslation);
    }

    @Override
    public void onScrollStateChanged(int yOffset) {
        // Not handled
    }

    @Override
    public void onCentralPositionChanged(int yOffset) {
        // Not handled
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_config);

        backupManager = new BackupManager(this);
        prefs = this.getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        header = (TextView) findViewById(R.id.header);
        WearableListView listView =
                (WearableListView) findViewById(R.id.color_picker);
        ((BoxInsetLayout) findViewById(R.id.content)).setOnApplyWindowInsetsListener(
                new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                        // On square screens this adds the start padding from resources and keeps
                        // the other paddings. Round screens are left as they are.
                        if (!windowInsets.isRound()) {

                            view.setPaddingRelative(
                                    getResources().getDimensionPixelSize(
                                            R.dimen.content_padding_start),
                                    view.getPaddingTop(),
                                    view.getPaddingEnd(),
                                    view.getPaddingBottom());
                        }
                        // Passing the insets on to the view keeps its default inset handling.
                        return view.onApplyWindowInsets(windowInsets);
                    }
                });

        listView.setHasFixedSize(true);
        listView.setClickListener(this);
        listView.addOnScrollListener(this);

        String[] colorValues = getResources().getStringArray(R.array.color_array);
        String[] colorNames = getResources().getStringArray(R.array.name_color_array);

        listView.setAdapter(new ColorAdapter(colorValues, colorNames));
        // The fallback is the same amber color that the "Amber" entry resolves to, so with no
        // saved value the loop below finds that entry.
        textColor = prefs.getInt("corfontetexto", getResources().getColor(R.color.material_bible_offline_amber));
        // Select the entry matching the stored text color
        for (int i = 0; i < colorValues.length; i++) {
            // Colors are compared the same way bindColor resolves them: "Amber" through the
            // resource color and every other entry by parsing. The loop stops at the first match,
            // and if nothing matches the list stays at its start.
            if (colorValues[i].contentEquals("Amber")){
                if (getResources().getColor(R.color.material_bible_offline_amber) == textColor) {
                    listView.scrollToPosition(i);
                    break;
                }
            }
            else if (Color.parseColor(colorValues[i]) == textColor) {
                listView.scrollToPosition(i);
                break;
            }
        }

        // Every callback only logs, and only when the tag is loggable at DEBUG.
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        if (Log.isLoggable("DigitalWatchFaceConfig", Log.DEBUG)) {
                            Log.d("DigitalWatchFaceConfig", "onConnected: " + bundle);
                        }
                    }
                    @Override
                    public void onConnectionSuspended(int cause) {
                        if (Log.isLoggable("DigitalWatchFaceConfig", Log.DEBUG)) {
                            Log.d("DigitalWatchFaceConfig", "onConnectionSuspended: " + cause);
                        }
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        if (Log.isLoggable("DigitalWatchFaceConfig", Log.DEBUG)) {
                            Log.d("DigitalWatchFaceConfig", "onConnectionFailed: " + connectionResult);
                        }

                    }
                })
                .addApi(Wearable.API)
                .build()
        ;

    }

    @Override
    protected void onStart() {
        super.onStart();
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        // Disconnects only a client that exists and is connected, pairing with the connect in
        // onStart.
        if (null != apiClient && apiClient.isConnected()) {
            apiClient.disconnect();
        }
        super.onStop();
    }

}
