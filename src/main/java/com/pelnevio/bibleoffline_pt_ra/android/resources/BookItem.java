package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.graphics.drawable.Drawable;

/**
 * Mutable record with public fields. selected is a boxed Boolean, so it is null until assigned,
 * and unboxing it before then throws.
 */
public class BookItem {

    // Item
    public BookColorLabel colorLabel;

    public String title;
    public String subtitle;
    public String percentageText;
    public String completedText;
    public byte colorCode;
    public int percentage;
    public int readChapters;
    public int totalChapters;
    public String bookKey;
    public String planId;

    // Extra info
    public int colorResId;
    public int textColorResId;
    public Drawable icon;
    public Drawable background;

    // Status
    public Boolean selected;

    public String getTitle() {

        return this.title;
    }

    public String getSubtitle() {

        return this.subtitle;
    }

    public String getPercentageText() {

        return this.percentageText;
    }
}
