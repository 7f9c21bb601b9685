/*
 * Checks that searches, notification opens, rating choices and feedback become analytics events.
 * Each event must reach both the backend, seen in its captured log output, and the tracker's log
 * under the GAv4 tag. launch builds the launcher screen from a given intent. The rating test works
 * on the process-wide SettingsManager and the RatingDialog preference file, so its steps depend on
 * that order.
 */
package mobi.torrinex.cookapp;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.gson.Gson;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import mobi.torrinex.cookapp.core.activities.CollectionsActivity;
import mobi.torrinex.cookapp.core.settings.SettingsManager;
import mobi.torrinex.cookapp.models.CategoryModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventReportingTest extends TestSupport
{
    /**
     * Intent extra whose value becomes the suffix of a notification_opened_ event.
     */
    private static final String NOTIFICATION_ID = "mobi.torrinex.cookapp.NOTIFICATION_ID";


    /** Waits for the backend's log line of the event, then checks the tracker's hit. */
    private void assertSent(String name, String value)
    {
        // For a search for soup, the backend line must contain "event search query=soup device=".
        // Without a value, "device=" follows the name directly.
        String query = value != null ? " query=" + value : "";
        waitFor(() -> mOut.toString().contains("[backend] event " + name + query + " device="));
        // The exact message the tracker logs for the hit; &el appears only when there is a value.
        String hit = "Hit to UA-00000000-1: {&ec=event, &ea=" + name + (value != null ? ", &el=" + value : "") + "}";
        // The expected message doubles as the failure text.
        assertTrue(hit, ShadowLog.getLogsForTag("GAv4").stream().anyMatch(item -> hit.equals(item.msg)));
    }

    private static ActivityController<CollectionsActivity> launch(Intent intent)
    {
        // A null intent builds the activity the way the launcher starts it.
        return Robolectric.buildActivity(CollectionsActivity.class, intent).setup();
    }

    @Test
    public void searchIsReported()
    {
        MaterialSearchView search = launch(null).get().findViewById(R.id.search_view);
        // Passing true submits the query, which is what triggers the event.
        search.setQuery("soup", true);
        assertSent("search", "soup");
    }

    @Test
    public void notificationOpensAreReported()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectionsActivity.class);
        // a category screen's extras are no notification open
        launch(new Intent(intent).putExtra("mobi.torrinex.cookapp.CATEGORY_MODEL_EXTRA", new Gson().fromJson("{\"id\":\"baking\"}", CategoryModel.class)));
        // A plain category screen must log no notification_opened_ hit at all.
        assertTrue(ShadowLog.getLogsForTag("GAv4").stream().noneMatch(item -> item.msg.contains("notification_opened_")));
        ActivityController<CollectionsActivity> controller = launch(intent.putExtra(NOTIFICATION_ID, "42"));
        assertSent("notification_opened_42", null);
        // An intent delivered to the running activity is reported as well, with its own id.
        controller.newIntent(new Intent().putExtra(NOTIFICATION_ID, "43"));
        assertSent("notification_opened_43", null);
    }

    @Test
    public void ratingPromptFollowsSessionCountAndReportsRatingAndFeedback() throws Exception
    {
        // settings not fetched yet: the prompt waits for 9 sessions
        Field settings = SettingsManager.class.getDeclaredField("staticInstance");
        settings.setAccessible(true);
        // Clearing the singleton leaves no fetched settings, so the session threshold falls back
        // to 9.
        settings.set(null, null);
        // The stored count already meets 9, so the next launch shows the prompt.
        RuntimeEnvironment.getApplication().getSharedPreferences("RatingDialog", 0).edit()
                .putInt("session_count", 9).commit();
        launch(null);
        // Shown dialogs accumulate over the test, so later checks compare against this 1.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // with the backend's settings (5): 4 more launches, the 5th shows it again
        SettingsManager.getInstance().init(RuntimeEnvironment.getApplication());
        waitFor(() -> SettingsManager.getInstance().getRateSessionsCount() == 5);
        for (int i = 0; i < 4; i++)
        {
            launch(null);
        }
        // Four more launches stay below the threshold: still only the first dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        launch(null);
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        // The fifth launch shows a second dialog, which is the one examined next.
        assertTrue(dialog.isShowing() && ShadowDialog.getShownDialogs().size() == 2);

        // 3 stars is below the threshold 4: the feedback form opens
        ((RatingBar) dialog.findViewById(R.id.dialog_rating_rating_bar)).setRating(3);
        assertSent("rating_selected_3.0", null);
        EditText feedback = dialog.findViewById(R.id.dialog_rating_feedback);
        assertTrue(feedback.isShown());
        feedback.setText("Too salty");
        dialog.findViewById(R.id.dialog_rating_button_feedback_submit).performClick();
        // The feedback text travels as the event's query value.
        assertSent("rating_feedback", "Too salty");
    }
}
