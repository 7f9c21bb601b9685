package mobi.torrinex.cookapp.adapters;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Even spacing for a grid: the same gap between columns, between rows and at the outer edges.
 * For example, spacing 6 and 2 columns gives the left column left 6 / right 3 and the right
 * column left 3 / right 6, so every gap is 6 wide. Full-span rows get the gap on both sides.
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpacing;
    private final int mSpanCount;

    public RecyclerViewItemDecoration(int spacing, int spanCount) {
        mSpacing = spacing;
        mSpanCount = Math.max(1, spanCount);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = -1;
        boolean fullSpan = false;

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            fullSpan = ((StaggeredGridLayoutManager.LayoutParams) lp).isFullSpan();
            column = ((StaggeredGridLayoutManager.LayoutParams) lp).getSpanIndex();
        } else if (lp instanceof GridLayoutManager.LayoutParams) {
            fullSpan = ((GridLayoutManager.LayoutParams) lp).getSpanSize() >= mSpanCount;
            column = ((GridLayoutManager.LayoutParams) lp).getSpanIndex();
        }
        if (column < 0) {
            // No span assigned yet: fall back to the position in the grid.
            column = Math.max(0, position) % mSpanCount;
        }
        column = Math.min(column, mSpanCount - 1);

        if (fullSpan) {
            outRect.left = mSpacing;
            outRect.right = mSpacing;
        } else {
            outRect.left = mSpacing - column * mSpacing / mSpanCount;
            outRect.right = (column + 1) * mSpacing / mSpanCount;
        }
        // Only the first row gets a top gap; every row gets a bottom gap.
        outRect.top = (position >= 0 && position < mSpanCount) ? mSpacing : 0;
        outRect.bottom = mSpacing;
    }
}
