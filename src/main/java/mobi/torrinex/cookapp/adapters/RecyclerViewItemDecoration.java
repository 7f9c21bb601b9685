/*
 * Gives each staggered-grid cell outer offsets from its span index and adapter position, so that
 * column gaps, row gaps and outer edges all come out equal.
 */
package mobi.torrinex.cookapp.adapters;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Even spacing for a staggered grid: the same gap between columns, between rows and at the outer
 * edges. For example, spacing 6 and 2 columns gives the left column left 6 / right 3 and the
 * right column left 3 / right 6, so every gap is 6 wide.
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpacing;
    private final int mSpanCount;

    public RecyclerViewItemDecoration(int spacing, int spanCount) {
        mSpacing = spacing;
        mSpanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast needs a StaggeredGridLayoutManager on the RecyclerView; the span index is the
        // cell's column, from 0 to spanCount - 1.
        int column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        // The right side of column c is (c+1)*s/n and the left side of column c+1 is s-(c+1)*s/n,
        // so each inner gap adds up to exactly s even when integer division rounds; e.g. spacing 5
        // and 3 columns give left/right 5/1, 4/3 and 2/5.
        outRect.left = mSpacing - column * mSpacing / mSpanCount;
        outRect.right = (column + 1) * mSpacing / mSpanCount;
        // Only the first row gets a top gap; every row gets a bottom gap.
        outRect.top = parent.getChildAdapterPosition(view) < mSpanCount ? mSpacing : 0;
        outRect.bottom = mSpacing;
    }
}
