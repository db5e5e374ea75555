package com.pelnevio.bibleoffline_pt_ra.android.resources;

/**
 * One entry of the bookmark screen's mode spinner: its label and the drawable or colour resource
 * of its marker.
 */
public class MarkerSpinnerItem {

    private final String label;
    private final int markerRes;

    public MarkerSpinnerItem(String label, int markerRes) {
        this.label = label;
        this.markerRes = markerRes;
    }

    public String getLabel() {
        return label;
    }

    public int getMarkerRes() {
        return markerRes;
    }

    // The spinner's own TextView shows this.
    @Override
    public String toString() {
        return label;
    }
}
