/*
 * setViewPager registers a single page-change listener and builds one tab per adapter page;
 * tapping a tab calls setCurrentItem. As the pager scrolls, the listener passes the position and
 * fraction to TabStrip, which slides the indicator and blends its colour between tabs, and scrolls
 * the strip so the current tab stays in view. setTitleColor also recolours existing tabs, while
 * setFittingChildren and setTabType affect only tabs built by a later setViewPager.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable strip of tabs for a ViewPager: one tab per page, titled with the adapter's page
 * title. Tapping a tab shows its page, and an indicator under the tabs follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public enum TabType {
        TEXT
    }

    /**
     * Margin kept to the left of the current tab when scrolling, converted to pixels in the
     * constructor.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    private final TabStrip tabStrip;
    private final int titleOffset;
    private ViewPager viewPager;
    private boolean fittingChildren;
    private TabType tabType = TabType.TEXT;
    /**
     * A single instance, so setViewPager can remove it from the previous pager.
     */
    private final InternalViewPagerListener pageChangeListener = new InternalViewPagerListener();
    // Resolved title colour; null keeps the text views' default colour
    private Integer titleColor;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the view's width, which fitting tabs need so they can share
        // it.
        setFillViewport(true);
        // For example, a density of 2.0 gives 48 px.
        titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * When true the tabs share the strip's width equally instead of taking their own widths.
     */
    public void setFittingChildren(boolean fittingChildren) {
        // Read only by populateTabStrip, so it takes effect on the next setViewPager.
        this.fittingChildren = fittingChildren;
    }

    public void setTabType(TabType tabType) {
        // Like fittingChildren, this is read only when tabs are created.
        this.tabType = tabType;
    }

    /**
     * @param colorResId a colour resource id, e.g. R.color.black
     */
    public void setTitleColor(int colorResId) {
        // Kept so tabs created later by createTabView get the same colour.
        titleColor = ContextCompat.getColor(getContext(), colorResId);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(titleColor);
            }
        }
    }

    /**
     * Colours of the selected-tab indicator, used in turn for the tab positions.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are cleared even when the new pager is null.
        tabStrip.removeAllViews();
        if (this.viewPager != null) {
            // Without this, the old pager would keep moving this strip's indicator.
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
            populateTabStrip();
        }
    }

    private View createTabView(Context context) {
        // TEXT is the only type, and default builds the same text tab.
        switch (tabType) {
            case TEXT:
            default:
                TextView textView = new TextView(context);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textView.setAllCaps(true);
                // For example, 16 dp at a density of 2.0 gives 32 px on each side.
                int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
                textView.setPadding(padding, padding, padding, padding);
                if (titleColor != null) {
                    textView.setTextColor(titleColor);
                }
                return textView;
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter the strip stays empty; the scroll and draw code returns early when there
        // are no children.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = createTabView(getContext());
            if (tabView instanceof TextView) {
                ((TextView) tabView).setText(adapter.getPageTitle(i));
            }
            if (fittingChildren) {
                // A width of 0 with weight 1 splits the strip's width equally among the tabs.
                tabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            } else {
                tabStrip.addView(tabView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            // A final copy of i for the click listener to capture.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
        }
        selectTab(viewPager.getCurrentItem());
        // Places the indicator under the current page right away, since no scroll event arrives
        // until the pager moves.
        tabStrip.onViewPagerPageChanged(viewPager.getCurrentItem(), 0f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Brings the current tab into view when the layout is attached.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        int tabStripChildCount = tabStrip.getChildCount();
        // Guards against pager positions that have no tab.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // positionOffset here is in pixels, unlike the fraction the pager reports.
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            // Only the first tab at rest is scrolled to its left edge without the margin.
            if (tabIndex > 0 || positionOffset > 0) {
                // Keeps part of the previous tab in view
                targetScrollX -= titleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * The latest state reported by the pager, read by onPageSelected.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }
            tabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = tabStrip.getChildAt(position);
            // For example, a tab 200 px wide at offset 0.25 moves the scroll 50 px further along.
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager is dragging or settling, onPageScrolled already moves the indicator
            // and scroll; when it is idle no scroll events follow, so both are placed here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // The selected state is updated in every scroll state.
            selectTab(position);
        }
    }

    /**
     * The row of tabs; draws the selected-tab indicator under them.
     */
    private static class TabStrip extends LinearLayout {
        private static final int INDICATOR_THICKNESS_DIPS = 3;
        private static final int DEFAULT_INDICATOR_COLOR = Color.WHITE;

        private final int indicatorThickness;
        private final Paint indicatorPaint;
        /**
         * Colours are used in turn: tab i takes colours[i % length].
         */
        private int[] indicatorColors = {DEFAULT_INDICATOR_COLOR};
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout does not call onDraw by default; this turns drawing on so the indicator
            // appears.
            setWillNotDraw(false);
            indicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
            indicatorPaint = new Paint();
        }

        void setSelectedIndicatorColors(int... colors) {
            // A null or empty array keeps the current colours, but the strip is still redrawn.
            if (colors != null && colors.length > 0) {
                indicatorColors = colors;
            }
            invalidate();
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            int childCount = getChildCount();
            // selectedPosition can exceed the children after the tabs are rebuilt for a shorter
            // adapter.
            if (childCount == 0 || selectedPosition >= childCount) {
                return;
            }
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            // For example, with three colours, tab 4 takes colour 1.
            int color = indicatorColors[selectedPosition % indicatorColors.length];

            // The last tab has no next tab to slide toward.
            if (selectionOffset > 0f && selectedPosition < (childCount - 1)) {
                int nextColor = indicatorColors[(selectedPosition + 1) % indicatorColors.length];
                if (color != nextColor) {
                    // blendColors weights its first argument by ratio, so the colour starts as the
                    // current tab's at offset 0 and nears the next tab's as the offset approaches
                    // 1.
                    color = blendColors(nextColor, color, selectionOffset);
                }
                // Slides the indicator toward the next tab
                View nextTitle = getChildAt(selectedPosition + 1);
                // For example, at offset 0.5 with the current left at 0 and the next at 200, left
                // becomes 100.
                left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
            }

            indicatorPaint.setColor(color);
            // The indicator is a bar along the bottom edge, indicatorThickness pixels tall.
            canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
        }

        private static int blendColors(int color1, int color2, float ratio) {
            final float inverseRation = 1f - ratio;
            float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRation);
            float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRation);
            float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRation);
            // Color.rgb returns an opaque colour, so any alpha in the inputs is not carried over.
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
