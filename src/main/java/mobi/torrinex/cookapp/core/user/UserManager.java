/*
 * Runs the account lifecycle against NetworkManager and keeps all account state in one shared
 * preferences file: email, password, names, device id, an auth token with its expiry, and a
 * pending-confirmation state. Each public action makes one network call. On success, a private
 * ...Complete method writes preferences and then reports to the OnUserManagerActionComplete
 * callback; on failure, the network Error is passed straight through. Sign-up and password restore
 * set a confirmation state that confirmSignUp or resetPassword later clear, and both later steps
 * rely on the email stored earlier. Authenticated calls go through checkAuthorizationWithComplete,
 * which logs in again with the stored credentials when the token has expired.
 */
package mobi.torrinex.cookapp.core.user;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import mobi.torrinex.cookapp.core.network.NetworkManager;
import mobi.torrinex.cookapp.models.LoginResponseModel;
import mobi.torrinex.cookapp.models.UserModel;
import mobi.torrinex.cookapp.utils.logging.LogManager;

public final class UserManager
{
    /**
     * Public so other code can read the same preference entries this class writes.
     */
    public static final String USER_EMAIL = "USER_EMAIL";
    public static final String USER_PASSWORD = "USER_PASSWORD";
    public static final String USER_FIRST_NAME = "USER_FIRST_NAME";
    public static final String USER_LAST_NAME = "USER_LAST_NAME";
    public static final String USER_DEVICE_ID = "USER_DEVICE_ID";
    
    /**
     * Holds 0 when no flow is pending, or SIGN_UP_CONFIRMATION_STATE or PASSWORD_RESET_STATE while
     * a verification code is awaited.
     */
    private static final String USER_CONFIRMATION_STATE = "USER_CONFIRMATION_STATE";
    private static final String TOKEN = "TOKEN";
    /**
     * Stores the expiry instant in epoch milliseconds, not the moment the token was received.
     */
    private static final String TOKEN_TIME = "TOKEN_TIME";
    
    public static final int SIGN_UP_CONFIRMATION_STATE = 2;
    public static final int PASSWORD_RESET_STATE = 3;
    
    /**
     * Created lazily by getInstance; all state lives in preferences, so the instance itself
     * carries none.
     */
    private static UserManager staticInstance = null;
    private static final String TAG = "UserManager";
    
    // ---------------------------------------------------- Initialisation --------------------------------------------------
    
    
    
    public static UserManager getInstance()
    {
        if (staticInstance == null)
        {
            staticInstance = new UserManager();
        }
        
        return staticInstance;
    }
    
    private UserManager()
    {
    }
    
    // ---------------------------------------------------- Public --------------------------------------------------
    
    public void start(Context context)
    {
        // Only attempts the FCM token upload; it does not log in or check the auth token.
        checkToken(context);
    }
    
    public boolean userLoggedIn(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE);
        // Both email and password must be present. After signUp only the email is stored, so this
        // stays false until confirmSignUp saves the password.
        return sharedPreferences.getString(USER_EMAIL, null) != null && sharedPreferences.getString(USER_PASSWORD, null) != null;
    }
    
    public String getUserEmail(Context context)
    {
        return context.getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE).getString(USER_EMAIL, null);
    }
    
    public String getToken(Context context)
    {
        return context.getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE).getString(TOKEN, null);
    }
    
    public String getDeviceId(Context context)
    {
        return context.getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE).getString(USER_DEVICE_ID, null);
    }
    
    private void saveToken(Context context, String token)
    {
        // A null token leaves the previous token and its expiry untouched.
        if (token!= null)
        {
            SharedPreferences.Editor editor = context.getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE).edit();
            editor.putString(TOKEN, token);
            // token is treated as valid for just under three hours
            editor.putLong(TOKEN_TIME, new Date().getTime() + 10797000L);
            editor.apply();
        }
    }
    
    private boolean tokenIsExpired(Context context)
    {
        // The default 0 makes a missing expiry count as already expired.
        long tokenTime = context.getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE).getLong(TOKEN_TIME, 0);
        long time = new Date().getTime();
        long diff = time - tokenTime;
        
        // Example: saved at time t, the expiry is t+10797000. A check at exactly that value gives
        // diff 0 and the token is still valid; one millisecond later gives diff 1 and it is
        // expired.
        return diff > 0;
    }
    
    public void tokenExpired(Context context)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE).edit();
        // Setting the expiry to 0 makes tokenIsExpired true at the next check and forces a
        // re-login on the next authorised call. The token string itself is kept.
        editor.putLong(TOKEN_TIME, 0);
        editor.apply();
    }
    
    public void loginUser(Context context, final String email, final String password, final OnUserManagerActionComplete onUserManagerActionComplete, boolean reauth)
    {
        // On success the token and user details are stored before the caller's callback runs; on
        // failure nothing is written.
        NetworkManager.getInstance().loginUser(context, email, password, new NetworkManager.OnNetworkManagerActionComplete()
        {
            @Override
            public void onComplete(Object responseObject)
            {
                // A null response is reported as a failure with a generic Error rather than as a
                // success.
                if (responseObject != null)
                {
                    LoginResponseModel loginResponseModel = (LoginResponseModel) responseObject;
                    // Saving the token first means the caller's callback, run from loginComplete,
                    // already sees the new token through getToken.
                    UserManager.this.saveToken(context, loginResponseModel.token);
                    // success is always true on this path; the password passed on is the one the
                    // caller supplied, not a value from the response.
                    UserManager.this.loginComplete(context, loginResponseModel.user, password, onUserManagerActionComplete, true);
                }
                else if (onUserManagerActionComplete != null)
                {
                    onUserManagerActionComplete.onComplete(false, new Error("Something went wrong"));
                }
            }
        
            @Override
            public void onFail(Error error)
            {
                if (onUserManagerActionComplete != null)
                {
                    onUserManagerActionComplete.onComplete(false, error);
                }
            }
        });
    }
    
    /**
     * Removes only the identity fields. The token, its expiry and the confirmation state stay in
     * preferences.
     */
    public void logOut(Context context)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE).edit();
        editor.remove(USER_EMAIL);
        editor.remove(USER_PASSWORD);
        editor.remove(USER_FIRST_NAME);
        editor.remove(USER_LAST_NAME);
        editor.remove(USER_DEVICE_ID);
        editor.apply();
    }
    
    private void loginComplete(Context context, UserModel userModel, String password, OnUserManagerActionComplete onUserManagerActionComplete, boolean success)
    {
        if (success)
        {
            SharedPreferences.Editor editor = context.getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE).edit();
            editor.putString(USER_EMAIL, userModel.emailAddress);
            editor.putString(USER_PASSWORD, password);
            editor.putString(USER_FIRST_NAME, userModel.firstName);
            editor.putString(USER_LAST_NAME, userModel.lastName);
            // A null device id from the server keeps any device id stored earlier.
            if (userModel.deviceID != null)
            {
                editor.putString(USER_DEVICE_ID, userModel.deviceID);
            }
            editor.apply();
        }
        if (onUserManagerActionComplete != null)
        {
            onUserManagerActionComplete.onComplete(success, null);
        }
    }
    
    public int getUnfinishedState(Context context)
    {
        // Returns 0 when no sign-up or reset flow has ever stored a state.
        return context.getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE).getInt(USER_CONFIRMATION_STATE, 0);
    }
    
    //------------------------------------------------------------------------------------------------------------------------------------------------------
    //---------------------------------------------------- PROFILE METHODS --------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------------------------------------------
    
    public void editProfile(final Context context,
                            final String firstName,
                            final String lastName,
                            final String deviceId,
                            final String password,
                            final OnUserManagerActionComplete onUserManagerActionComplete)
    {
        // The save request runs only once authorization succeeds. If the user is not logged in or
        // the re-login fails, the caller's callback is not invoked at all.
        checkAuthorizationWithComplete(context, new AuthorizationCompleteTask()
        {
            @Override
            public void onAuthorizationOk()
            {
                // Sends the stored email and the current token; the email itself cannot be changed
                // through this call.
                NetworkManager.getInstance().saveProfile(context, firstName, lastName, getUserEmail(context), deviceId, password, getToken(context), new NetworkManager.OnNetworkManagerActionComplete()
                {
                    @Override
                    public void onComplete(Object responseObject)
                    {
                        // Local profile values change only after the server has accepted them.
                        UserManager.this.editProfileComplete(context, firstName, lastName, deviceId, password, onUserManagerActionComplete, true);
                    }

                    @Override
                    public void onFail(Error error)
                    {
                        if (onUserManagerActionComplete != null)
                        {
                            onUserManagerActionComplete.onComplete(false, error);
                        }
                    }
                });
            }
        });
    }
    
    private void editProfileComplete(Context context, String firstName, String lastName, String deviceId, String password, OnUserManagerActionComplete onUserManagerActionComplete, boolean success)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE).edit();
        editor.putString(USER_PASSWORD, password);
        editor.putString(USER_FIRST_NAME, firstName);
        editor.putString(USER_LAST_NAME, lastName);
        // The device id is written as given, replacing the stored one even when it differs from
        // the server's copy.
        editor.putString(USER_DEVICE_ID, deviceId);
        editor.apply();

        if (onUserManagerActionComplete != null)
        {
            onUserManagerActionComplete.onComplete(success, null);
        }
    }
    //------------------------------------------------------------------------------------------------------------------------------------------------------
    //---------------------------------------------------- SIGN-UP and CONFIRMATION ----------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------------------------------------------
    
    public void signUp(final Context context,
                       final String firstName,
                       final String lastName,
                       final String email,
                       final String deviceId,
                       final OnUserManagerActionComplete onUserManagerActionComplete)
    {
        // Sign-up sends no password; the password is set later by confirmSignUp together with the
        // verification code.
        NetworkManager.getInstance().signUp(context, firstName, lastName, email, deviceId, new NetworkManager.OnNetworkManagerActionComplete()
        {
            @Override
            public void onComplete(Object responseObject)
            {
                UserManager.this.signUpComplete(context, firstName, lastName, email, deviceId, onUserManagerActionComplete, true);
            }

            @Override
            public void onFail(Error error)
            {
                if (onUserManagerActionComplete != null)
                {
                    onUserManagerActionComplete.onComplete(false, error);
                }
            }
        });
    }

    private void signUpComplete(Context context, String firstName, String lastName, String email, String deviceId, OnUserManagerActionComplete onUserManagerActionComplete, boolean success)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE).edit();
        editor.putString(USER_EMAIL, email);
        editor.putString(USER_FIRST_NAME, firstName);
        editor.putString(USER_LAST_NAME, lastName);
        editor.putString(USER_DEVICE_ID, deviceId);
        // Marks sign-up as pending, so getUnfinishedState returns 2 until confirmSignUp or
        // cancelConfirmation clears it.
        editor.putInt(USER_CONFIRMATION_STATE, SIGN_UP_CONFIRMATION_STATE);
        editor.apply();

        if (onUserManagerActionComplete != null)
        {
            onUserManagerActionComplete.onComplete(success, null);
        }
    }
    
    public void confirmSignUp(final Context context,
                              final String verificationCode,
                              final String password,
                              final OnUserManagerActionComplete onUserManagerActionComplete)
    {
        // The email comes from preferences, written by signUpComplete, so a successful signUp must
        // come first.
        NetworkManager.getInstance().confirmVerificationCode(context, verificationCode, getUserEmail(context), password, new NetworkManager.OnNetworkManagerActionComplete()
        {
            @Override
            public void onComplete(Object responseObject)
            {
                UserManager.this.confirmSignUpComplete(context, password, onUserManagerActionComplete, true);
        
            }
    
            @Override
            public void onFail(Error error)
            {
                if (onUserManagerActionComplete != null)
                {
                    onUserManagerActionComplete.onComplete(false, error);
                }
            }
        });
    }
    
    private void confirmSignUpComplete(Context context, String password, OnUserManagerActionComplete onUserManagerActionComplete, boolean success)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE).edit();
        // The password is stored only after the server accepts the code, which is what makes
        // userLoggedIn return true.
        editor.putString(USER_PASSWORD, password);
        editor.apply();
    
        // Clears the pending sign-up state so getUnfinishedState returns 0 again.
        cancelConfirmation(context);
        
        if (onUserManagerActionComplete != null)
        {
            onUserManagerActionComplete.onComplete(success, null);
        }
    }
    
    public void cancelConfirmation(Context context)
    {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE).edit();
        // Writes 0 rather than removing the key; getUnfinishedState reads both the same way.
        editor.putInt(UserManager.USER_CONFIRMATION_STATE, 0);
        editor.apply();
    }
    
    //------------------------------------------------------------------------------------------------------------------------------------------------------
    //---------------------------------------------------- RESTORE PASSWORD METHODS ----------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------------------------------------------
    
    public void restorePassword(final Context context,
                                final String email,
                                final OnUserManagerActionComplete onUserManagerActionComplete)
    {
        // The email is saved before the request and kept even if it fails, because resetPassword
        // and resendEmail later read it from preferences.
        SharedPreferences.Editor editor = context.getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE).edit();
        editor.putString(UserManager.USER_EMAIL, email);
        editor.apply();
    
        NetworkManager.getInstance().restorePassword(context, email, new NetworkManager.OnNetworkManagerActionComplete()
        {
            @Override
            public void onComplete(Object responseObject)
            {
                UserManager.this.restorePasswordComplete(context, onUserManagerActionComplete, true);
            }

            @Override
            public void onFail(Error error)
            {
                if (onUserManagerActionComplete != null)
                {
                    onUserManagerActionComplete.onComplete(false, error);
                }
            }
        });
    }
    
    private void restorePasswordComplete(Context context, OnUserManagerActionComplete onUserManagerActionComplete, boolean success)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE).edit();
        // Records a pending reset, so getUnfinishedState returns 3 until resetPassword clears it.
        editor.putInt(UserManager.USER_CONFIRMATION_STATE, PASSWORD_RESET_STATE);
        editor.apply();

        if (onUserManagerActionComplete != null)
        {
            onUserManagerActionComplete.onComplete(success, null);
        }
    }
    
    //------------------------------------------------------------------------------------------------------------------------------------------------------
    //---------------------------------------------------- RESEND EMAIL ----------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------------------------------------------
    
    public void resendEmail(final Context context,
                            final OnUserManagerActionComplete onUserManagerActionComplete)
    {
        // Uses the stored email, so signUp or restorePassword must have stored one first.
        NetworkManager.getInstance().resendEmail(context, getUserEmail(context), new NetworkManager.OnNetworkManagerActionComplete()
        {
            @Override
            public void onComplete(Object responseObject)
            {
                UserManager.this.resendEmailComplete(context, onUserManagerActionComplete, true);
            }

            @Override
            public void onFail(Error error)
            {
                if (onUserManagerActionComplete != null)
                {
                    onUserManagerActionComplete.onComplete(false, error);
                }
            }
        });
    }
    
    /**
     * Nothing is persisted for a resend; this only forwards the result.
     */
    private void resendEmailComplete(Context context, OnUserManagerActionComplete onUserManagerActionComplete, boolean success)
    {
        if (onUserManagerActionComplete != null)
        {
            onUserManagerActionComplete.onComplete(success, null);
        }
    }
    
    //------------------------------------------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------- RESET PASSWORD METHODS ---------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------------------------------------------
    
    public void resetPassword(final Context context,
                              final String verificationCode,
                              final String newPassword,
                              final OnUserManagerActionComplete onUserManagerActionComplete)
    {
        // Makes the same server call as confirmSignUp, and on success ends in the same local
        // state: the password is stored and the confirmation state is cleared.
        NetworkManager.getInstance().confirmVerificationCode(context, verificationCode, getUserEmail(context), newPassword, new NetworkManager.OnNetworkManagerActionComplete()
        {
            @Override
            public void onComplete(Object responseObject)
            {
                UserManager.this.resetPasswordComplete(context, newPassword, onUserManagerActionComplete, true);
            
            }

            @Override
            public void onFail(Error error)
            {
                if (onUserManagerActionComplete != null)
                {
                    onUserManagerActionComplete.onComplete(false, error);
                }
            }
        });
    
    }
    
    private void resetPasswordComplete(Context context, String newPassword, OnUserManagerActionComplete onUserManagerActionComplete, boolean success)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE).edit();
        // The new password replaces the stored one, so later automatic re-logins use it.
        editor.putString(USER_PASSWORD, newPassword);
        editor.apply();

        cancelConfirmation(context);

        if (onUserManagerActionComplete != null)
        {
            onUserManagerActionComplete.onComplete(success, null);
        }
    }
    
    //------------------------------------------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------- FCM TOKEN SEND ---------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------------------------------------------

    private void checkToken(final Context context)
    {
        // The flag is set only after the backend acknowledges the token, so it stays false after a
        // failed upload.
        boolean tokenSent = context.getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE).getBoolean("mobi.torrinex.cookapp.FCM_TOKEN_SENT_KEY_2", false);
        final String token = context.getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE).getString("mobi.torrinex.cookapp.FCM_TOKEN_KEY", null);

        // Uploads only when a token is known and not yet acknowledged, so each start after success
        // skips the call.
        if (!tokenSent && token != null)
        {
            NetworkManager.getInstance().sendFCMToken(context, token, new NetworkManager.OnNetworkManagerActionComplete()
            {
                @Override
                public void onComplete(Object responseObject)
                {
                    // A failure leaves the flag false, so the upload is retried on the next start.
                    SharedPreferences.Editor editor = context.getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("mobi.torrinex.cookapp.FCM_TOKEN_SENT_KEY_2", true);
                    editor.apply();
                }

                @Override
                public void onFail(Error error)
                {
                }
            });
        }
    }
    
    //------------------------------------------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------ PERFORMING AUTHORIZED ACTION ------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------------------------------------------
    
    public interface AuthorizationCompleteTask
    {
        /**
         * Runs only when authorization is confirmed. It is called on the same thread when the
         * token is valid, or from the login callback after a re-login.
         */
        void onAuthorizationOk();
    }
    
    public void checkAuthorizationWithComplete(final Context context, final AuthorizationCompleteTask task)
    {
        if (task != null)
        {
            // Fast path: stored credentials plus an unexpired token run the task at once.
            if (userLoggedIn(context) && !tokenIsExpired(context))
            {
                task.onAuthorizationOk();
            }
            else if (tokenIsExpired(context))
            {
                // Reached whenever the token is expired, whether or not credentials are stored.
                SharedPreferences sharedPreferences = context.getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", Context.MODE_PRIVATE);
                // Missing credentials become empty strings for the re-login. The task runs only if
                // login succeeds; a failed re-login is silently dropped.
                loginUser(context, sharedPreferences.getString(USER_EMAIL, ""), sharedPreferences.getString(USER_PASSWORD, ""), new OnUserManagerActionComplete()
                {
                    @Override
                    public void onComplete(boolean success, Error error)
                    {
                        if (success)
                        {
                            task.onAuthorizationOk();
                        }
                    }
                }, true);
            }
            else
            {
                // Reached only when the token is not yet expired but the email or password is
                // missing.
                LogManager.v(TAG, "Not authorised");
            }
        }
    }
    
    public interface OnUserManagerActionComplete
    {
        /**
         * success false usually carries an Error; every success path here passes null.
         */
        void onComplete(boolean success, Error error);
    }
}
