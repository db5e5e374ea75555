/*
 * Holds a title and two drawables, all set through public fields; only the title has an accessor.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model;

import android.graphics.drawable.Drawable;

public class TitledImageItem {
    public String string_titulo;
    public Drawable image_icon;
    public Drawable image_fundo;

    public String getTitle() {
        return this.string_titulo;
    }
}
