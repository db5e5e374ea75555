package com.pelnevio.bibleoffline_pt_ra.android.resources;

/**
 * Told of each scroll of an ObservableScrollView.
 */
public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
