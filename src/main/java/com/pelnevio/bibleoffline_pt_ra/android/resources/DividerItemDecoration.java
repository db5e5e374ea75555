/*
 * Reserves one pixel below every row through getItemOffsets and paints that strip in the
 * divider_line colour during onDraw. onDraw runs before the rows themselves are drawn.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnevio.bibleoffline_pt_ra.paid.R;

/**
 * Draws a 1px line under each row of a vertical RecyclerView, except the last.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int DIVIDER_HEIGHT = 1;
    private final Paint paint;

    public DividerItemDecoration(Context context) {
        paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.divider_line));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the extra pixel, including the one left without a line, so the spacing
        // between rows stays uniform.
        outRect.set(0, 0, 0, DIVIDER_HEIGHT);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        // childCount covers only the attached children, so the skipped line is the one under the
        // last child on screen.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip sits below the child's margin. Example: a child with bottom 200 and
            // bottomMargin 4 gets a strip from y 204 to 205.
            int top = child.getBottom() + params.bottomMargin;
            canvas.drawRect(left, top, right, top + DIVIDER_HEIGHT, paint);
        }
    }
}
