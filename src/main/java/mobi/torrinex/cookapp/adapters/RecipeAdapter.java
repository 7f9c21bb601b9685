/*
 * Feeds recipe models to a RecyclerView laid out as a staggered grid. An optional header view
 * comes before the recipes, and a footer loading row follows them while hasNextPage is set.
 * getItemCount, getItemViewType, onBindViewHolder and getItemForPosition each shift positions by
 * one when a header is present. Header and footer are bound as full-span rows, and recipe rows are
 * filled by RecipeViewHolder.
 */
package mobi.torrinex.cookapp.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import mobi.torrinex.cookapp.R;
import mobi.torrinex.cookapp.models.RecipeModel;

public class RecipeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity mContext;
    private final int mResource;
    /**
     * These view types are returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int SIMPLE_VIEW_TYPE = 0;
    private static final int FOOTER_VIEW_TYPE = 1;
    private static final int HEADER_VIEW_TYPE = 2;

    private List<RecipeModel> mModels;
    private boolean hasNextPage;
    private View headerView;

    public RecipeAdapter(Activity context, int layoutId) {
        this.mContext = context;
        this.mResource = layoutId;
    }

    public void setModels(List<RecipeModel> models) {
        // Keeps the caller's list itself rather than a copy, then redraws every row.
        this.mModels = models;
        this.notifyDataSetChanged();
    }

    public List<RecipeModel> getModels() {
        return this.mModels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder rcv;
        if (viewType == FOOTER_VIEW_TYPE) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.indicator_view, null);
            rcv = new IndicatorViewHolder(layoutView);
        } else if (viewType == HEADER_VIEW_TYPE) {
            // The header type reuses the single view handed to setHeaderView instead of inflating
            // a new one.
            rcv = new IndicatorViewHolder(headerView);
        } else {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(this.mResource, null);
            rcv = new RecipeViewHolder(layoutView);
        }

        return rcv;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == SIMPLE_VIEW_TYPE) {
            RecipeViewHolder rcv = (RecipeViewHolder) holder;
            // Subtracting the header slot maps an adapter position to a model index, so with a
            // header, position 1 reads model 0.
            rcv.fillValues(mModels.get(position - (hasHeader() ? 1 : 0)));
        } else {
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Full span stretches header and footer across all grid columns instead of placing
            // them in one column.
            layoutParams.setFullSpan(true);

            holder.itemView.setLayoutParams(layoutParams);
        }
    }

    boolean hasHeader() {
        return this.headerView != null;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    /**
     * Maps an adapter position to its model. Returns null for the header and footer positions.
     */
    public RecipeModel getItemForPosition(int position) {
        position = position - (hasHeader() ? 1 : 0);
        // With a header and 4 models, position 0 becomes -1 and position 5 becomes 4, and both
        // return null.
        if (position < 0 || position >= this.mModels.size()) {
            return null;
        }

        return this.mModels.get(position);
    }

    @Override
    public int getItemCount() {
        int listSize = 0;
        if (mModels != null) {
            // Null models yield zero rows. Otherwise, 4 models with a header and a next page give
            // 6 rows.
            listSize = this.mModels.size() + (hasNextPage ? 1 : 0) + (hasHeader() ? 1 : 0);
        }

        return listSize;
    }

    @Override
    public int getItemViewType(int position) {
        int returnValue = SIMPLE_VIEW_TYPE;
        // Without a header, the footer sits at index size, right after the last recipe. With a
        // header, everything moves down one slot, so the footer is at size + 1.
        if (!hasHeader()) {
            //Simple list with just recipes
            if (position == mModels.size()) {
                returnValue = FOOTER_VIEW_TYPE;
            } else {
                returnValue = SIMPLE_VIEW_TYPE;
            }

        } else {
            //List with header
            if (position == 0) {
                returnValue = HEADER_VIEW_TYPE;
            } else if (position == mModels.size() + 1) {
                returnValue = FOOTER_VIEW_TYPE;
            } else {
                returnValue = SIMPLE_VIEW_TYPE;
            }
        }

        return returnValue;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }
}
