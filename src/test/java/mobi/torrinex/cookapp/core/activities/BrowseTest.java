/*
 * Tests browsing from the category list through a category's collections to a collection's recipe
 * grid, with data from the backend. openCategory builds the launcher screen, taps a row, and
 * builds a second screen from the intent that tap started. openCollection builds a collection
 * screen directly from a model. Later steps in a test depend on earlier ones, for example the
 * grid's scroll position and the number of pages loaded.
 */
package mobi.torrinex.cookapp.core.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import mobi.torrinex.cookapp.R;
import mobi.torrinex.cookapp.TestSupport;
import mobi.torrinex.cookapp.adapters.RecipeAdapter;
import mobi.torrinex.cookapp.models.CategoryModel;
import mobi.torrinex.cookapp.models.CollectionModel;
import mobi.torrinex.cookapp.models.RecipeModel;

import static mobi.torrinex.cookapp.core.activities.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The category list, a category's collections and a collection's recipes. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends TestSupport
{
    private static String row(ListView list, int position, int id)
    {
        // A fresh row from the adapter, read through the given text view id.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    private static CollectionsActivity openCategory(int position)
    {
        CollectionsActivity main = Robolectric.buildActivity(CollectionsActivity.class).setup().get();
        // The position is also passed as the row id.
        loadedList(main).performItemClick(null, position, position);
        return Robolectric.buildActivity(CollectionsActivity.class, started(main, CollectionsActivity.class)).setup().get();
    }

    private static CollectionActivity openCollection(CollectionModel collection)
    {
        Intent intent = new Intent().putExtra(COLLECTION, collection);
        return Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
    }

    @Test
    public void launcherShowsLoadingThenCategories()
    {
        // Only created, so the loading indicator can be checked before the list loads.
        ActivityController<CollectionsActivity> controller = Robolectric.buildActivity(CollectionsActivity.class).create();
        View indicator = controller.get().findViewById(R.id.activityIndicatorView);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // Finishing the lifecycle starts the load, and the list is read once it has rows.
        ListView list = loadedList(controller.start().resume().visible().get());
        // The indicator is made invisible, not removed from the layout.
        assertEquals(View.INVISIBLE, indicator.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("BAKING", row(list, 0, R.id.categoryNameTextView));
        assertEquals("3 collections, 10 recipes", row(list, 0, R.id.categoryCountsTextView));
    }

    @Test
    public void unknownCategoryShowsErrorAndRetryLoadsAgain()
    {
        // An id the backend does not know, so loading fails.
        CategoryModel unknown = new Gson().fromJson("{\"id\":\"nope\",\"title\":\"Nope\"}", CategoryModel.class);
        CollectionsActivity activity = Robolectric.buildActivity(CollectionsActivity.class,
                new Intent().putExtra(CATEGORY, unknown)).setup().get();
        View error = activity.findViewById(R.id.errorView);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        ((ViewGroup) error).getChildAt(1).performClick();
        // Right after the tap, the error is hidden and loading shows again; because the id is
        // still unknown, the error comes back.
        assertEquals(View.INVISIBLE, error.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activityIndicatorView).getVisibility());
        waitFor(() -> error.getVisibility() == View.VISIBLE);
    }

    @Test
    public void tappingCategoryListsItsCollectionsAndSubCategories()
    {
        CollectionsActivity main = Robolectric.buildActivity(CollectionsActivity.class).setup().get();
        ListView mainList = loadedList(main);
        mainList.performItemClick(null, 0, 0);
        Intent intent = started(main, CollectionsActivity.class);
        assertEquals("baking", ((CategoryModel) intent.getSerializableExtra(CATEGORY)).getId());
        ListView list = loadedList(Robolectric.buildActivity(CollectionsActivity.class, intent).setup().get());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("CAKES", row(list, 0, R.id.categoryNameTextView));
        assertEquals("5 recipes", row(list, 0, R.id.categoryCountsTextView));
        assertEquals("DESSERTS", row(list, 2, R.id.categoryNameTextView));
        // The third row of this category is a sub-category rather than a collection.
        assertTrue(list.getAdapter().getItem(2) instanceof CategoryModel);
        // the main screen reloaded on the collections event: still each of its 3 categories once
        assertEquals(3, mainList.getAdapter().getCount());
        assertEquals("HEALTHY", row(mainList, 2, R.id.categoryNameTextView));
    }

    @Test
    public void collectionShowsHeaderPagesOnScrollAndOpensRecipes()
    {
        // Category 1, item 2: a collection with 11 recipes, more than one page.
        CollectionModel quick = (CollectionModel) loadedList(openCategory(1)).getAdapter().getItem(2);
        CollectionActivity activity = openCollection(quick);
        RecyclerView grid = activity.findViewById(R.id.recipes_view);
        RecipeAdapter adapter = (RecipeAdapter) grid.getAdapter();
        waitFor(() -> adapter.getItemCount() > 1);
        // Header, the first page of 10 recipes, and a footer because another page follows.
        assertEquals(1 + 10 + 1, adapter.getItemCount());
        View header = grid.getChildAt(0);
        assertEquals("Quick dinners", text(header, R.id.name_tex_view));
        assertEquals("On the table in 30 minutes.", text(header, R.id.description_text_view));
        assertEquals("11 recipes", text(header, R.id.recipes_count_text_view));

        // Child 0 is the header, so child 1 is the first recipe.
        tap(grid, grid.getChildAt(1));
        RecipeModel recipe = (RecipeModel) started(activity, RecipeActivity.class).getSerializableExtra(RECIPE);
        assertEquals("r14", recipe.getId());

        View title = activity.findViewById(R.id.title);
        // The title starts fully transparent.
        assertEquals(0f, title.getAlpha(), 0f);
        // A scroll offset of minus half the grid's top padding sets the title to about half
        // opacity; with 400 px padding that is -200.
        activity.onScrollChanged(-grid.getPaddingTop() / 2, false, false);
        assertEquals(0.5f, title.getAlpha(), 0.01f);

        grid.scrollBy(0, 10000);
        // After scrolling to the end, the last child is the footer, and tapping it opens nothing.
        tap(grid, grid.getChildAt(grid.getChildCount() - 1));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Reaching the end loads the next page, bringing the models to 11.
        waitFor(() -> adapter.getModels().size() == 11);
        // With no further page, the footer goes and only the header is added: 12 items.
        assertEquals(1 + 11, adapter.getItemCount());
        // Position 11 is model 10, the 11th recipe.
        assertEquals("r23", adapter.getItemForPosition(11).getId());
    }

    @Test
    public void headerCountsOneRecipeInSingular()
    {
        CollectionModel one = new Gson().fromJson("{\"id\":\"one\",\"title\":\"One\",\"recipes_count\":1}", CollectionModel.class);
        RecyclerView grid = openCollection(one).findViewById(R.id.recipes_view);
        RecipeAdapter adapter = (RecipeAdapter) grid.getAdapter();
        // Creating the header's holder directly tests its text without laying out the grid.
        View header = adapter.onCreateViewHolder(grid, adapter.getItemViewType(0)).itemView;
        // A count of 1 uses the singular "recipe".
        assertEquals("1 recipe", text(header, R.id.recipes_count_text_view));
    }
}
