/*
 * The stored int lives in progress, which setProgress clamps to 0..max and persists, and
 * onBindView copies it into the layout's SeekBar each time the row is bound. During a drag the
 * value is held back until the touch ends, so the change listener sees one value at release
 * instead of every step. Changes made outside a drag, such as taps or key presses, are synced at
 * once.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.pelnevio.bibleoffline_pt_ra.paid.R;

/**
 * Preference with a SeekBar that stores an int. The range is 0..android:max (100 when not set).
 * A new value goes to the OnPreferenceChangeListener as an Integer and is saved if it accepts it.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    /**
     * Namespace used to read android:max from the XML attributes.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private int max;
    private int progress;
    /**
     * True from onStartTrackingTouch to onStopTrackingTouch.
     */
    private boolean tracking;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        max = attrs != null ? attrs.getAttributeIntValue(ANDROID_NS, "max", 100) : 100;
        setLayoutResource(R.layout.preference_seekbar);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar_preference);
        // The listener is detached while the bar is set up from the stored state and reattached
        // afterwards, so the setup changes reach no listener.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(max);
        seekBar.setProgress(progress);
        seekBar.setEnabled(isEnabled());
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the saved int is read, falling back on the current field; otherwise the
        // value comes from the XML default through onGetDefaultValue.
        setProgress(restoreValue ? getPersistedInt(progress) : (defaultValue != null ? (Integer) defaultValue : 0));
    }

    public void setProgress(int progress) {
        setProgress(progress, true);
    }

    private void setProgress(int progress, boolean notifyChanged) {
        // Clamping example: with max 100, a value of 150 becomes 100 and -5 becomes 0.
        if (progress > max) {
            progress = max;
        }
        if (progress < 0) {
            progress = 0;
        }
        // An equal value is neither persisted nor redrawn.
        if (progress != this.progress) {
            this.progress = progress;
            persistInt(progress);
            // notifyChanged is false when the value comes from the bar, which already shows it, so
            // the row is not rebound.
            if (notifyChanged) {
                notifyChanged();
            }
        }
    }

    public int getProgress() {
        return progress;
    }

    // The new value is offered to the change listener first; a refused value moves the bar back.
    private void syncProgress(SeekBar seekBar) {
        int seekBarProgress = seekBar.getProgress();
        if (seekBarProgress != progress) {
            if (callChangeListener(seekBarProgress)) {
                setProgress(seekBarProgress, false);
            } else {
                seekBar.setProgress(progress);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes, which have fromUser false, and steps during a drag are skipped;
        // onStopTrackingTouch syncs the drag once it ends.
        if (fromUser && !tracking) {
            syncProgress(seekBar);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        syncProgress(seekBar);
    }
}
