/*
 * Sends app logging through one class; v passes the tag and message unchanged to Android's verbose
 * log.
 */
package mobi.torrinex.cookapp.utils.logging;

import android.util.Log;

/**
 * Single entry point for app logging.
 */
public final class LogManager {

    private LogManager() {
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }
}
