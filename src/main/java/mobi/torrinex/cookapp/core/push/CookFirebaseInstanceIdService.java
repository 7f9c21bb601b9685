/*
 * Handles Firebase Instance ID token refreshes. Each new token is first broadcast inside the app
 * under a fixed action, with the token as an extra, and then uploaded to the app server through
 * NetworkManager.sendFCMToken.
 */
package mobi.torrinex.cookapp.core.push;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import mobi.torrinex.cookapp.core.network.NetworkManager;

public class CookFirebaseInstanceIdService extends FirebaseInstanceIdService
{
    private static final String TAG = "FirebaseInstanceId";

    @Override
    public void onTokenRefresh()
    {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        // The broadcast is sent before the upload begins, so receivers get the token at once,
        // without waiting for the server round trip.
        Intent fcmTokenIntent = new Intent();
        fcmTokenIntent.setAction("mobi.torrinex.cookapp.FCM_TOKEN_RECEIVED");
        fcmTokenIntent.putExtra("mobi.torrinex.cookapp.FCM_TOKEN_EXTRA", refreshedToken);
        sendBroadcast(fcmTokenIntent);
        // Send the Instance ID token to the app server.
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * The service itself is passed as the Context. Neither callback acts on the outcome, so
     * nothing here reacts to a failed upload.
     */
    private void sendRegistrationToServer(String refreshedToken)
    {
        NetworkManager.OnNetworkManagerActionComplete onNetworkManagerActionComplete = new NetworkManager.OnNetworkManagerActionComplete()
        {
            @Override
            public void onComplete(Object responseObject)
            {

            }

            @Override
            public void onFail(Error error)
            {

            }
        };
        NetworkManager.getInstance().sendFCMToken(this,
                refreshedToken,
                onNetworkManagerActionComplete);
    }
}
