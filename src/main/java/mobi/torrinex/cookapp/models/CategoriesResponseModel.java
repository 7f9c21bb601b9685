/*
 * Response whose "response" key holds an array of categories.
 */
package mobi.torrinex.cookapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoriesResponseModel extends BaseResponseModel implements Serializable {
    @SerializedName("response")
    ArrayList<CategoryModel> categories;

    /**
     * Boxes the inherited complete flag. It is never null, because the field is a primitive.
     */
    public Boolean getComplete() {
        return complete;
    }

    public ArrayList<CategoryModel> getCategories() {
        return categories;
    }
}
