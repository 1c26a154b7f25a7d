/*
 * Builds a horizontally scrolling row of tab labels from a ViewPager's adapter and keeps it in
 * step with the pager. setViewPager clears the strip, adds a page-change listener and creates one
 * centred, upper-cased TextView per page, each of which calls setCurrentItem when tapped. Scroll
 * and selection events both go to TabStrip.onPageChanged, which stores the position and offset,
 * marks the selected child, scrolls the row and requests a redraw; onDraw then paints the
 * indicator from that stored state. setDistributeEvenly only matters if called before
 * setViewPager, because it is read only while tabs are created.
 */
package in.brivotia.res.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip for a ViewPager: one TextView per page, titled by the adapter's page title. Tapping a
 * tab selects its page, and an indicator under the selected tab follows the pager as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * The only child of this scroll view; its children are the tab TextViews, in page order.
     */
    private final TabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Read only in populateTabStrip, so changing it later does not relayout tabs already created.
     */
    private boolean distributeEvenly;
    /**
     * Holds a resolved ARGB value, not a resource id.
     */
    private int fontColor = Color.WHITE;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the visible width, so evenly weighted tabs fill the row
        // when their text is narrower than the screen.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * @param colorRes a colour resource id, e.g. android.R.color.white
     */
    public void setFontColor(int colorRes) {
        // Stored as well as applied, so tabs created later by populateTabStrip get the same
        // colour.
        fontColor = ContextCompat.getColor(getContext(), colorRes);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((TextView) tabStrip.getChildAt(i)).setTextColor(fontColor);
        }
    }

    /**
     * Indicator colours, used in turn for tabs 0, 1, 2...
     */
    public void setSelectedIndicatorColors(int... colors) {
        // onDraw picks from this array by position modulo its length; an empty array makes onDraw
        // draw no indicator.
        tabStrip.colors = colors;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first, so calling this again rebuilds the row from the new pager's
        // adapter.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // positionOffset goes from 0 to 1 as the pager moves from position toward
                    // position + 1, which lets onDraw slide the indicator between the two tabs.
                    tabStrip.onPageChanged(position, positionOffset);
                }

                @Override
                public void onPageSelected(int position) {
                    // An offset of 0 snaps the indicator fully under the selected tab.
                    tabStrip.onPageChanged(position, 0f);
                }
            });
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter the strip stays empty; getChildAt then returns null and onDraw draws
        // nothing.
        if (adapter == null) {
            return;
        }
        // 12dp on all four sides of each label.
        int padding = dp(12);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(fontColor);
            tab.setAllCaps(true);
            tab.setPadding(padding, padding, padding, padding);
            // Width 0 with weight 1 gives every tab an equal share of the row; otherwise each tab
            // is as wide as its text plus padding.
            LinearLayout.LayoutParams lp = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // A final copy of i, so each click listener keeps its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, lp);
        }
        // Marks the pager's current page now, so the indicator shows before any scroll event
        // arrives.
        tabStrip.onPageChanged(viewPager.getCurrentItem(), 0f);
    }

    /**
     * Converts with the display density and truncates; for example 12dp at density 2.0 gives 24
     * px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * The row of tabs; draws the indicator under the selected tab.
     */
    private class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        /**
         * Default of one dark grey colour for every tab until setSelectedIndicatorColors replaces
         * it.
         */
        private int[] colors = {Color.DKGRAY};
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout without a background skips onDraw; clearing this flag is what lets
            // the indicator be painted.
            setWillNotDraw(false);
        }

        void onPageChanged(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            // Exactly one child is selected, so state-based text colours or backgrounds follow the
            // page.
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == position);
            }
            View selected = getChildAt(position);
            if (selected != null) {
                // Aims to put the selected tab's left edge 24dp in from the visible left; for the
                // first tab the negative target leaves the row at its start.
                SlidingTabLayout.this.smoothScrollTo(selected.getLeft() - dp(24), 0);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View selected = getChildAt(selectedPosition);
            if (selected == null || colors.length == 0) {
                return;
            }
            float left = selected.getLeft();
            float right = selected.getRight();
            View next = getChildAt(selectedPosition + 1);
            // Interpolates toward the next tab; e.g. current tab 0..100, next 100..250 and offset
            // 0.25 give left 25 and right 137.5. On the last tab next is null and the bar stays
            // put.
            if (selectionOffset > 0f && next != null) {
                left = selectionOffset * next.getLeft() + (1f - selectionOffset) * left;
                right = selectionOffset * next.getRight() + (1f - selectionOffset) * right;
            }
            // Colours cycle by tab; with two colours, tab 3 uses colors[1].
            paint.setColor(colors[selectedPosition % colors.length]);
            // A 3dp bar along the bottom edge of the strip, spanning the interpolated left and
            // right.
            canvas.drawRect(left, getHeight() - dp(3), right, getHeight(), paint);
        }
    }
}
