/*
 * A category is a collection with an optional top collection, a collections count and a list of
 * collection strings.
 */
package mobi.torrinex.cookapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CategoryModel extends CollectionModel {
    @SerializedName("top_collection")
    private CollectionModel mTopCollection;

    @SerializedName("collections_count")
    private Integer mCollectionsCount;

    @SerializedName("collections")
    private ArrayList<String> mCollections;

    /**
     * Prefers the top collection's image. It falls back to the category's own img_url only when
     * top_collection is absent.
     */
    public String getImageUrl() {
        return mTopCollection != null ? mTopCollection.getImageUrl() : mImageUrl;
    }

    public ArrayList<String> getCollections() {
        return mCollections;
    }

    public String getId() {
        return mId;
    }

    public CollectionModel getTopCollection() {
        return mTopCollection;
    }

    public Integer getRecipesCount() {
        return mRecipesCount;
    }

    public String getTitle() {
        return mTitle;
    }

    public Integer getCollectionsCount() {
        return mCollectionsCount;
    }
}
