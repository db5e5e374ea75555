package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.graphics.drawable.Drawable;

/**
 * One reading plan, or one plan category, as shown on the plan cards. Public fields, filled by
 * PlanosNewActivity and PlanosFragment from the plan arrays of the same index.
 */
public class PlanData {

    // Images: the plan's icon, its background picture and the gradient laid over it
    public Drawable icon;
    public Drawable background;
    public Drawable gradient;

    // Resource id of the background picture (for a category, of its colour). It travels to the
    // plan screen as bibleoffline.newplano.PLANO_IMAGE.
    public int resourceId;

    public String title;
    public String description;
    // Plan code, the name of the plan's array resource and the prefix of its preference keys
    public String code;

    // Percentage of the plan's days read
    public int progress;

    // Started by the user
    public boolean active;
    public boolean subscribed;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSubscribed() {
        return subscribed;
    }
}
