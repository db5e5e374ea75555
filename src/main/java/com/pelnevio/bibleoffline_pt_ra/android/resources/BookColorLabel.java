package com.pelnevio.bibleoffline_pt_ra.android.resources;

/**
 * The short label drawn at the start of a book or hymn row (a book abbreviation or a hymn number)
 * and the colour it is drawn on.
 */
public class BookColorLabel {

    public final String text;
    public final int color;

    public BookColorLabel(String text, int color) {
        this.text = text;
        this.color = color;
    }
}
