/*
 * Application subclass that publishes itself through a static getter, listens for token broadcasts
 * and starts the user, recipes and settings managers at launch. The static instance is assigned
 * before the managers start, so code they run can already reach getInstance. The analytics tracker
 * is created lazily on first request and then shared.
 */
package mobi.torrinex.cookapp.core;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import mobi.torrinex.cookapp.Manifest;
import mobi.torrinex.cookapp.R;
import mobi.torrinex.cookapp.core.recipes.RecipesManager;
import mobi.torrinex.cookapp.core.settings.SettingsManager;
import mobi.torrinex.cookapp.core.user.UserManager;

public class CookApplication extends Application{

    private static CookApplication staticInstance;
    private static Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        CookApplication.staticInstance = this;

        // Only senders holding the app's C2D_MESSAGE permission can deliver this broadcast.
        registerReceiver(new TokenBroadcastReceiver(), new IntentFilter("mobi.torrinex.cookapp.FCM_TOKEN_RECEIVED"),
                Manifest.permission.C2D_MESSAGE, null);

        UserManager.getInstance().start(this);
        RecipesManager.getInstance().init(this);
        SettingsManager.getInstance().init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static CookApplication getInstance() {
        // Returns null until onCreate has run.
        return CookApplication.staticInstance;
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // Synchronized lazy creation builds the tracker at most once; before onCreate has run,
        // this returns null.
        if (mTracker == null && CookApplication.staticInstance != null){
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(CookApplication.staticInstance);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }

        return mTracker;
    }

    class TokenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TokenBroadcastReceiver.class.getSimpleName(), "FCM token received");

            // Saves the token from the intent extra and sets the sent flag to false, recording the
            // stored token as not yet sent; apply writes in the background.
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("mobi.torrinex.cookapp.FCM_TOKEN_KEY",
                    intent.getExtras().getString("mobi.torrinex.cookapp.FCM_TOKEN_EXTRA"));
            editor.putBoolean("mobi.torrinex.cookapp.FCM_TOKEN_SENT_KEY_2", false);
            editor.apply();
        }
    }
}
