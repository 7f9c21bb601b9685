/*
 * Drives the RecipesManager singleton as a screen does. The first call returns null and starts a
 * request, EventsDispatcher then delivers a Boolean under an update event name, and a second call
 * returns the cached model. The tests cover categories, a category's collections, collection
 * recipes, paged search results joined across pages, a changed query dropping the cache, failures
 * that are neither cached nor blocking, and the hasNextPage arithmetic. Every payload from the
 * registered receivers lands in mEvents.
 */
package mobi.torrinex.cookapp.core.recipes;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.torrinex.cookapp.TestSupport;
import mobi.torrinex.cookapp.models.CollectionModel;
import mobi.torrinex.cookapp.models.RecipeModel;
import mobi.torrinex.cookapp.models.SearchModel;
import mobi.torrinex.cookapp.utils.EventsDispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Categories, collections, collection and search recipes against the backend
 * stand-in, and the cache and error rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipesJobsTest extends TestSupport
{
    /**
     * These names must equal the ones RecipesManager dispatches under, or waitFor never sees an
     * event.
     */
    private static final String CATEGORIES = "mobi.ratecht.cookapp.CATEGORIES_UPDATE_EVENT";
    private static final String COLLECTIONS = "mobi.ratecht.cookapp.COLLECTIONS_UPDATE_EVENT";
    private static final String RECIPES = "mobi.ratecht.cookapp.RECIPES_UPDATE_EVENT";

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final RecipesManager mRecipes = RecipesManager.getInstance();
    private final List<Serializable> mEvents = new ArrayList<>();
    /**
     * One receiver may be registered under several names, so mEvents can mix payloads of different
     * events in arrival order.
     */
    private final EventsDispatcher.EventReceiver<Serializable> mReceiver = mEvents::add;

    @Test
    public void categoriesAreFetchedThenServed()
    {
        EventsDispatcher.registerReceiver(mContext, CATEGORIES, mReceiver);
        // The first call has nothing cached, so it returns null and starts the fetch.
        assertNull(mRecipes.getCategories(mContext));
        waitFor(() -> !mEvents.isEmpty());
        // Exactly one TRUE means the fetch reported success once.
        assertEquals(Arrays.asList(Boolean.TRUE), mEvents);
        assertEquals(Arrays.asList("baking", "dinners", "healthy"), ids(mRecipes.getCategories(mContext)));
    }

    @Test
    public void collectionsOfACategoryAreFetchedThenServed()
    {
        EventsDispatcher.registerReceiver(mContext, COLLECTIONS, mReceiver);
        assertNull(mRecipes.getCollections(mContext, "baking"));
        waitFor(() -> !mEvents.isEmpty());
        assertEquals(Arrays.asList(Boolean.TRUE), mEvents);
        // own collections first, then the sub-category
        assertEquals(Arrays.asList("cakes", "breads", "desserts"), ids(mRecipes.getCollections(mContext, "baking")));
    }

    @Test
    public void collectionRecipesAreFetchedThenServedFromTheCache()
    {
        SearchModel cakes = query("cakes", false, null);
        assertEquals(Arrays.asList("r01", "r02", "r03", "r04", "r05"), recipeIds(cakes));
        // All 5 recipes are on hand out of a total of 5, so no further page is offered.
        assertEquals(5, cakes.getTotalCount());
        assertFalse(cakes.hasNextPage());
        // the same query without a previous search is answered from the cache, without a request
        assertSame(cakes, mRecipes.getQueryRecipes(mContext, "cakes", false, null));
    }

    @Test
    public void searchResultsArePagedAndConcatenated()
    {
        SearchModel first = query("tbsp", true, null);
        assertEquals(10, first.getRecipes().size());
        // The first page holds 10 of the 13 matches, which leaves a next page.
        assertEquals(13, first.getTotalCount());
        assertTrue(first.hasNextPage());
        List<String> firstIds = recipeIds(first);

        // Passing the first page as previous asks for the next page, and the reply is appended to
        // it.
        SearchModel all = query("tbsp", true, first);
        assertEquals(13, all.getRecipes().size());
        assertEquals(firstIds, recipeIds(all).subList(0, 10));
        // Thirteen distinct ids show that the pages do not overlap, and the page number has moved
        // on to 2.
        assertEquals(13, recipeIds(all).stream().distinct().count());
        assertEquals(2, all.getPageNum());
        assertFalse(all.hasNextPage());
    }

    @Test
    public void aChangedQueryDropsTheCachedResultAndTheReplyStillRunning()
    {
        query("cakes", false, null);
        assertEquals(Arrays.asList("r05", "r06", "r08"), recipeIds(query("breads", false, null)));
        // the query changes again before the reply to "cakes" comes: "breads" gets its own
        assertNull(mRecipes.getQueryRecipes(mContext, "cakes", false, null));
        // Even with the "cakes" reply out again, asking for "breads" must still yield the breads
        // recipes.
        assertEquals(Arrays.asList("r05", "r06", "r08"), recipeIds(query("breads", false, null)));
    }

    @Test
    public void errorRepliesFireFalseCacheNothingAndBlockNothing()
    {
        EventsDispatcher.registerReceiver(mContext, COLLECTIONS, mReceiver);
        // An unknown category makes the request fail, which delivers FALSE on the collections
        // event.
        assertNull(mRecipes.getCollections(mContext, "no-such-category"));
        waitFor(() -> !mEvents.isEmpty());
        // the failure is not cached: the next call asks again
        assertNull(mRecipes.getCollections(mContext, "no-such-category"));
        // A second FALSE can only come from a second request, which shows the first failure left
        // nothing cached.
        waitFor(() -> mEvents.size() == 2);
        assertEquals(Arrays.asList(Boolean.FALSE, Boolean.FALSE), mEvents);

        mEvents.clear();
        EventsDispatcher.registerReceiver(mContext, RECIPES, mReceiver);
        assertNull(mRecipes.getQueryRecipes(mContext, "no-such-collection", false, null));
        // Waits for the failure on the recipes event before the next query is sent.
        waitFor(() -> mEvents.contains(Boolean.FALSE));
        // the failed request does not leave the manager loading: the next query goes out
        assertEquals(5, query("cakes", false, null).getRecipes().size());
    }

    @Test
    public void hasNextPageStopsAtTheTotalAndForAZeroPageSize()
    {
        // With a total of 20 and 10 per page, page 1 leaves more and page 2 reaches the total. A
        // page size of 0 never has a next page.
        SearchModel page = new SearchModel();
        page.setTotalCount(20);
        page.setPageCount(10);
        page.setPageNum(1);
        assertTrue(page.hasNextPage());
        page.setPageNum(2);
        assertFalse(page.hasNextPage());
        page.setPageCount(0);
        assertFalse(page.hasNextPage());
    }

    /** Asks as a screen does: once (null, a request starts), then again after the update event. */
    private SearchModel query(String query, boolean search, SearchModel previous)
    {
        EventsDispatcher.registerReceiver(mContext, RECIPES, mReceiver);
        // Only events after this index count, because earlier queries left theirs in the shared
        // list.
        int before = mEvents.size();
        assertNull(mRecipes.getQueryRecipes(mContext, query, search, previous));
        waitFor(() -> mEvents.size() > before);
        // The newest event must be TRUE, so a failed fetch stops the test here rather than
        // returning null.
        assertEquals(Boolean.TRUE, mEvents.get(mEvents.size() - 1));
        // Passing null as previous reads the cached result instead of asking for another page.
        return mRecipes.getQueryRecipes(mContext, query, search, null);
    }

    private static List<String> ids(List<? extends CollectionModel> models)
    {
        List<String> ids = new ArrayList<>();
        for (CollectionModel model : models)
        {
            ids.add(model.getId());
        }
        return ids;
    }

    private static List<String> recipeIds(SearchModel result)
    {
        List<String> ids = new ArrayList<>();
        for (RecipeModel recipe : result.getRecipes())
        {
            ids.add(recipe.getId());
        }
        return ids;
    }
}
