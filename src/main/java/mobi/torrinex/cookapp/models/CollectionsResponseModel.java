/*
 * Reads a response object that nests two arrays, categories and collections, and offers them
 * separately or merged.
 */
package mobi.torrinex.cookapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CollectionsResponseModel extends BaseResponseModel implements Serializable {
    @SerializedName("response")
    CollectionsRequestResponseModel response;

    public Boolean getComplete() {
        return complete;
    }

    public ArrayList<CollectionModel> getCollections() {
        return response.collections;
    }

    public ArrayList<? extends CollectionModel> getCategories() {
        return response.categories;
    }

    /**
     * Copies the collections first and then appends the categories. For example, 3 collections and
     * 2 categories give a new 5-element list with the collections at indexes 0 to 2. The source
     * lists are not modified.
     */
    public ArrayList<? extends CollectionModel> getAllCollections() {
        ArrayList<CollectionModel> all = new ArrayList<>(response.collections);
        all.addAll(getCategories());
        return all;
    }

    private class CollectionsRequestResponseModel extends BaseResponseModel {
        ArrayList<CategoryModel> categories;
        ArrayList<CollectionModel> collections;
    }
}
