/*
 * Checks how RecipeAdapter maps grid positions to view types and models: 0 for a recipe, 1 for the
 * footer and 2 for the header. types lists the view type at every position.
 */
package mobi.torrinex.cookapp.adapters;

import android.app.Activity;
import android.view.View;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import mobi.torrinex.cookapp.R;
import mobi.torrinex.cookapp.TestSupport;
import mobi.torrinex.cookapp.models.RecipeModel;

import static org.junit.Assert.*;

/** The grid's positions: an optional header first, then the recipes, then a footer while more pages come. */
@RunWith(RobolectricTestRunner.class)
public class RecipeAdapterTest extends TestSupport
{
    private static int[] types(RecipeAdapter adapter)
    {
        int[] types = new int[adapter.getItemCount()];
        for (int i = 0; i < types.length; i++)
        {
            types[i] = adapter.getItemViewType(i);
        }
        return types;
    }

    @Test
    public void positionsWithAndWithoutHeaderAndFooter()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        RecipeAdapter adapter = new RecipeAdapter(activity, R.layout.recipe_list_row);
        List<RecipeModel> models = Arrays.asList(new Gson().fromJson("[{\"id\":\"a\"},{\"id\":\"b\"}]", RecipeModel[].class));
        adapter.setModels(models);
        // Without a header or footer, the positions are just the two recipes.
        assertEquals("[0, 0]", Arrays.toString(types(adapter)));
        assertSame(models.get(0), adapter.getItemForPosition(0));

        adapter.setHasNextPage(true);
        adapter.setHeaderView(new View(activity));
        // The header is at 0, the recipes are at 1 and 2, and the footer is last, giving a count
        // of 4.
        assertEquals("[2, 0, 0, 1]", Arrays.toString(types(adapter)));
        assertNull(adapter.getItemForPosition(0));
        // Positions after the header are shifted by one, so position 2 is the second model.
        assertSame(models.get(1), adapter.getItemForPosition(2));
        // The footer and the header have no model.
        assertNull(adapter.getItemForPosition(3));
    }
}
