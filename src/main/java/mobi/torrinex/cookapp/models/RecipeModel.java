/*
 * A full recipe as parsed by Gson: title, description and image, nutrition, rating, difficulty
 * level, timings, servings, and the lists of extras, steps, tags and ingredient groups. Several
 * fields have initializers that act as fallbacks when the JSON lacks their key. A few getters
 * reach into nested models.
 */
package mobi.torrinex.cookapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RecipeModel implements Serializable {
    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String mTitle = "Blackberry & apple Yorkshire puddings";

    @SerializedName("description")
    private String mDescription = "Blackberry & apple Yorkshire puddings";

    @SerializedName("image_url")
    private String mImageUrl = "http://www.bbcgoodfood.com/sites/default/files/styles/teaser_item/public/recipe_images/recipe-image-legacy-id--1001451_6.jpg";

    @SerializedName("nutritions")
    private NutritionsModel nutritions;

    @SerializedName("rating")
    private RatingModel mRating;

    /**
     * The level and the servings count default to 3 when their keys are missing.
     */
    @SerializedName("level")
    private int mLevel = 3;

    @SerializedName("time")
    private TimeModel mTime;

    @SerializedName("servingsCount")
    private int mServingsCount = 3;

    @SerializedName("servingsString")
    private String mServingsString = "Cuts into 12 slender slices";

    /**
     * These lists are null when their keys are absent. The getters return the stored lists as they
     * are, without copying them.
     */
    @SerializedName("additionals")
    private ArrayList<String> mAdditionals;

    @SerializedName("methods")
    private ArrayList<MethodModel> mMethods;

    @SerializedName("tags")
    private ArrayList<String> mTags;

    @SerializedName("ingredients")
    private ArrayList<IngredientsModel> mIngredients;

    public String getId() {
        return id;
    }

    public int getServingsCount() {
        return mServingsCount;
    }

    public String getServingsString() {
        return mServingsString;
    }

    public ArrayList<String> getAdditionals() {
        return mAdditionals;
    }

    public ArrayList<MethodModel> getMethods() {
        return mMethods;
    }

    public ArrayList<String> getTags() {
        return mTags;
    }

    public ArrayList<IngredientsModel> getIngredients() {
        return mIngredients;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * Needs a rating object, since it reads that object's rating field directly. mRating must be
     * set by the JSON or by setRating first.
     */
    public float getRating() {
        return mRating.rating;
    }

    public void setRating(RatingModel rating) {
        this.mRating = rating;
    }

    /**
     * Has the same precondition as getRating and returns the number of ratings.
     */
    public int getRatingsCount() {
        return mRating.count;
    }

    public TimeModel getTime() {
        return mTime;
    }

    /**
     * Needs mTime to be set, by the JSON or by setTime. Returns its total field.
     */
    public int getTotalTime() {
        return mTime.total;
    }

    public void setTime(TimeModel time) {
        this.mTime = time;
    }

    /**
     * Returns null when there is no nutritions object, and otherwise its calories string as
     * stored.
     */
    public String getKcal() {
        return nutritions != null ? nutritions.calories : null;
    }

    public void setNutritions(NutritionsModel nutritions) {
        this.nutritions = nutritions;
    }

    public NutritionsModel getNutritions() {
        return nutritions;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }

    public String getDescription() {
        return mDescription;
    }
}
