/*
 * Plain view holder wrapping a row view, used by RecipeAdapter for header and footer rows.
 */
package mobi.torrinex.cookapp.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class IndicatorViewHolder extends RecyclerView.ViewHolder {

    private View mItemView;

    public IndicatorViewHolder(View itemView) {
        super(itemView);
        this.mItemView = itemView;
    }
}
