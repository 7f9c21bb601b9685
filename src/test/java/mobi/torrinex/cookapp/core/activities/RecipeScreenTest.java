/*
 * Robolectric tests drive RecipeActivity from an intent that carries a RecipeModel under the
 * RECIPE extra. The recipe is either the first one RecipesManager fetches for a collection, or a
 * minimal one built from a JSON fragment. Helpers read back the tab strip titles, check that views
 * are GONE, and fire toolbar menu items before draining the main looper so posted work runs. The
 * tests cover summary rows, stars, level text, which tabs appear, the dialogs opened from rows,
 * page restore after recreation, and bookmarks. Bookmarks are toggled from the menu and listed on
 * the bookmarks screen reached from CollectionsActivity. Bookmark state lives in the
 * RecipesManager singleton, which one test rebuilds by reflection.
 */
package mobi.torrinex.cookapp.core.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import mobi.torrinex.cookapp.R;
import mobi.torrinex.cookapp.TestSupport;
import mobi.torrinex.cookapp.core.recipes.RecipesManager;
import mobi.torrinex.cookapp.core.views.ExtraInfoDialog;
import mobi.torrinex.cookapp.core.views.NutritionsDialog;
import mobi.torrinex.cookapp.models.RecipeModel;

import static mobi.torrinex.cookapp.core.activities.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The recipe screen, its rules (summary rows, level, tabs) and bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class RecipeScreenTest extends TestSupport
{
    /**
     * setup() runs create, start, resume and visible, so the returned activity already has its
     * views laid out and bound to the recipe.
     */
    private static RecipeActivity open(RecipeModel recipe)
    {
        return Robolectric.buildActivity(RecipeActivity.class, new Intent().putExtra(RECIPE, recipe)).setup().get();
    }

    /**
     * Wraps the fragment in an object that always has id "x" and a rating of 2, so a test states
     * only the fields it varies. For example, "\"level\":3" becomes
     * {"id":"x","rating":{"rating":2},"level":3}. The fragment must not start or end with a comma.
     */
    private static RecipeActivity open(String json)
    {
        return open(new Gson().fromJson("{\"id\":\"x\",\"rating\":{\"rating\":2}," + json + "}", RecipeModel.class));
    }

    /**
     * The first child of sliding_tabs holds one view per tab, and each tab's title_view text gets
     * a trailing ';'. Two tabs give "Ingredients;Methods;" and a strip with no tabs gives "".
     */
    private static String tabs(RecipeActivity activity)
    {
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < strip.getChildCount(); i++)
        {
            titles.append(text(strip.getChildAt(i), R.id.title_view)).append(';');
        }
        return titles.toString();
    }

    private static void assertGone(RecipeActivity activity, int... ids)
    {
        for (int id : ids)
        {
            // The failure message is the resource entry name of the id, so a failing check names
            // the view that stayed visible.
            assertEquals(activity.getResources().getResourceEntryName(id), View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    private static Menu select(RecipeActivity activity, int itemId)
    {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // onOptionsItemSelected answers with super's false, so the effect is checked, not the result
        menu.performIdentifierAction(itemId, 0);
        // Runs work the action posted to the main looper, such as a menu rebuild, before the
        // caller inspects the returned menu.
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    @Test
    public void showsBackendRecipeAndOpensDialogs()
    {
        // Blocks until RecipesManager has fetched the "cakes" collection, then opens its first
        // recipe.
        RecipeActivity activity = open(backendRecipe("cakes"));
        assertEquals("Classic Victoria sponge", text(activity, R.id.titleTextView));
        int[] stars = {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5};
        for (int i = 0; i < 5; i++)
        {
            // rating 3.5 rounds to 4 gold stars
            ImageView star = activity.findViewById(stars[i]);
            // The index test i < 4 makes stars 0 to 3 gold and only the fifth one disabled.
            assertEquals(i < 4 ? R.drawable.star_gold : R.drawable.star_disabled, shadowOf(star.getDrawable()).getCreatedFromResId());
        }
        assertEquals("Easy", text(activity, R.id.level_text_view));
        assertEquals("Cuts into 8 slices", text(activity, R.id.serves_text_view));
        assertEquals("20 min", text(activity, R.id.prep_time_text_view));
        assertEquals("25 min", text(activity, R.id.cook_time_text_view));
        assertEquals("Freezable (sponges only)", text(activity, R.id.info_text_view));
        assertEquals("360 kcal", text(activity, R.id.calories_text_view));
        assertEquals("Two light vanilla sponges sandwiched with jam and cream.", text(activity, R.id.description_text_view));
        assertEquals("Ingredients;Methods;", tabs(activity));

        // Each click shows a dialog, and getLatestDialog returns the one just shown, so the order
        // of click and lookup matters.
        activity.findViewById(R.id.nutrition_container).performClick();
        Dialog nutrition = ShadowDialog.getLatestDialog();
        assertTrue(nutrition instanceof NutritionsDialog);
        assertEquals("360", text(nutrition.getWindow().getDecorView(), R.id.nutrition_value_text_view));
        activity.findViewById(R.id.info_container).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof ExtraInfoDialog);
        assertEquals("Freezable (sponges only)", text(info.getWindow().getDecorView(), R.id.extra_name_text_view));
    }

    @Test
    public void recreatedScreenRestoresBothTabs()
    {
        RecipeModel sponge = backendRecipe("cakes");
        // The controller is kept rather than the activity, because recreate() is called on it and
        // get() afterwards returns the new instance.
        ActivityController<RecipeActivity> screen = Robolectric.buildActivity(RecipeActivity.class,
                new Intent().putExtra(RECIPE, sponge)).setup();
        // as after a rotation: the system recreates the tab fragments without their setters
        screen.recreate();
        List<Fragment> pages = screen.get().getSupportFragmentManager().getFragments();
        // Page 0 is taken as the ingredients page and page 1 as the methods page. Each page's root
        // view is expected to hold one child per item.
        assertEquals(sponge.getIngredients().size(), ((ViewGroup) pages.get(0).getView()).getChildCount());
        assertEquals(sponge.getMethods().size(), ((ViewGroup) pages.get(1).getView()).getChildCount());
    }

    @Test
    public void levelThreeIsHardAndMissingDataHidesRowsAndTabs()
    {
        // Only the level is given, with no time, additionals, nutrition, ingredients or methods.
        // So every optional row and the whole tab strip must be gone.
        RecipeActivity activity = open("\"level\":3");
        assertEquals("Hard", text(activity, R.id.level_text_view));
        assertGone(activity, R.id.time_container, R.id.info_container, R.id.info_devider, R.id.nutrition_container,
                R.id.sliding_tabs);
    }

    @Test
    public void levelTwoIsMediumAndMethodsOnlyGiveOneMethodsTab()
    {
        // A prep time of 0 hides the prep row while a cook time of 10 is shown. A non-empty
        // additionals list shows the info row. The only ingredient has an empty name and there is
        // one method, and the assertion expects just a Methods tab.
        RecipeActivity activity = open("\"level\":2,\"time\":{\"prep\":0,\"cook\":10,\"total\":10},\"additionals\":[\"Vegan\"],"
                + "\"methods\":[{\"num\":0,\"text\":\"Mix\"}],\"ingredients\":[{\"ingredients\":[{\"name\":\"\"}]}]");
        assertEquals("Medium", text(activity, R.id.level_text_view));
        assertGone(activity, R.id.prep_time_container, R.id.nutrition_container, R.id.info_devider);
        assertEquals("10 min", text(activity, R.id.cook_time_text_view));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.info_container).getVisibility());
        assertEquals("Methods;", tabs(activity));
    }

    @Test
    public void recipeMenuTogglesBookmarkThatSurvivesRestart() throws Exception
    {
        RecipeModel sponge = backendRecipe("cakes");
        RecipeActivity activity = open(sponge);
        // Tapping the unset item bookmarks the recipe, and the rebuilt menu then holds the set
        // item in its place.
        assertNotNull(select(activity, R.id.bookmark_unset).findItem(R.id.bookmark_set));
        assertTrue(RecipesManager.getInstance().isBookmarked(sponge));

        // Clearing the private static singleton makes getInstance build a fresh manager. init then
        // reloads what was persisted, so finding "r01" shows the bookmark outlived the old
        // instance.
        Field instance = RecipesManager.class.getDeclaredField("staticInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        RecipesManager.getInstance().init(activity);
        assertEquals("r01", RecipesManager.getInstance().getBookmarkedRecipes().get(0).getId());

        // The unbookmark goes through the fresh instance, and isBookmarked then reads that same
        // instance.
        assertNotNull(select(activity, R.id.bookmark_set).findItem(R.id.bookmark_unset));
        assertFalse(RecipesManager.getInstance().isBookmarked(sponge));
    }

    @Test
    public void bookmarksScreenFromMainShowsEmptyTextThenListsAndOpensBookmarks()
    {
        CollectionsActivity main = Robolectric.buildActivity(CollectionsActivity.class).setup().get();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Every ImageButton in the toolbar is clicked, and started() then requires that the last
        // start targeted BookmarksActivity.
        for (int i = 0; i < toolbar.getChildCount(); i++)
        {
            if (toolbar.getChildAt(i) instanceof ImageButton)
            {
                toolbar.getChildAt(i).performClick();
            }
        }
        BookmarksActivity activity = Robolectric.buildActivity(BookmarksActivity.class, started(main, BookmarksActivity.class))
                .setup().get();
        View empty = activity.findViewById(R.id.empty_list_text_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No bookmarks yet", text(activity, R.id.empty_list_text_view));

        // Saving while the screen is showing must update its grid, and waitFor polls until the
        // single cell appears.
        RecipesManager.getInstance().saveToBookmarks(activity, backendRecipe("cakes"));
        RecyclerView grid = activity.findViewById(R.id.recipes_view);
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals(View.GONE, empty.getVisibility());
        tap(grid, grid.getChildAt(0));
        // The tap must start RecipeActivity with the bookmarked recipe as its extra.
        assertEquals("r01", ((RecipeModel) started(activity, RecipeActivity.class).getSerializableExtra(RECIPE)).getId());
    }
}
