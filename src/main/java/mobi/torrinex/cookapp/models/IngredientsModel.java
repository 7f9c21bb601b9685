/*
 * An ingredient group: a target heading and its ingredient list, which IngredientsFragment shows
 * as one container.
 */
package mobi.torrinex.cookapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class IngredientsModel implements Serializable {
    /**
     * This default is kept when the JSON has no target key.
     */
    @SerializedName("target")
    private String mTarget = "For cream";

    @SerializedName("ingredients")
    private ArrayList<IngredientModel> mIngredients;

    public String getTarget() {
        return mTarget;
    }

    public ArrayList<IngredientModel> getIngredients() {
        return mIngredients;
    }
}
