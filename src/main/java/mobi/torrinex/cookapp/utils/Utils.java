/*
 * Static helpers for observer callbacks, MD5 hashing, SIM country, dp-to-pixel conversion and
 * resource lookup by name.
 */
package mobi.torrinex.cookapp.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Small static helpers shared by the network layer and the views.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Receives the outcome of an asynchronous operation, e.g. a parsed network response.
     */
    public interface OperationObserver {
        void onOperationComplete(Object result, boolean success);
    }

    /**
     * Calls the observer if there is one; a null observer is ignored.
     */
    public static void callOperationObserver(OperationObserver observer, Object result, boolean success) {
        if (observer != null) {
            observer.onOperationComplete(result, success);
        }
    }

    /**
     * MD5 of the UTF-8 bytes of the text as 32 lowercase hex digits, e.g. md5("") is
     * "d41d8cd98f00b204e9800998ecf8427e".
     */
    public static String md5(String text) throws NoSuchAlgorithmException {
        // MD5 is one of the algorithms every Java platform must provide, so the checked exception
        // is only passed on to callers.
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // b & 0xff maps the signed byte to 0..255, so e.g. byte -1 prints as "ff" rather than
            // a longer negative hex string.
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The country code (lowercase) of the SIM. Returns null when it is not known, e.g. on devices
     * without telephony.
     */
    public static String getUserCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm != null ? tm.getSimCountryIso() : null;
        // An empty ISO code, as reported when there is no SIM, is turned into null like a missing
        // one.
        return country != null && !country.isEmpty() ? country.toLowerCase(Locale.US) : null;
    }

    /**
     * Converts dp to whole pixels, rounded, e.g. 180 dp at density 2.0 gives 360 px.
     */
    public static int getPixelsFromDp(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds halves up for non-negative values, e.g. 3 dp at
        // density 1.5 is 4.5 + 0.5 = 5 px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Looks a resource up by type and name in this app's package, e.g. ("id", "star1") gives
     * R.id.star1. Returns 0 when there is no such resource.
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
