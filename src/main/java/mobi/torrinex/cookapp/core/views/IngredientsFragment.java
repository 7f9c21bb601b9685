/*
 * Renders a recipe's ingredient groups as stacked containers, each with an optional heading and
 * one row per ingredient. setIngredients stores the list in the fragment arguments. onCreateView
 * reads it back from there rather than from the field, so the data survives recreation, and then
 * builds all views in one pass.
 */
package mobi.torrinex.cookapp.core.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.torrinex.cookapp.R;
import mobi.torrinex.cookapp.models.IngredientModel;
import mobi.torrinex.cookapp.models.IngredientsModel;

public class IngredientsFragment extends Fragment {
    private View mView;
    private ArrayList<IngredientsModel> mIngredients;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.method_fragment, container, false);
        // Reads the arguments, not mIngredients, so a fragment rebuilt by the system without a
        // call to setIngredients still gets its data.
        mIngredients = (ArrayList<IngredientsModel>) getArguments().getSerializable("mobi.torrinex.cookapp.INGREDIENTS");

        updateData();

        return mView;
    }

    /**
     * Must be called before the fragment is added. The list is kept in the arguments, so a fragment
     * the system recreates reads it back in onCreateView. Returns this so calls can be chained.
     */
    public Fragment setIngredients(ArrayList<IngredientsModel> ingredients) {
        mIngredients = ingredients;
        Bundle arguments = new Bundle();
        arguments.putSerializable("mobi.torrinex.cookapp.INGREDIENTS", ingredients);
        setArguments(arguments);
        return this;
    }

    private void updateData() {
        ViewGroup listView = (ViewGroup) mView.findViewById(R.id.list_view);

        // Only the first group hides its separator, so separators appear between groups but not
        // above the first one.
        boolean isFirst = true;
        for (IngredientsModel ingredientsModel: mIngredients) {
            ViewGroup containerViewGroup = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.ing_container_view, null);

            if (isFirst) {
                isFirst = false;

                containerViewGroup.findViewById(R.id.separator_view).setVisibility(View.GONE);
            }

            // The heading is shown only for a real target. For "For cream" it shows that text,
            // while null, "" or "general" hide the heading with GONE, so it takes no space.
            if (ingredientsModel.getTarget() != null
                    && !ingredientsModel.getTarget().isEmpty()
                    && !ingredientsModel.getTarget().equals("general")) {
                ((TextView) containerViewGroup.findViewById(R.id.title_text_view)).setText(ingredientsModel.getTarget());
            } else {
                containerViewGroup.findViewById(R.id.title_text_view).setVisibility(View.GONE);
            }

            // Each ingredient gets its own inflated row. A group with an empty list shows only its
            // heading.
            for (IngredientModel ingredientModel: ingredientsModel.getIngredients()) {
                View view = getActivity().getLayoutInflater().inflate(R.layout.ingredient_row_view, null);

                TextView nameTextView = (TextView) view.findViewById(R.id.ingredient_name_text_view);
                nameTextView.setText(ingredientModel.getName());

                containerViewGroup.addView(view);
            }

            listView.addView(containerViewGroup);
        }
    }
}
