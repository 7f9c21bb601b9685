/*
 * App settings from the server: a rate sessions count, search suggestions and the nested ads
 * settings.
 */
package mobi.torrinex.cookapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SettingsResponseModel extends BaseResponseModel {
    @SerializedName("rate_sessions_count")
    int mRateSessionsCount;

    @SerializedName("suggestions")
    ArrayList<String> mSuggestions;

    /**
     * Null when the JSON has no ads object. The sessions count is 0 when its key is absent.
     */
    @SerializedName("ads")
    AdsSettingsModel mAdsSettings;

    public int getRateSessionsCount() {
        return mRateSessionsCount;
    }

    public AdsSettingsModel getAdsSettings() {
        return mAdsSettings;
    }

    public ArrayList<String> getSuggestions() {
        return mSuggestions;
    }
}
