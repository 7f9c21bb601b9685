/*
 * Holds one recipes page as Gson fills it from the reply's JSON keys, together with the paging
 * numbers that NetworkManager.getRecipes reads to ask for the following page. The setters let
 * those numbers change after parsing, and hasNextPage turns them into a yes or no for another
 * request.
 */
package mobi.torrinex.cookapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of recipes as the server returns it, read from the "response" object of a recipes
 * reply. Pages are counted from 1, and count is the page size. After RecipesResponseModel.concat
 * the recipes list holds every page seen so far, and page is the latest of them.
 */
public class SearchModel implements Serializable
{
    /**
     * Stays null when the reply has no recipes key, since Gson only sets the fields it finds.
     */
    @SerializedName("recipes")
    private ArrayList<RecipeModel> mRecipes;

    @SerializedName("total")
    private int mTotalCount;

    @SerializedName("count")
    private int mPageCount;

    @SerializedName("page")
    private int mPageNum;

    public ArrayList<RecipeModel> getRecipes()
    {
        return mRecipes;
    }

    public int getTotalCount()
    {
        return mTotalCount;
    }

    public void setTotalCount(int totalCount)
    {
        mTotalCount = totalCount;
    }

    /**
     * The page size.
     */
    public int getPageCount()
    {
        return mPageCount;
    }

    public void setPageCount(int pageCount)
    {
        mPageCount = pageCount;
    }

    public int getPageNum()
    {
        return mPageNum;
    }

    public void setPageNum(int pageNum)
    {
        mPageNum = pageNum;
    }

    /**
     * True while recipes remain after the pages seen so far: pages 1..page of count recipes each
     * cover page * count recipes. A zero page size never reports another page.
     */
    public boolean hasNextPage()
    {
        // The long cast keeps page * count from overflowing int. Example: page 2, count 20, total
        // 45 gives 40 < 45, so there is a next page; at page 3, 60 is not below 45, so there is
        // none.
        return mPageCount > 0 && (long) mPageNum * mPageCount < mTotalCount;
    }
}
