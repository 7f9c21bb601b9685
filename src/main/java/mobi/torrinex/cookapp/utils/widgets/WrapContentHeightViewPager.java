/*
 * Measures a ViewPager to the height of one page when its parent leaves the height open. A first
 * super.onMeasure fixes the width. The chosen page, or else every child, is then measured at that
 * width with no height limit. The pager is measured again with the resulting height made exact.
 * setFragment picks the page and can be called again whenever the current page changes.
 */
package mobi.torrinex.cookapp.utils.widgets;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager as tall as its current page, for use inside a ScrollView. The page is the view of the
 * fragment given to setFragment; until one is given, the tallest page is used.
 */
public class WrapContentHeightViewPager extends ViewPager {
    private Fragment mFragment;

    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The fragment shown on the current page; null falls back to the tallest page.
     */
    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass lets the pager create its pages and fixes its width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A height fixed by the parent is kept, and no page is measured.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            return;
        }

        // Pages get the pager's width minus its horizontal padding, clamped at 0 so that wide
        // padding cannot produce a negative size.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        // An unspecified spec lets each page report its full natural height.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = 0;
        // The fragment's view is null until that fragment has created it, so such a fragment also
        // falls back to the children.
        View page = mFragment != null ? mFragment.getView() : null;
        if (page != null) {
            page.measure(childWidthSpec, unspecified);
            height = page.getMeasuredHeight();
        } else {
            // Only pages that currently exist as children are measured, and the pager takes the
            // tallest of them.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(childWidthSpec, unspecified);
                height = Math.max(height, child.getMeasuredHeight());
            }
        }

        // When the height is 0 (no children, or empty pages), the first measurement is kept as it
        // is.
        if (height > 0) {
            // For example, a 300 px page with 8 px top and bottom padding gives an exact height of
            // 316 px.
            height += getPaddingTop() + getPaddingBottom();
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }
}
