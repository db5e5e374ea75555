// Stand-in for the Wear support library: android.support.wearable.view.WearableListView. A vertical
// RecyclerView list: tapping a row calls the ClickListener with the row's ViewHolder; the item nearest
// the list's centre is the central item, and rows whose view is an OnCenterProximityListener are told when
// they become or stop being central; OnScrollListeners get the relative and absolute scroll, the scroll
// state and the central position.
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WearableListView extends RecyclerView {

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        /**
         * Nothing in this stub ever calls onTopEmptyRegionClick; the library's list calls it when
         * the empty area above the first row is tapped.
         */
        void onTopEmptyRegionClick();
    }

    public interface OnScrollListener {
        void onScroll(int scroll);

        void onAbsoluteScrollChange(int scroll);

        void onScrollStateChanged(int scrollState);

        void onCentralPositionChanged(int centralPosition);
    }

    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);

        void onNonCenterPosition(boolean animate);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    private ClickListener clickListener;
    private final List<OnScrollListener> scrollListeners = new ArrayList<OnScrollListener>();
    private View centralView;
    private int centralPosition = RecyclerView.NO_POSITION;

    public WearableListView(Context context) {
        this(context, null);
    }

    public WearableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WearableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Scrolling in this stub only reports offsets and the central row; it never snaps the
        // nearest row to the centre when scrolling stops, as the library's list does.
        super.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                for (OnScrollListener listener : new ArrayList<OnScrollListener>(scrollListeners)) {
                    listener.onScrollStateChanged(newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int absolute = computeVerticalScrollOffset();
                for (OnScrollListener listener : new ArrayList<OnScrollListener>(scrollListeners)) {
                    listener.onScroll(dy);
                    listener.onAbsoluteScrollChange(absolute);
                }
                updateCentralItem(true);
            }
        });
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    @Override
    public void onChildAttachedToWindow(final View child) {
        super.onChildAttachedToWindow(child);
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onClick((ViewHolder) getChildViewHolder(v));
            }
        });
        if (child instanceof OnCenterProximityListener && child != centralView) {
            ((OnCenterProximityListener) child).onNonCenterPosition(false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateCentralItem(false);
    }

    /** Finds the child nearest the centre and tells the rows and scroll listeners when it changes. */
    private void updateCentralItem(boolean animate) {
        float center = getHeight() / 2f;
        View nearest = null;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs((child.getTop() + child.getBottom()) / 2f - center);
            if (distance < best) {
                best = distance;
                nearest = child;
            }
        }
        if (nearest == centralView) return;
        if (centralView instanceof OnCenterProximityListener) {
            ((OnCenterProximityListener) centralView).onNonCenterPosition(animate);
        }
        centralView = nearest;
        if (nearest instanceof OnCenterProximityListener) {
            ((OnCenterProximityListener) nearest).onCenterPosition(animate);
        }
        int position = nearest == null ? RecyclerView.NO_POSITION : getChildAdapterPosition(nearest);
        if (position != centralPosition) {
            centralPosition = position;
            for (OnScrollListener listener : new ArrayList<OnScrollListener>(scrollListeners)) {
                listener.onCentralPositionChanged(position);
            }
        }
    }
}
