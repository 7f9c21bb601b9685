/*
 * Robolectric tests for search. The main screen's MaterialSearchView submits a query that starts
 * RecipesSearchActivity with the QUERY extra and saves the query as a SettingsManager suggestion.
 * The results screen titles itself with the count, shows the empty text only for no matches,
 * searches again in place, and opens a recipe on a tap but not on its loading footer. Opening
 * search offers both locally saved suggestions and those arriving from the backend.
 */
package mobi.torrinex.cookapp.core.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import mobi.torrinex.cookapp.R;
import mobi.torrinex.cookapp.TestSupport;
import mobi.torrinex.cookapp.core.settings.SettingsManager;

import static mobi.torrinex.cookapp.core.activities.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Searching from the main screen and on the results screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends TestSupport
{
    private static RecipesSearchActivity results(Intent intent)
    {
        RecipesSearchActivity activity = Robolectric.buildActivity(RecipesSearchActivity.class, intent).setup().get();
        // The title leaves its default "CookApp" only once a result count is shown, so this is the
        // point where results have arrived.
        waitFor(() -> !text(activity, R.id.title).equals("CookApp"));
        return activity;
    }

    private static boolean saved(Context context, String query)
    {
        return SettingsManager.getInstance().getSuggestions(context).contains(query);
    }

    @Test
    public void mainSearchOpensResultsAndResultsScreenSearchesAgain()
    {
        CollectionsActivity main = Robolectric.buildActivity(CollectionsActivity.class).setup().get();
        MaterialSearchView mainSearch = main.findViewById(R.id.search_view);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        assertEquals(View.VISIBLE, mainSearch.getVisibility());
        // Passing true submits the query as the search key would, which starts the results screen
        // and saves the suggestion.
        mainSearch.setQuery("cake", true);
        Intent intent = started(main, RecipesSearchActivity.class);
        assertEquals("cake", intent.getStringExtra(QUERY));
        assertTrue(saved(main, "cake"));

        RecipesSearchActivity activity = results(intent);
        assertEquals("4 recipes", text(activity, R.id.title));
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.recipes_view)).getAdapter().getItemCount());
        View empty = activity.findViewById(R.id.empty_list_text_view);
        assertEquals(View.GONE, empty.getVisibility());

        MaterialSearchView search = activity.findViewById(R.id.search_view);
        search.showSearch();
        // A second search on the same screen has to replace the results, and the title changing to
        // "0 recipes" marks the reply.
        search.setQuery("zzz", true);
        waitFor(() -> text(activity, R.id.title).equals("0 recipes"));
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No recipes found", text(activity, R.id.empty_list_text_view));
        assertTrue(saved(activity, "zzz"));
    }

    @Test
    public void oneResultIsTitledInSingular()
    {
        RecipesSearchActivity activity = results(new Intent().putExtra(QUERY, "focaccia"));
        // A single match must read "1 recipe", not "1 recipes".
        assertEquals("1 recipe", text(activity, R.id.title));
    }

    @Test
    public void tappingResultOpensRecipe()
    {
        // A one-letter query is used so the results run past one page and the list ends with a
        // loading footer.
        RecipesSearchActivity activity = results(new Intent().putExtra(QUERY, "a"));
        RecyclerView grid = activity.findViewById(R.id.recipes_view);
        tap(grid, grid.getChildAt(0));
        started(activity, RecipeActivity.class);

        // the loading footer while the next page comes opens nothing
        grid.scrollBy(0, 10000);
        tap(grid, grid.getChildAt(grid.getChildCount() - 1));
        // A null next start means the footer tap opened nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void openingSearchOffersSavedAndBackendSuggestions()
    {
        CollectionsActivity main = Robolectric.buildActivity(CollectionsActivity.class).setup().get();
        // "focaccia" is saved locally, while "vegan" is expected to be added to the saved
        // suggestions from the backend, so the test waits for it before opening search.
        SettingsManager.getInstance().addSuggestion(main, "focaccia");
        waitFor(() -> saved(main, "vegan"));
        MaterialSearchView search = main.findViewById(R.id.search_view);
        search.showSearch();
        // The suggestion list is taken as the second child of the search view's first child, which
        // depends on that library's layout.
        ListAdapter offered = ((ListView) ((ViewGroup) search.getChildAt(0)).getChildAt(1)).getAdapter();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < offered.getCount(); i++)
        {
            items.add(offered.getItem(i));
        }
        assertTrue(items.toString(), items.contains("focaccia") && items.contains("vegan") && items.contains("soup"));
    }
}
