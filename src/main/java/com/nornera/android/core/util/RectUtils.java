package com.nornera.android.core.util;

import android.graphics.Rect;

/**
 * Utility class for Rect operations
 */
public final class RectUtils
{

    /**
     * Crops the {@code rect} to fit inside {@code bounds} so no side of {@code rect} is outside {@code bounds}
     *
     * @param rect - {@code Rect} that will be modified
     * @param bounds - {@code Rect} to use for comparing sides to rect
     *
     */
    public static void crop(Rect rect, Rect bounds)
    {
        // On overlap, Rect.intersect already clips rect to bounds. Without overlap it returns
        // false and leaves rect unchanged.
        if(rect.intersect(bounds) && !rect.isEmpty() && !bounds.isEmpty())
        {
            rect.top = Math.max(rect.top, bounds.top);
            rect.left = Math.max(rect.left, bounds.left);
            rect.right = Math.min(rect.right, bounds.right);
            rect.bottom = Math.min(rect.bottom, bounds.bottom);
        }
    }
}
