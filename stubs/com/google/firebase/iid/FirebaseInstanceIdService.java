/*
 * Small stand-in for the Firebase Instance ID library (com.google.firebase.iid), used because no
 * package registry here serves it. It holds only the members this app calls, written from the
 * app's callers.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base service for token refresh. The host delivers the com.google.firebase.INSTANCE_ID_EVENT
 * intent by starting the service; each start calls onTokenRefresh once and then lets the service
 * stop.
 */
public class FirebaseInstanceIdService extends Service
{
    /**
     * Called when the token may have changed. Empty here; apps override it.
     */
    public void onTokenRefresh()
    {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // This stub ignores the intent and calls onTokenRefresh on every start, while the library
        // class checks the intent's action first.
        onTokenRefresh();

        // The work is done, so the service does not stay running for this start.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
