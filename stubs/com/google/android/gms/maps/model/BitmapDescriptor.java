// Stand-in for Google Play services Maps: com.google.android.gms.maps.model.BitmapDescriptor. Names a
// marker image: the default marker in a hue, an app drawable, or a bitmap. Nothing is drawn.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final float hue;
    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(float hue, int resourceId, Bitmap bitmap) {
        this.hue = hue;
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {
        if (bitmap != null) return "BitmapDescriptor{bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "}";
        if (resourceId != 0) return "BitmapDescriptor{resource 0x" + Integer.toHexString(resourceId) + "}";
        return "BitmapDescriptor{defaultMarker hue " + hue + "}";
    }
}
