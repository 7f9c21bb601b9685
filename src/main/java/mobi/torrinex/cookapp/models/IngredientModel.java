/*
 * A single ingredient line parsed from its name key. The initializer text stays when the key is
 * missing.
 */
package mobi.torrinex.cookapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IngredientModel implements Serializable {
    @SerializedName("name")
    private String mName = "For cream";

    public String getName() {
        return mName;
    }
}
