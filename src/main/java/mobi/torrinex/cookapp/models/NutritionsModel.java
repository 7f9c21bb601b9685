/*
 * Nutrition values for a recipe, all held as strings, so NutritionsDialog shows whatever text the
 * source gives unchanged. There are no SerializedName annotations, so Gson matches JSON keys to
 * these field names, and renaming a field changes the key it reads.
 */
package mobi.torrinex.cookapp.models;

import java.io.Serializable;

public class NutritionsModel implements Serializable {
    String sugarContent;
    String sodiumContent;
    String saturatedFatContent;
    String proteinContent;
    String fiberContent;
    String fatContent;
    String carbohydrateContent;
    String calories;

    public String getSugarContent() {
        return sugarContent;
    }

    public String getSodiumContent() {
        return sodiumContent;
    }

    public String getSaturatedFatContent() {
        return saturatedFatContent;
    }

    public String getProteinContent() {
        return proteinContent;
    }

    public String getFiberContent() {
        return fiberContent;
    }

    public String getFatContent() {
        return fatContent;
    }

    public String getCarbohydrateContent() {
        return carbohydrateContent;
    }

    public String getCalories() {
        return calories;
    }
}
