/*
 * Returns one identifier per install: the first call creates a random UUID string and stores it in
 * private shared preferences, and later calls read the stored value back.
 */
package mobi.torrinex.cookapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made on first use and kept in the user preferences, so it stays the same for this
 * install until the app data is cleared.
 */
public final class DeviceID {
    private static final String PREFERENCES = "ch.eyethink.app.USER_PREFERENCES";
    private static final String DEVICE_ID_KEY = "mobi.torrinex.cookapp.DEVICE_ID_KEY";

    private DeviceID() {
    }

    /**
     * Synchronized, so two threads making the first call at once cannot each create and store a
     * different id.
     */
    public static synchronized String getID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String id = preferences.getString(DEVICE_ID_KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply() updates the in-memory preferences at once, so the next call reads this id.
            preferences.edit().putString(DEVICE_ID_KEY, id).apply();
        }
        return id;
    }
}
