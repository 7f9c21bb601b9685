/*
 * Gson-mapped collection entry with an image URL, description, id, title and recipe count. It is
 * Serializable, which lets it be stored in a Bundle.
 */
package mobi.torrinex.cookapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CollectionModel implements Serializable {
    @SerializedName("img_url")
    String mImageUrl;

    /**
     * The initializer value stays only when the JSON has no description key, because Gson runs the
     * no-argument constructor and then overwrites the keys it finds.
     */
    @SerializedName("description")
    private String mDescription = "Blackberry & apple Yorkshire puddings";

    @SerializedName("id")
    String mId;

    @SerializedName("title")
    String mTitle;

    @SerializedName("recipes_count")
    Integer mRecipesCount;

    public String getImageUrl() {
        return mImageUrl;
    }
    public String getDescription() {
        return mDescription;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public Integer getRecipesCount() {
        return mRecipesCount;
    }
}
