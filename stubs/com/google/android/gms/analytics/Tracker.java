/*
 * Small stand-in for the Google Analytics library (com.google.android.gms.analytics), used because
 * no package registry here serves it. It holds only the members this app calls, written from the
 * app's callers.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends hits for one tracking id. The stand-in delivers a hit by writing it to the log under the
 * tag "GAv4" as "Hit to &lt;trackingId&gt;: &lt;hit map&gt;".
 */
public class Tracker
{
    private static final String TAG = "GAv4";

    // - Properties
    private final Map<String, String> mSettings;


    Tracker(Map<String, String> settings)
    {
        this.mSettings = Collections.unmodifiableMap(new HashMap<>(settings));
    }


    // ---------------------------------------------------- Public --------------------------------------------------

    /**
     * @param hit the hit parameters, e.g. from {@link HitBuilders.EventBuilder#build()}
     */
    public void send(Map<String, String> hit)
    {
        // Only logs the hit. The library's send queues it and sends it to Google Analytics.
        Log.i(TAG, "Hit to " + mSettings.get("ga_trackingId") + ": " + hit);
    }
}
