/*
 * Holds the ads settings that Gson parses from the ads object: an on/off flag, a start offset and
 * an interval.
 */
package mobi.torrinex.cookapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdsSettingsModel implements Serializable {
    /**
     * Keys missing from the JSON leave these fields at 0 and false.
     */
    @SerializedName("ads_interval")
    int mAdsInterval;

    @SerializedName("ads_start_offset")
    int mAdsStartOffset;

    @SerializedName("ads_enabled")
    boolean mAdsEnabled;

    public boolean isAdsEnabled() {
        return mAdsEnabled;
    }

    public int getAdsStartOffset() {
        return mAdsStartOffset;
    }

    public int getAdsInterval() {
        return mAdsInterval;
    }
}
