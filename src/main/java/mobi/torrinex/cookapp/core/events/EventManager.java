/*
 * Reports a named user event in two ways: as a POST to the backend through NetworkManager, and as
 * an event hit to the application's analytics tracker. Both are sent on every call and neither
 * waits for the other. The backend request is asynchronous, and its outcome only matters when it
 * fails, which is logged. The tracker half is skipped when there is no application instance or
 * tracker yet.
 */
package mobi.torrinex.cookapp.core.events;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import mobi.torrinex.cookapp.core.CookApplication;
import mobi.torrinex.cookapp.core.network.NetworkManager;

/**
 * Reports user events to the backend and, as event hits, to the analytics tracker.
 */
public class EventManager
{
    private static final String TAG = "EventManager";

    /**
     * Every hit shares this category; the event name is the action and the value is the label.
     */
    private static final String EVENT_CATEGORY = "event";

    private static EventManager staticInstance = null;


    // ---------------------------------------------------- Initialisation --------------------------------------------------

    public static EventManager getInstance()
    {
        if (staticInstance == null)
        {
            staticInstance = new EventManager();
        }

        return staticInstance;
    }

    private EventManager()
    {
    }


    // ---------------------------------------------------- Public --------------------------------------------------

    /**
     * Sends the event to the backend and to the analytics tracker.
     *
     * @param context context used for the backend request
     * @param name    event name, e.g. "search" or "recipe_open_search"
     * @param value   optional value of the event (a query, an id...), may be null
     */
    public void sendEvent(Context context, final String name, String value)
    {
        // backend
        NetworkManager.getInstance().sendEvent(context, name, value, new NetworkManager.OnNetworkManagerActionComplete()
        {
            // A successful send needs no follow-up.
            @Override
            public void onComplete(Object responseObject)
            {

            }

            @Override
            public void onFail(Error error)
            {
                // A failed event is logged and dropped; it is not retried or queued.
                Log.w(TAG, "Event " + name + " not sent: " + (error != null ? error.getMessage() : null));
            }
        });

        // analytics: the tracker is null before the application's onCreate
        CookApplication application = CookApplication.getInstance();
        Tracker tracker = application != null ? application.getDefaultTracker() : null;
        if (tracker != null)
        {
            // A null value just leaves the hit without a label.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(EVENT_CATEGORY)
                    .setAction(name)
                    .setLabel(value)
                    .build());
        }
    }
}
