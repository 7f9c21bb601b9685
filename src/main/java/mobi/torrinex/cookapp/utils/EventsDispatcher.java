/*
 * Delivers in-process events by name through static state shared by every caller. registerReceiver
 * and unregisterReceiver change a name-to-receivers map under a lock on that map. dispatchEvent
 * decides whether delivery can happen right away or has to be posted to the main looper, and
 * deliver then calls a snapshot of the receivers outside the lock.
 */
package mobi.torrinex.cookapp.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-process events by name. Every receiver registered under a name gets each event dispatched
 * with that name, on the main thread: at once when dispatched on the main thread, otherwise
 * posted to it.
 */
public final class EventsDispatcher {

    /**
     * Receivers keep their registration order for each name, and a name's list stays in the map
     * even after it empties. Every access locks on this map.
     */
    private static final Map<String, List<EventReceiver<?>>> sReceivers = new HashMap<>();
    /**
     * Created lazily by getMainHandler.
     */
    private static Handler sMainHandler;

    private EventsDispatcher() {
    }

    public interface EventReceiver<T> {
        void onReceive(T eventData);
    }

    /**
     * Registering the same receiver twice under one name has no further effect.
     */
    public static <T> void registerReceiver(Context context, String name, EventReceiver<T> receiver) {
        synchronized (sReceivers) {
            List<EventReceiver<?>> receivers = sReceivers.get(name);
            if (receivers == null) {
                receivers = new ArrayList<>();
                sReceivers.put(name, receivers);
            }
            // contains uses equals, so a receiver equal to one already registered under the name
            // is also skipped.
            if (!receivers.contains(receiver)) {
                receivers.add(receiver);
            }
        }
    }

    /**
     * Removes the receiver from every name it was registered under.
     */
    public static void unregisterReceiver(Context context, EventReceiver<?> receiver) {
        synchronized (sReceivers) {
            for (List<EventReceiver<?>> receivers : sReceivers.values()) {
                // Removing an object that a list does not hold is a no-op, so names the receiver
                // never joined are unaffected.
                receivers.remove(receiver);
            }
        }
    }

    public static void dispatchEvent(Context context, final String name, final Serializable data) {
        // On the main thread delivery is synchronous, so receivers have run before dispatchEvent
        // returns; from other threads it happens later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(name, data);
        } else {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    deliver(name, data);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private static void deliver(String name, Serializable data) {
        List<EventReceiver<?>> receivers;
        synchronized (sReceivers) {
            List<EventReceiver<?>> registered = sReceivers.get(name);
            if (registered == null || registered.isEmpty()) {
                return;
            }
            // A copy, so a receiver may unregister (or register) while the event is delivered.
            receivers = new ArrayList<>(registered);
        }
        // Receivers run outside the lock, so they can register, unregister or dispatch without
        // blocking other threads. Each receiver has to accept the type of data dispatched under
        // its name, because the cast here is unchecked and a mismatch only fails inside onReceive.
        for (EventReceiver<?> receiver : receivers) {
            ((EventReceiver<Serializable>) receiver).onReceive(data);
        }
    }

    /**
     * Synchronized on the class, so threads racing to dispatch build only one handler.
     */
    private static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
