/*
 * Builds an IngredientsList from an empty attribute set and adds two rows. The plain addIngredient
 * appends a row followed by a separator, while passing false omits the separator. The result is
 * three children: row, separator, row. Rows are told apart from separators by whether they contain
 * the R.id.ingredient text view.
 */
package mobi.torrinex.cookapp.core.views;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.torrinex.cookapp.R;
import mobi.torrinex.cookapp.TestSupport;

import static org.junit.Assert.*;

/** The ingredient list view stacks rows and separators. */
@RunWith(RobolectricTestRunner.class)
public class IngredientsListTest extends TestSupport
{
    @Test
    public void stacksRowThenSeparatorAndNoSeparatorWhenAskedNot()
    {
        IngredientsList list = new IngredientsList(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        list.addIngredient("4 eggs");
        list.addIngredient("salt", false);
        assertEquals(3, list.getChildCount());
        assertEquals("4 eggs", ((TextView) list.getChildAt(0).findViewById(R.id.ingredient)).getText().toString());
        // The middle child has no ingredient text view, which marks it as the separator that
        // follows "4 eggs".
        assertNull(list.getChildAt(1).findViewById(R.id.ingredient));
        assertEquals("salt", ((TextView) list.getChildAt(2).findViewById(R.id.ingredient)).getText().toString());
    }
}
