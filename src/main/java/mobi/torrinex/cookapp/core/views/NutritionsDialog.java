/*
 * Shows a recipe's nutrition values in the shared list dialog as eight fixed rows, each pairing a
 * localized label with the matching string from the model. setNutritions must be called before the
 * dialog is first shown, because onCreate reads the model at once. The rows are built in a fixed
 * order, and the last row's separator is hidden.
 */
package mobi.torrinex.cookapp.core.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobi.torrinex.cookapp.R;
import mobi.torrinex.cookapp.models.NutritionsModel;

public class NutritionsDialog extends ListDialog {
    /**
     * Set through setNutritions and read only in onCreate, via updateData.
     */
    private NutritionsModel mNutritions;

    public NutritionsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView dialogTitleTextView = (TextView) findViewById(R.id.dialog_title_text_view);
        dialogTitleTextView.setText(getContext().getString(R.string.nutritions_details));

        // Runs after super.onCreate, so the list view and title from the shared layout exist.
        updateData();
    }

    /**
     * Every row repeats the same steps: inflate a fresh nutrition row, set the label from a string
     * resource and the value from a getter, then append it. The on-screen order is calories, fat,
     * saturates, carbs, sugar, fibre, protein, salt. Values are shown as given, with no units or
     * formatting added here.
     */
    private void updateData() {
        ViewGroup listView = (ViewGroup) findViewById(R.id.list_view);
        View view = getLayoutInflater().inflate(R.layout.nutrition_row_view, null);
        TextView nameTextView = (TextView) view.findViewById(R.id.nutrition_name_text_view);
        nameTextView.setText(getContext().getString(R.string.kCal));

        TextView valueTextView = (TextView) view.findViewById(R.id.nutrition_value_text_view);
        // The values are Strings, so setText treats them as text and never as resource IDs.
        valueTextView.setText(mNutritions.getCalories());

        listView.addView(view);

        view = getLayoutInflater().inflate(R.layout.nutrition_row_view, null);
        nameTextView = (TextView) view.findViewById(R.id.nutrition_name_text_view);
        nameTextView.setText(getContext().getString(R.string.fat));

        valueTextView = (TextView) view.findViewById(R.id.nutrition_value_text_view);
        valueTextView.setText(mNutritions.getFatContent());

        listView.addView(view);

        view = getLayoutInflater().inflate(R.layout.nutrition_row_view, null);
        nameTextView = (TextView) view.findViewById(R.id.nutrition_name_text_view);
        nameTextView.setText(getContext().getString(R.string.saturates));

        valueTextView = (TextView) view.findViewById(R.id.nutrition_value_text_view);
        valueTextView.setText(mNutritions.getSaturatedFatContent());

        listView.addView(view);

        view = getLayoutInflater().inflate(R.layout.nutrition_row_view, null);
        nameTextView = (TextView) view.findViewById(R.id.nutrition_name_text_view);
        nameTextView.setText(getContext().getString(R.string.carbs));

        valueTextView = (TextView) view.findViewById(R.id.nutrition_value_text_view);
        valueTextView.setText(mNutritions.getCarbohydrateContent());

        listView.addView(view);

        view = getLayoutInflater().inflate(R.layout.nutrition_row_view, null);
        nameTextView = (TextView) view.findViewById(R.id.nutrition_name_text_view);
        nameTextView.setText(getContext().getString(R.string.sugar));

        valueTextView = (TextView) view.findViewById(R.id.nutrition_value_text_view);
        valueTextView.setText(mNutritions.getSugarContent());

        listView.addView(view);

        view = getLayoutInflater().inflate(R.layout.nutrition_row_view, null);
        nameTextView = (TextView) view.findViewById(R.id.nutrition_name_text_view);
        nameTextView.setText(getContext().getString(R.string.fibre));

        valueTextView = (TextView) view.findViewById(R.id.nutrition_value_text_view);
        valueTextView.setText(mNutritions.getFiberContent());

        listView.addView(view);

        view = getLayoutInflater().inflate(R.layout.nutrition_row_view, null);
        nameTextView = (TextView) view.findViewById(R.id.nutrition_name_text_view);
        nameTextView.setText(getContext().getString(R.string.protein));

        valueTextView = (TextView) view.findViewById(R.id.nutrition_value_text_view);
        valueTextView.setText(mNutritions.getProteinContent());

        listView.addView(view);

        view = getLayoutInflater().inflate(R.layout.nutrition_row_view, null);
        nameTextView = (TextView) view.findViewById(R.id.nutrition_name_text_view);
        // The salt row takes its value from the sodium field.
        nameTextView.setText(getContext().getString(R.string.salt));

        valueTextView = (TextView) view.findViewById(R.id.nutrition_value_text_view);
        valueTextView.setText(mNutritions.getSodiumContent());

        listView.addView(view);

        // view now holds the eighth row, so only the final separator is hidden. INVISIBLE keeps
        // its space, unlike GONE.
        view.findViewById(R.id.separator_view).setVisibility(View.INVISIBLE);
    }

    /**
     * Stores the reference only. The rows are built from it when the dialog is created.
     */
    public void setNutritions(NutritionsModel nutritions) {
        mNutritions = nutritions;
    }
}
