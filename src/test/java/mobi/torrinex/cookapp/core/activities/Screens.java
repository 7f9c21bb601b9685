/*
 * Static helpers shared by the screen tests: the intent extra keys the activities read, text
 * lookups by view id, and a wait until the categories list has loaded. They also include a check
 * of the last started activity, a synthetic tap in a grid cell, and a fetch of a collection's
 * first recipe through RecipesManager. The waits use TestSupport.waitFor, which polls a condition.
 */
package mobi.torrinex.cookapp.core.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import mobi.torrinex.cookapp.R;
import mobi.torrinex.cookapp.core.recipes.RecipesManager;
import mobi.torrinex.cookapp.models.RecipeModel;
import mobi.torrinex.cookapp.models.SearchModel;

import static mobi.torrinex.cookapp.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Small helpers shared by the screen tests. */
final class Screens
{
    /**
     * These keys must equal the strings the activities put and read extras under, or the screens
     * open with no model.
     */
    static final String CATEGORY = "mobi.torrinex.cookapp.CATEGORY_MODEL_EXTRA";
    static final String COLLECTION = "mobi.torrinex.cookapp.COLLECTION_MODEL_EXTRA";
    static final String RECIPE = "mobi.torrinex.cookapp.RECIPE_MODEL_EXTRA";
    static final String QUERY = "mobi.torrinex.cookapp.SEARCH_QUERY_EXTRA";

    private Screens()
    {
    }

    static String text(View root, int id)
    {
        // The cast fails with ClassCastException if the id is not a TextView, and the lookup
        // throws NullPointerException if the id is absent under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id)
    {
        return text(activity.getWindow().getDecorView(), id);
    }

    static ListView loadedList(CollectionsActivity activity)
    {
        ListView list = activity.findViewById(R.id.categories_list_view);
        // Polls until the adapter has at least one row, which means the asynchronous category load
        // has been bound to the list.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** The intent the activity started last, which must target the screen. */
    static Intent started(Activity activity, Class<? extends Activity> screen)
    {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
        // one start. If nothing was started, the component lookup throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A finger tap (down, up) in the middle of a grid cell. */
    static void tap(RecyclerView grid, View cell)
    {
        // The cell's left and top are relative to the grid, which matches the coordinates the grid
        // receives. For example, a cell at left 0 and width 200 gives x = 100.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, well under the default long-press
        // timeout, so it reads as a plain tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The first recipe of the collection, as the backend sends it. */
    static RecipeModel backendRecipe(String collection)
    {
        // A one-element array lets the lambda store its result, since captured locals must be
        // effectively final. The first call returns null while the request runs, and polling
        // repeats until a cached SearchModel comes back.
        SearchModel[] result = new SearchModel[1];
        waitFor(() -> (result[0] = RecipesManager.getInstance()
                .getQueryRecipes(RuntimeEnvironment.getApplication(), collection, false, null)) != null);
        return result[0].getRecipes().get(0);
    }
}
