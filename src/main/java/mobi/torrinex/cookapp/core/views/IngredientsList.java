/*
 * A LinearLayout that gains one inflated ingredient row per call, optionally followed by a thin
 * separator row. Only the AttributeSet constructors exist, so it can be built by layout inflation
 * but not from a plain context.
 */
package mobi.torrinex.cookapp.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.torrinex.cookapp.R;
import mobi.torrinex.cookapp.utils.Utils;

public class IngredientsList extends LinearLayout {
    public IngredientsList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IngredientsList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Defaults to adding a separator after the row.
     */
    public void addIngredient(String ingredient) {
        addIngredient(ingredient, true);
    }

    public void addIngredient(String ingredient, boolean addSeparator) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ingredientView = (LinearLayout)layoutInflater.inflate(R.layout.ingredient_view, null);
        ingredientView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ((TextView)ingredientView.findViewById(R.id.ingredient)).setText(ingredient);
        addView(ingredientView);

        // Passing false skips the separator, for example after the last row. The separator is full
        // width and Utils.getPixelsFromDp(context, 1) pixels tall.
        if (addSeparator) {
            LinearLayout separatorView = (LinearLayout)layoutInflater.inflate(R.layout.separator, null);
            separatorView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getPixelsFromDp(getContext(), 1)));
            addView(separatorView);
        }
    }
}
