/*
 * A page of search results held in the SearchModel under "response". concat folds later pages into
 * it.
 */
package mobi.torrinex.cookapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RecipesResponseModel extends BaseResponseModel {
    @SerializedName("response")
    SearchModel result;

    public SearchModel getSearchResult() {
        return result;
    }

    public Boolean getComplete() {
        return complete;
    }

    public ArrayList<RecipeModel> getRecipes() {
        return result.getRecipes();
    }

    public int getResultCount() {
        return result.getTotalCount();
    }

    public int getCount() {
        return result.getPageCount();
    }

    public int getPage() {
        return result.getPageNum();
    }

    /**
     * Appends the other page's recipes to this list and takes its counts and page number. For
     * example, 20 recipes on page 1 plus 20 from page 2 give 40 recipes, with the page set to 2.
     */
    public void concat(RecipesResponseModel model) {
        result.getRecipes().addAll(model.getRecipes());
        result.setTotalCount(model.getResultCount());
        result.setPageCount(model.getCount());
        result.setPageNum(model.getPage());
    }
}
