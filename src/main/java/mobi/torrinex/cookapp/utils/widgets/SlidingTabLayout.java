/*
 * Builds a horizontally scrolling row of tabs from a ViewPager's adapter and keeps it in step with
 * the pager. setCustomTabView, setDistributeEvenly and setSelectedIndicatorColors configure things
 * that setViewPager reads when it inflates the tabs, so they must be called before it. The inner
 * listener sets the TabStrip's selection, scrolls the row to keep the tab in view and forwards
 * every page event. TabStrip then draws the indicator from the stored position and offset.
 */
package mobi.torrinex.cookapp.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per ViewPager page, titled with the adapter's page titles. Tapping a tab
 * selects its page, and a line under the selected tab follows the pager as it scrolls. Page events
 * are forwarded to the listener given to setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;
    /**
     * Converted to pixels once, when the TabStrip is created.
     */
    private static final int INDICATOR_THICKNESS_DP = 3;

    /**
     * The only child of this scroll view; it holds all the tab views.
     */
    private final TabStrip mTabStrip;
    /**
     * Both ids must be set with setCustomTabView before setViewPager, which inflates this layout
     * and expects the TextView inside it.
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private boolean mDistributeEvenly;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // The strip is at least as wide as this view, so evenly distributed tabs fill the width.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Each tab is inflated from layoutResId, and its title goes into the TextView textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Only the first colour is used.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // At least one colour must be passed, because the first element is read without a length
        // check.
        mTabStrip.setIndicatorColor(colors[0]);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        // Read only while setViewPager builds the tabs, so a later change does not affect existing
        // tabs.
        mDistributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Builds the tabs from the pager's adapter, so call it after the adapter is set.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(mPageChangeListener);
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing the strip as parent with attach false lets the layout's root attributes
            // resolve without adding the view twice.
            View tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
            ((TextView) tabView.findViewById(mTabViewTextViewId)).setText(adapter.getPageTitle(i));
            // When distributing evenly, width 0 with weight 1 splits the strip's width equally,
            // e.g. 3 tabs in a 360 px strip get 120 px each; otherwise each tab takes its content
            // width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mDistributeEvenly ? 0 : LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT, mDistributeEvenly ? 1 : 0);
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An animated page change, so onPageScrolled moves the indicator along the
                    // way.
                    mViewPager.setCurrentItem(position);
                }
            });
            tabView.setSelected(i == viewPager.getCurrentItem());
            mTabStrip.addView(tabView, lp);
        }
        // Puts the indicator under the current page's tab before any scroll event arrives.
        mTabStrip.setSelection(viewPager.getCurrentItem(), 0f);
    }

    /**
     * Scrolls so the tab at this position, moved on by the given fraction of its width, sits in the
     * middle of the view where possible.
     */
    private void scrollToTab(int position, float positionOffset) {
        View tab = mTabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Example: a tab at left 300 and width 100, offset 0.5, in a 400 px view gives 300 + 50 -
        // 150 = 200.
        int target = tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
        // Math.max stops negative targets, and HorizontalScrollView.scrollTo also clamps to the
        // child's width on the right.
        scrollTo(Math.max(0, target), 0);
    }

    private int dpToPx(int dp) {
        // The result is truncated, e.g. 3 dp at density 1.5 gives 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        // Last state from onPageScrollStateChanged, which tells onPageSelected whether a scroll
        // will move the indicator.
        private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page on the left of the two in view, and positionOffset (0 to just
            // under 1) is how far the pager has moved towards the next one.
            mTabStrip.setSelection(position, positionOffset);
            scrollToTab(position, positionOffset);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager settles, onPageScrolled moves the line; a jump without scrolling
            // (e.g. setCurrentItem without animation) moves it here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.setSelection(position, 0f);
                scrollToTab(position, 0f);
            }
            // Marks only the new page's tab as selected, so state-based drawables and text colours
            // follow the page.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(i == position);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Stored before forwarding, so onPageSelected sees the current state.
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    /**
     * The horizontal row holding the tabs; draws the indicator line over the bottom of the
     * selected tab, sliding towards the next tab by the page offset.
     */
    private class TabStrip extends LinearLayout {
        private final Paint mIndicatorPaint = new Paint();
        private final int mIndicatorThickness;
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            mIndicatorPaint.setColor(DEFAULT_INDICATOR_COLOR);
            // dpToPx belongs to the enclosing layout, which is why TabStrip is a non-static inner
            // class.
            mIndicatorThickness = dpToPx(INDICATOR_THICKNESS_DP);
        }

        void setIndicatorColor(int color) {
            mIndicatorPaint.setColor(color);
            invalidate();
        }

        /**
         * invalidate makes dispatchDraw redraw the indicator at the new place.
         */
        void setSelection(int position, float offset) {
            mSelectedPosition = position;
            mSelectionOffset = offset;
            invalidate();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Children are drawn first, so the line sits on top of the tabs.
            super.dispatchDraw(canvas);
            // A position with no child, e.g. before any tabs exist, draws no line.
            View selected = getChildAt(mSelectedPosition);
            if (selected == null) {
                return;
            }
            float left = selected.getLeft();
            float right = selected.getRight();
            View next = getChildAt(mSelectedPosition + 1);
            if (mSelectionOffset > 0f && next != null) {
                // Example: selected tab 0..100, next tab 100..250, offset 0.4 gives a line from 40
                // to 160.
                left += mSelectionOffset * (next.getLeft() - left);
                right += mSelectionOffset * (next.getRight() - right);
            }
            int height = getHeight();
            // The line fills the bottom mIndicatorThickness pixels of the strip.
            canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
        }
    }
}
