/*
 * Checks the start-up jobs against the backend. Settings are fetched, merged with the user's own
 * suggestions, saved as JSON and announced with an event. Saved settings apply at once, until the
 * reply arrives. A refreshed push token is stored as not sent, then sent by UserManager.start.
 * Each test waits on the backend's marker values or log lines, because the replies arrive
 * asynchronously.
 */
package mobi.torrinex.cookapp.core;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import mobi.torrinex.cookapp.TestSupport;
import mobi.torrinex.cookapp.core.push.CookFirebaseInstanceIdService;
import mobi.torrinex.cookapp.core.settings.SettingsManager;
import mobi.torrinex.cookapp.core.user.UserManager;
import mobi.torrinex.cookapp.models.SettingsResponseModel;
import mobi.torrinex.cookapp.utils.DeviceID;
import mobi.torrinex.cookapp.utils.EventsDispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What the application starts: settings and the push token, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartJobsTest extends TestSupport
{
    /**
     * Preference keys holding the saved settings JSON, the push token and its sent flag.
     */
    private static final String SETTINGS_KEY = "mobi.torrinex.cookapp.SETTINGS_KEY";
    private static final String TOKEN_KEY = "mobi.torrinex.cookapp.FCM_TOKEN_KEY";
    private static final String TOKEN_SENT_KEY = "mobi.torrinex.cookapp.FCM_TOKEN_SENT_KEY_2";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = mApp.getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", 0);
    /**
     * Collects the payloads of settings-update events.
     */
    private final List<Object> mEvents = new ArrayList<>();

    @Test
    public void startFetchesSavesAndAppliesSettings()
    {
        SettingsManager settings = SettingsManager.getInstance();
        // Added before the reply arrives, so the result below shows it survives the merge.
        settings.addSuggestion(mApp, "my own");
        EventsDispatcher.registerReceiver(mApp, "mobi.torrinex.cookapp.SETTINGS_UPDATE_EVENT", mEvents::add);
        // The backend's session count of 5 marks its settings as applied.
        waitFor(() -> settings.getRateSessionsCount() == 5);

        assertFalse(mEvents.isEmpty());
        // The user's own suggestion plus the backend's six.
        assertEquals(new HashSet<>(Arrays.asList("my own", "chicken", "pasta", "chocolate", "soup", "vegan", "quick")),
                settings.getSuggestions(mApp));
        // The saved JSON reads back with the backend's values, for example an ads start offset of
        // 2.
        SettingsResponseModel saved = new Gson().fromJson(mPrefs.getString(SETTINGS_KEY, null), SettingsResponseModel.class);
        assertEquals(5, saved.getRateSessionsCount());
        assertEquals(2, saved.getAdsSettings().getAdsStartOffset());
    }

    @Test
    public void savedSettingsAreUsedUntilTheBackendAnswers()
    {
        // Saved settings with a count of 7 and one suggestion, to be loaded before any reply.
        mPrefs.edit().putString(SETTINGS_KEY, "{\"rate_sessions_count\":7,\"suggestions\":[\"saved\"],"
                + "\"ads\":{\"ads_enabled\":false}}").commit();
        SettingsManager settings = SettingsManager.getInstance();
        settings.init(mApp);

        // init reads the saved settings before returning, so the saved count is in effect at once.
        assertEquals(7, settings.getRateSessionsCount());
        assertEquals(new HashSet<>(Arrays.asList("saved")), settings.getSuggestions(mApp));
        waitFor(() -> settings.getRateSessionsCount() == 5);
        // After the reply: the saved suggestion plus the backend's six, making 7.
        assertEquals(7, settings.getSuggestions(mApp).size());
    }

    @Test
    public void refreshedTokenIsStoredUnsentThenSentOnNextStart()
    {
        String stored = "[backend] push token stored for device " + DeviceID.getID(mApp);
        // Running the service's start command makes it handle a token refresh.
        Robolectric.buildService(CookFirebaseInstanceIdService.class).create().startCommand(0, 1);
        waitFor(() -> mPrefs.contains(TOKEN_KEY) && mOut.toString().contains(stored));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), mPrefs.getString(TOKEN_KEY, null));
        // The true default makes a missing flag fail; only a stored false passes.
        assertFalse(mPrefs.getBoolean(TOKEN_SENT_KEY, true));

        // Clearing the captured output means the next check can only match a new send.
        mOut.reset();
        // Starting the user manager sends the token that was stored, then sets the flag.
        UserManager.getInstance().start(mApp);
        waitFor(() -> mPrefs.getBoolean(TOKEN_SENT_KEY, false));
        assertTrue(mOut.toString().contains(stored));
    }
}
