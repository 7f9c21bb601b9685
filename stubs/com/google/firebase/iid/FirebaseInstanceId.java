/*
 * Small stand-in for the Firebase Instance ID library (com.google.firebase.iid), used because no
 * package registry here serves it. It holds only the members this app calls, written from the
 * app's callers.
 */
package com.google.firebase.iid;

import java.util.UUID;

/**
 * Hands out one instance ID token per process. The token is made on the first call to getToken
 * and kept for the rest of the process.
 */
public class FirebaseInstanceId
{
    private static FirebaseInstanceId staticInstance = null;

    // - Properties
    private String mToken;


    // ---------------------------------------------------- Initialisation --------------------------------------------------

    public static synchronized FirebaseInstanceId getInstance()
    {
        if (staticInstance == null)
        {
            staticInstance = new FirebaseInstanceId();
        }

        return staticInstance;
    }

    private FirebaseInstanceId()
    {
    }


    // ---------------------------------------------------- Public --------------------------------------------------

    /**
     * @return the token of this process, made from a random UUID on first use
     */
    public synchronized String getToken()
    {
        if (mToken == null)
        {
            // This is a local random UUID. The library's getToken can return null until Firebase
            // hands out a token.
            mToken = UUID.randomUUID().toString().replace("-", "");
        }

        return mToken;
    }
}
