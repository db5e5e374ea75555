/*
 * Finds the adapter positions of the first and last visible children of a RecyclerView for any
 * LayoutManager. It scans the manager's attached children with an OrientationHelper chosen by
 * scroll direction and compares each child's decorated edges against the padded viewport. The
 * layout manager is captured once in the constructor, so one set on the RecyclerView later is not
 * seen.
 */
package com.nornera.android.ads.internal;

import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class ScrollPositionHelper
{

    private final RecyclerView recyclerView;

    private final RecyclerView.LayoutManager layoutManager;

    ScrollPositionHelper( RecyclerView recyclerView )
    {
        // Fails at construction with a clear message instead of later inside a lookup.
        if( recyclerView == null )
        {
            throw new NullPointerException( "Recycler View is null" );
        }
        this.recyclerView = recyclerView;
        this.layoutManager = recyclerView.getLayoutManager();
    }

    int getItemCount()
    {
        // A null layout manager counts as zero items; the find methods below have no such guard.
        if ( layoutManager == null ) {
            return 0;
        } else {
            return layoutManager.getItemCount();
        }
    }

    int findFirstVisibleItemPosition()
    {
        // Scans forward from child 0 and gives -1 when no child overlaps the viewport; passing
        // completelyVisible as false makes any overlap count.
        View firstVisibleChild = findOneVisibleChild( 0, layoutManager.getChildCount(), false, true );
        return firstVisibleChild == null? -1 : recyclerView.getChildAdapterPosition( firstVisibleChild );
    }

    int findLastVisibleItemPosition()
    {
        // Scans backward from the last child down to index 0, stopping at -1.
        View lastVisibleChild = this.findOneVisibleChild( layoutManager.getChildCount() - 1, -1, false, true );
        return lastVisibleChild != null? recyclerView.getChildAdapterPosition( lastVisibleChild ) : -1;
    }



    private View findOneVisibleChild( int fromIndex, int toIndex, boolean completelyVisible, boolean acceptPartiallyVisible ) {

        OrientationHelper helper;

        // A manager that cannot scroll vertically is measured along the horizontal axis.
        if( layoutManager.canScrollVertically() ) {
            helper = OrientationHelper.createVerticalHelper( layoutManager );
        } else {
            helper = OrientationHelper.createHorizontalHelper( layoutManager );
        }

        int start = helper.getStartAfterPadding();
        int end = helper.getEndAfterPadding();
        // Step direction follows the bounds: from 4 to -1 the step is -1, visiting 4, 3, 2, 1 and
        // 0.
        int next = toIndex > fromIndex ? 1 : -1;
        View partiallyVisible = null;

        for(int i = fromIndex; i != toIndex; i += next) {
            View child = layoutManager.getChildAt( i );
            int childStart = helper.getDecoratedStart( child );
            int childEnd = helper.getDecoratedEnd( child );
            // Strict overlap test: a child spanning 0 to 100 against a viewport of 100 to 800
            // fails because 100 < 100 is false, so touching an edge does not count.
            if( childStart < end && childEnd > start ) {
                if( !completelyVisible ) {
                    return child;
                }

                // Only reached when completelyVisible is true.
                if( childStart >= start && childEnd <= end ) {
                    return child;
                }

                if( acceptPartiallyVisible ) {
                    // Keeps the first partly visible child in scan order as the result when no
                    // fully visible one is found.
                    if( partiallyVisible == null ) {
                        partiallyVisible = child;
                    }
                }
            }
        }

        return partiallyVisible;
    }


}
