package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.graphics.drawable.Drawable;

/**
 * Mutable record with public fields. selected is a boxed Boolean, so it is null until assigned,
 * and unboxing it before then throws.
 */
public class ListItem {

    // Item
    public BookColorLabel label;

    public String title;
    public String subtitle;
    public String percentText;
    public String countText;
    public byte id;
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

    // Plan day rows: the reading's done flag and the preference key that stores it
    public boolean checked;
    public String prefKey;
    public String planCode;
    public int day;
    public int dayCount;
    public int lastIndex;

    // Version rows
    public String index;
    public String name;
    public String code;
    public String abbreviation;
    public String category;
    public Drawable userIcon;

    // Download rows: the row kind (20 plus the book index for a book), and View visibility
    // values (0 VISIBLE, 4 INVISIBLE) for the icon and the progress bar
    public byte type;
    public byte itemType;
    public int iconVisibility;
    public int progressVisibility;
    public int progress;

    public String getTitle() {

        return this.title;
    }

    public String getSubtitle() {

        return this.subtitle;
    }

    public String getPercentageText() {

        return this.percentText;
    }

    public String getName() {
        return this.name;
    }

    public String getAbbreviation() {
        return this.abbreviation;
    }

    // A version's description is its category, the fourth field of its pref_lang_new entry.
    public String getDescription() {
        return this.category;
    }
}
