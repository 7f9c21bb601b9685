/*
 * Keeps the app's remote settings model. init first loads the last cached JSON copy from shared
 * preferences, then asks NetworkManager for a fresh one. Every model that is applied, cached or
 * fresh, goes through setSettingsModel. That method merges the model's suggestion strings into a
 * locally stored set and hands its ads settings to AdsManager. Only a freshly fetched model is
 * written back to preferences and announced with a settings-update event. User-added suggestions
 * live in the same stored JSON set, so server and local entries accumulate together.
 */
package mobi.torrinex.cookapp.core.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

import mobi.torrinex.cookapp.core.ads.AdsManager;
import mobi.torrinex.cookapp.core.network.NetworkManager;
import mobi.torrinex.cookapp.models.SettingsResponseModel;
import mobi.torrinex.cookapp.utils.EventsDispatcher;

public class SettingsManager
{
    /**
     * Created lazily by getInstance; this one instance holds the current model for the whole
     * process.
     */
    private static SettingsManager staticInstance = null;
    
    // - Properties
    private SettingsResponseModel mSettingsModel;
    
    
    /**
     * Gson needs the full generic type to rebuild a HashSet<String>; the anonymous TypeToken
     * subclass keeps that type past erasure.
     */
    private Type setType = new TypeToken<HashSet<String>>(){}.getType();
    private Class<SettingsResponseModel> settingsModelType = SettingsResponseModel.class;
    
    
    // ---------------------------------------------------- Initialisation --------------------------------------------------
    
    public static SettingsManager getInstance()
    {
        if (staticInstance == null)
        {
            staticInstance = new SettingsManager();
        }
        
        return staticInstance;
    }

    private SettingsManager()
    {
    }
    
    
    /**
     * Restoring before fetching makes cached values readable at once, and the network reply
     * replaces them later when it arrives.
     */
    public void init(Context context)
    {
        // from preferences
        restoreSettings(context);
    
        // update settings from backend
        updateSettings(context);
    }
    
    
    // ---------------------------------------------------- Private --------------------------------------------------
    
    
    private void setSettingsModel(Context context, SettingsResponseModel settingsModel)
    {
        this.mSettingsModel = settingsModel;
    
        // parseSuggestions reads mSettingsModel, so the field must be assigned before this call.
        parseSuggestions(context);
    
        if (this.mSettingsModel != null)
        {
            AdsManager.getInstance().setAdsSettings(this.mSettingsModel.getAdsSettings());
        }
    }
    
    private void parseSuggestions(Context context)
    {
        // Add suggestions
        if (this.mSettingsModel.getSuggestions() != null && this.mSettingsModel.getSuggestions().size() > 0)
        {
            // Merges server entries into the stored set, so repeated entries keep one copy.
            // Example: stored ["a"] plus server ["a","b"] gives ["a","b"], and the same result
            // again on the next restore.
            Set<String> suggestions = getSuggestions(context);
    
            boolean hasNew = false;
            for (String suggestion :  this.mSettingsModel.getSuggestions())
            {
                suggestions.add(suggestion);
                hasNew = true;
            }
    
            // hasNew turns true for any entry in a non-empty server list, so the set is rewritten
            // whenever the server sends suggestions.
            if (hasNew)
            {
                SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE).edit();
                editor.putString("mobi.torrinex.cookapp.SUGGESTIONS_KEY", new Gson().toJson(suggestions));
                editor.apply();
            }
        }
    
    }
    
    private void updateSettings(Context context)
    {
        NetworkManager.getInstance().getSettings(context, new NetworkManager.OnNetworkManagerActionComplete()
        {
            @Override
            public void onComplete(Object responseObject)
            {
                // The cast assumes NetworkManager delivers a SettingsResponseModel for this
                // request.
                setSettingsModel(context, (SettingsResponseModel) responseObject);
                
                // save to preferences
                saveSettings(context);
            }
    
            // Fetch failures change nothing, so whatever model was restored from preferences stays
            // in use.
            @Override
            public void onFail(Error error)
            {
        
            }
        });
    }
    
    public Set<String> getSuggestions(Context context)
    {
        // The "[]" default makes a fresh install parse to an empty set.
        String suggests = context.getApplicationContext().getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE).getString("mobi.torrinex.cookapp.SUGGESTIONS_KEY", "[]");
        return new Gson().fromJson(suggests, setType);
    }
 
    public void addSuggestion(Context context, String sugg)
    {
        Set<String> suggestions = getSuggestions(context);
        if (suggestions == null)
        {
            suggestions = new HashSet<String>();
        }
        suggestions.add(sugg);
    
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE).edit();
        editor.putString("mobi.torrinex.cookapp.SUGGESTIONS_KEY", new Gson().toJson(suggestions));
        editor.apply();
    }
    
    public int getRateSessionsCount()
    {
        // Until any model is loaded, the fixed fallback 9 is returned.
        return this.mSettingsModel != null ? this.mSettingsModel.getRateSessionsCount() : 9;
    }
    
    public float getMinStarsCountForRate()
    {
        // Returns a fixed value and does not consult the settings model.
        return 4;
    }
    
    // ---------------------------------------------------- Private --------------------------------------------------
    
    private void saveSettings(Context context)
    {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE).edit();
        editor.putString("mobi.torrinex.cookapp.SETTINGS_KEY", new Gson().toJson(this.mSettingsModel));
        editor.apply();
    
        // Listeners are told only after the new JSON has been handed to the editor.
        EventsDispatcher.dispatchEvent(context, "mobi.torrinex.cookapp.SETTINGS_UPDATE_EVENT", null);
    }
    
    private void restoreSettings(Context context)
    {
        String modelsJson = context.getApplicationContext().getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE).getString("mobi.torrinex.cookapp.SETTINGS_KEY", null);
        // A missing key means nothing is cached yet; the model then stays null until the network
        // reply arrives.
        if (modelsJson != null)
        {
            this.setSettingsModel(context, new Gson().fromJson(modelsJson, settingsModelType));
        }
    }
}
