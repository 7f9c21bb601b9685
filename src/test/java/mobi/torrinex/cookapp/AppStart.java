/*
 * Starts the backend on port 8089 and builds the launcher screen through Robolectric. It then runs
 * the main looper until the category list has rows, and prints each row's name and counts. The
 * category list fills only after the backend's reply has been delivered on the main thread.
 */
package mobi.torrinex.cookapp;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import mobi.torrinex.cookapp.core.activities.CollectionsActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the backend stand-in, then the app as its host does
 * (CookApplication from the manifest, then the launcher CollectionsActivity), and prints what the
 * main screen lists. Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
    @Test
    public void start() throws InterruptedException
    {
        // Started before the activity is built, so the screen's first request finds a server.
        BackendServer.start(8089);
        CollectionsActivity activity = Robolectric.buildActivity(CollectionsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.categories_list_view);
        // Polls up to 500 times at 20 ms, about 10 seconds. If nothing arrives, it prints 0
        // categories rather than failing.
        for (int i = 0; i < 500 && list.getAdapter().getCount() == 0; i++)
        {
            Thread.sleep(20);
            // Running the main looper delivers replies that other threads posted to it.
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Main screen lists " + list.getAdapter().getCount() + " categories:");
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            // A null convertView makes the adapter inflate a new row for each position.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.categoryNameTextView)).getText() + " - "
                    + ((TextView) row.findViewById(R.id.categoryCountsTextView)).getText());
        }
    }
}
