/*
 * A single process-wide instance caches recipe data fetched through NetworkManager: categories,
 * collections per category id, paged query results and bookmarks. Getters return what is cached
 * right away, which is often null, and start an async request when nothing is cached. When the
 * request finishes, the cache is filled and EventsDispatcher fires an update event with a success
 * flag, so callers read again after the event. Bookmarks are loaded from SharedPreferences by init
 * and written back as JSON after each change.
 */
package mobi.torrinex.cookapp.core.recipes;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.torrinex.cookapp.core.network.NetworkManager;
import mobi.torrinex.cookapp.models.CategoriesResponseModel;
import mobi.torrinex.cookapp.models.CategoryModel;
import mobi.torrinex.cookapp.models.CollectionModel;
import mobi.torrinex.cookapp.models.CollectionsResponseModel;
import mobi.torrinex.cookapp.models.RecipeModel;
import mobi.torrinex.cookapp.models.RecipesResponseModel;
import mobi.torrinex.cookapp.models.SearchModel;
import mobi.torrinex.cookapp.utils.EventsDispatcher;

public class RecipesManager
{
    private String mQuery = "";
    /**
     * Gson needs the TypeToken to keep the generic element type; without it, restored bookmarks
     * would decode as generic maps instead of RecipeModel objects.
     */
    private static final Type listType = new TypeToken<ArrayList<RecipeModel>>(){}.getType();
    private static RecipesManager staticInstance = null;
    private RecipesResponseModel mQueryRecipes;
    private ArrayList<RecipeModel> mPageRecipes = null;
    private List<RecipeModel> mBookmarkedModels = new ArrayList<>();
    private ArrayList<CategoryModel> mCategories;
    /**
     * Entries are added only after a successful reply, so a category whose request failed is
     * requested again on the next call.
     */
    private HashMap<String, ArrayList<? extends CollectionModel>> mCollections = new HashMap<>();
    /**
     * mLoadingRecipes allows only one recipe request in flight at a time. mRecipesRequest holds
     * the callback of the latest request, so replies arriving through any older callback can be
     * recognized and ignored.
     */
    private boolean mLoadingRecipes = false;
    private NetworkManager.OnNetworkManagerActionComplete mRecipesRequest;

    private RecipesManager()
    {
    }

    public static RecipesManager getInstance()
    {
        if(staticInstance == null)
        {
            staticInstance = new RecipesManager();
        }
        return staticInstance;
    }

    /**
     * Until init runs, the bookmark list is the empty list from the field initializer.
     */
    public void init(final Context context)
    {
        restoreBookmarks(context);
    }

    /**
     * Returns the cached list, or null while loading. No in-flight flag is kept here, so each call
     * made before the first reply arrives sends another request for the same category.
     */
    public ArrayList<? extends CollectionModel> getCollections(final Context context, final String categoryId)
    {
        ArrayList<? extends CollectionModel> result = mCollections.get(categoryId);
        if(result == null)
        {
            NetworkManager.getInstance().getCollections(context, categoryId, new NetworkManager.OnNetworkManagerActionComplete()
            {
                @Override
                public void onComplete(Object responseObject)
                {
                    // The cast relies on NetworkManager delivering a CollectionsResponseModel for
                    // this request.
                    CollectionsResponseModel collectionsResponseModel = (CollectionsResponseModel) responseObject;
                    mCollections.put(categoryId, collectionsResponseModel.getAllCollections());
                    EventsDispatcher.dispatchEvent(context, "mobi.ratecht.cookapp.COLLECTIONS_UPDATE_EVENT", true);
                }

                @Override
                public void onFail(Error error)
                {
                    EventsDispatcher.dispatchEvent(context, "mobi.ratecht.cookapp.COLLECTIONS_UPDATE_EVENT", false);
                }
            });
        }
        return result;
    }

    /**
     * This follows the same pattern as getCollections. It returns the cached categories or null,
     * and it requests them again on each call until one reply succeeds.
     */
    public ArrayList<? extends CollectionModel> getCategories(final Context context)
    {
        NetworkManager.OnNetworkManagerActionComplete onNetworkManagerActionComplete;
        if(mCategories == null)
        {
            //we dont have any categories, initiate async request
            onNetworkManagerActionComplete = new NetworkManager.OnNetworkManagerActionComplete()
            {
                @Override
                public void onComplete(Object responseObject)
                {
                    CategoriesResponseModel categoriesResponseModel = (CategoriesResponseModel) responseObject;
                    mCategories = categoriesResponseModel.getCategories();
                    EventsDispatcher.dispatchEvent(context, "mobi.ratecht.cookapp.CATEGORIES_UPDATE_EVENT", true);
                }

                @Override
                public void onFail(Error error)
                {
                    EventsDispatcher.dispatchEvent(context, "mobi.ratecht.cookapp.CATEGORIES_UPDATE_EVENT", false);
                }
            };
            NetworkManager.getInstance().getCategories(context, onNetworkManagerActionComplete);
        }
        //return what we have for now and initiate async update of result
        return mCategories;
    }

    /**
     * A changed query drops cached results and the reply of a request still running for the old
     * query. The same query with no previousSearch returns the cached result if there is one.
     * Otherwise a request is sent, and its reply is appended to the cached results. Returns null
     * whenever a request is started or one is already running.
     */
    public SearchModel getQueryRecipes(final Context context, String query, boolean search, final SearchModel previousSearch)
    {
        // Worked example. A first call with "soup" and no previousSearch differs from the stored
        // query, so it clears the cache, sends a request and returns null. After the update event,
        // the same call returns the cached result. A later call with a previousSearch skips the
        // cache check and sends a request whose reply is appended.
        final NetworkManager.OnNetworkManagerActionComplete onNetworkManagerActionComplete;
        if (!query.equals(mQuery)) {
            mQueryRecipes = null; //the query has been changed, needs to remove all queried recipes
            mLoadingRecipes = false; //a request still running is for the old query, its reply is dropped
        } else if (previousSearch == null) {
            if (mQueryRecipes != null) {
                return mQueryRecipes.getSearchResult();
            }
        }
        mQuery = query;
        //start an async request unless one is already running; results arrive via the update event
        if (!mLoadingRecipes) {
            mLoadingRecipes = true;
            onNetworkManagerActionComplete = new NetworkManager.OnNetworkManagerActionComplete() {
                @Override
                public void onComplete(Object responseObject) {
                    // When the query changes mid-request, the loading flag is reset and a new
                    // callback replaces mRecipesRequest. The old reply then fails this identity
                    // check, so it cannot mix old-query recipes into the new cache.
                    if (this != mRecipesRequest) {
                        return;
                    }
                    mLoadingRecipes = false;
                    RecipesResponseModel queryRecipesNew = (RecipesResponseModel) responseObject;
                    // Paging replies are merged into the existing result through concat. A reply
                    // arriving after the cache was cleared becomes the new result instead.
                    if (mQueryRecipes != null) {
                        mQueryRecipes.concat(queryRecipesNew);
                    } else {
                        mQueryRecipes = queryRecipesNew;
                    }
                    EventsDispatcher.dispatchEvent(context, "mobi.ratecht.cookapp.RECIPES_UPDATE_EVENT", true);
                }

                @Override
                public void onFail(Error error) {
                    if (this != mRecipesRequest) {
                        return;
                    }
                    mLoadingRecipes = false;
                    EventsDispatcher.dispatchEvent(context, "mobi.ratecht.cookapp.RECIPES_UPDATE_EVENT", false);
                }
            };
            mRecipesRequest = onNetworkManagerActionComplete;
            NetworkManager.getInstance().getRecipes(context, query, search, previousSearch, onNetworkManagerActionComplete);
        }
        return null;
    }

    /**
     * Returns the live list rather than a copy. Changes made through it are not persisted until
     * the next saveBookmarks.
     */
    public List<RecipeModel> getBookmarkedRecipes()
    {
        return mBookmarkedModels;
    }

    /**
     * Duplicates are detected by recipe id through isBookmarked. The list is recreated if it is
     * null, and the save runs only when something was actually added.
     */
    public void saveToBookmarks(final Context context, RecipeModel recipeModel)
    {
        if(!isBookmarked(recipeModel)) {
            if(mBookmarkedModels == null)
            {
                mBookmarkedModels = new ArrayList<>();
            }
            mBookmarkedModels.add(recipeModel);
            saveBookmarks(context);
            Log.d("RecipeManager", "saveToBookmarks");
        }
    }

    public void removeFromBookmarks(final Context context, RecipeModel recipeModel)
    {
        if(mBookmarkedModels != null)
        {
            // Only the first recipe with a matching id is removed. The break is required, because
            // removing during a for-each and then iterating again would throw
            // ConcurrentModificationException. The save and event run even when no id matched.
            for(RecipeModel bookmarkedModel: mBookmarkedModels){
                if(bookmarkedModel.getId().equals(recipeModel.getId())){
                    mBookmarkedModels.remove(bookmarkedModel);
                    break;
                }
            }
            saveBookmarks(context);
            Log.d("RecipeManager", "removeFromBookmarks");
        }
    }

    /**
     * When the key is absent, the current list is kept. Otherwise the stored JSON replaces it
     * entirely.
     */
    private void restoreBookmarks(final Context context)
    {
        SharedPreferences sprefs = context.getApplicationContext()
                .getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE);
        String modelsJson = sprefs.getString("mobi.torrinex.cookapp.BOOKMARKS_KEY", null);
        if(modelsJson != null)
        {
            final Gson gson = new Gson();
            mBookmarkedModels = gson.fromJson(modelsJson, listType);
        }
    }

    /**
     * apply() writes asynchronously. The event fires right away with a null payload, and listeners
     * read the in-memory list, which already holds the change.
     */
    private void saveBookmarks(final Context context) {
        SharedPreferences sprefs = context.getApplicationContext().getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE);
        final SharedPreferences.Editor e = sprefs.edit();
        final Gson gson = new Gson();
        e.putString("mobi.torrinex.cookapp.BOOKMARKS_KEY", gson.toJson(mBookmarkedModels));
        e.apply();
        EventsDispatcher.dispatchEvent(context, "mobi.torrinex.cookapp.BOOKMARKS_UPDATE_EVENT", null);
    }

    /**
     * A linear scan comparing ids with equals, so stored bookmarks must have a non-null id.
     */
    public boolean isBookmarked(RecipeModel recipeModel)
    {
        boolean result = false;
        if(mBookmarkedModels != null)
        {
            for(RecipeModel bookmarkedModel :mBookmarkedModels)
            {
                if(bookmarkedModel.getId().equals(recipeModel.getId()))
                {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
