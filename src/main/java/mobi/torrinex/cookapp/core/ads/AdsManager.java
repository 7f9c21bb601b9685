/*
 * Counts recipe screens opened through one shared instance and shows an interstitial when that
 * count meets the schedule in the backend ad settings. setAdsSettings stores the settings that
 * every showAds call reads. Before settings arrive, or while they turn ads off, no ad is shown but
 * the count still grows. The count is held only in memory, so it starts again from zero in a new
 * process.
 */
package mobi.torrinex.cookapp.core.ads;

import android.app.Activity;

import adnetwork.InterstitialAd;
import mobi.torrinex.cookapp.models.AdsSettingsModel;

/**
 * Shows interstitial ads between recipe screens, following the ad settings from the backend.
 */
public class AdsManager
{
    private static AdsManager staticInstance = null;

    // - Properties
    private AdsSettingsModel mAdsSettings;
    private int mRecipesOpenedCount = 0;


    // ---------------------------------------------------- Initialisation --------------------------------------------------

    public static AdsManager getInstance()
    {
        if (staticInstance == null)
        {
            staticInstance = new AdsManager();
        }

        return staticInstance;
    }

    private AdsManager()
    {
    }


    // ---------------------------------------------------- Public --------------------------------------------------

    /**
     * @param adsSettings settings from the backend, may be null (then no ads are shown)
     */
    public void setAdsSettings(AdsSettingsModel adsSettings)
    {
        this.mAdsSettings = adsSettings;
    }

    /**
     * Called each time a recipe screen opens. Counts the opened recipes and shows an interstitial
     * when the count reaches ads_start_offset and then every ads_interval recipes. With an
     * interval of 0 or less the ad is shown only at the offset.
     */
    public void showAds(Activity activity)
    {
        // The count goes up before the enabled check, so recipes opened while ads are off still
        // move the schedule forward.
        mRecipesOpenedCount++;

        if (mAdsSettings == null || !mAdsSettings.isAdsEnabled())
        {
            return;
        }

        int offset = mAdsSettings.getAdsStartOffset();
        int interval = mAdsSettings.getAdsInterval();
        if (mRecipesOpenedCount < offset)
        {
            return;
        }

        // Example: offset 3 and interval 4 show ads at counts 3, 7 and 11 (sinceOffset 0, 4, 8);
        // with interval 0 only count 3 shows one.
        int sinceOffset = mRecipesOpenedCount - offset;
        boolean due = interval > 0 ? sinceOffset % interval == 0 : sinceOffset == 0;
        if (due)
        {
            new InterstitialAd(activity).show();
        }
    }
}
