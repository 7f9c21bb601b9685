/*
 * Tests how often interstitial ads appear. One test opens recipe screens under the backend's ad
 * settings. The other test feeds settings directly to a fresh AdsManager each time and records
 * which calls to showAds open a dialog. Every shown dialog is counted as one ad.
 */
package mobi.torrinex.cookapp;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import mobi.torrinex.cookapp.core.activities.RecipeActivity;
import mobi.torrinex.cookapp.core.ads.AdsManager;
import mobi.torrinex.cookapp.core.settings.SettingsManager;
import mobi.torrinex.cookapp.models.AdsSettingsModel;
import mobi.torrinex.cookapp.models.RecipeModel;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsTest extends TestSupport
{
    @Test
    public void recipeScreensShowAdAtOffsetThenEveryInterval()
    {
        // A session count of 5 shows that the backend's settings, including its ad settings, have
        // been applied.
        waitFor(() -> SettingsManager.getInstance().getRateSessionsCount() == 5);
        // Gson's lenient parsing accepts the unquoted names and single quotes.
        RecipeModel recipe = new Gson().fromJson("{title:'Soup',image_url:null,rating:{rating:4,count:2}}", RecipeModel.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeActivity.class)
                .putExtra("mobi.torrinex.cookapp.RECIPE_MODEL_EXTRA", recipe);
        StringBuilder ads = new StringBuilder();
        for (int i = 1; i <= 6; i++)
        {
            Robolectric.buildActivity(RecipeActivity.class, intent).setup();
            // Appends the running total of shown dialogs after each open.
            ads.append(ShadowDialog.getShownDialogs().size());
        }
        // The total rises at the 2nd and the 6th open: the first ad comes at the 2nd open and the
        // next one four opens later.
        assertEquals("011112", ads.toString());
    }

    /** The opens (1..opens) at which a fresh AdsManager with these settings shows an ad. */
    private static String adsAt(Activity activity, String settingsJson, int opens) throws Exception
    {
        Field instance = AdsManager.class.getDeclaredField("staticInstance");
        instance.setAccessible(true);
        // Dropping the singleton gives each call a manager whose open count starts from zero.
        instance.set(null, null);
        AdsManager.getInstance().setAdsSettings(new Gson().fromJson(settingsJson, AdsSettingsModel.class));
        StringBuilder shown = new StringBuilder();
        for (int i = 1; i <= opens; i++)
        {
            int before = ShadowDialog.getShownDialogs().size();
            AdsManager.getInstance().showAds(activity);
            // Records the open's number when the dialog count grew during that call.
            shown.append(ShadowDialog.getShownDialogs().size() > before ? i + " " : "");
        }
        return shown.toString().trim();
    }

    @Test
    public void adsManagerRule() throws Exception
    {
        // a pending settings reply can only land here (setup runs the looper), not inside adsAt
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // With offset 1 and interval 3, the ads fall on opens 1, 4 and 7 out of 8.
        assertEquals("1 4 7", adsAt(a, "{ads_enabled:true,ads_start_offset:1,ads_interval:3}", 8));
        // An interval of 0 gives a single ad at the offset and none after it.
        assertEquals("3", adsAt(a, "{ads_enabled:true,ads_start_offset:3,ads_interval:0}", 8));
        assertEquals("", adsAt(a, "{ads_enabled:false,ads_start_offset:1,ads_interval:1}", 4));
        // Null settings show no ads, the same as disabled ones.
        assertEquals("", adsAt(a, "null", 4));
    }
}
