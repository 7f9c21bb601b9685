/*
 * Runs UserManager's account calls end to end. Each call takes a completion callback, and call()
 * polls until that callback has reported. Verification codes are read with a regex from the
 * captured standard output in mOut, matching only this test's address. The first test walks
 * sign-up, resend, confirm, login, an edit with an expired token, logout, reset and cancel. The
 * second checks that refused calls report their message and store no token, address or login.
 */
package mobi.torrinex.cookapp.core.user;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.torrinex.cookapp.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Accounts through UserManager against the backend stand-in, which prints each
 * verification code on System.out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest extends TestSupport
{
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * The preference file name must match the one UserManager writes to, and mode 0 is
     * MODE_PRIVATE.
     */
    private final SharedPreferences mPrefs = mContext.getSharedPreferences("ch.eyethink.app.USER_PREFERENCES", 0);
    private final UserManager mUsers = UserManager.getInstance();
    /**
     * nanoTime makes the address unique on each run, so sign-up meets no earlier account and the
     * code regex matches only codes sent for this test.
     */
    private final String mEmail = "ann." + System.nanoTime() + "@example.com";
    /**
     * Boxed so that null can mean no callback yet, as distinct from a false result.
     */
    private Boolean mSuccess;
    private Error mError;

    @Test
    public void signUpConfirmLoginEditLogOutAndResetPassword()
    {
        assertTrue(call(done -> mUsers.signUp(mContext, "Ann", "Lee", mEmail, "dev-1", done)));
        assertEquals(UserManager.SIGN_UP_CONFIRMATION_STATE, mUsers.getUnfinishedState(mContext));
        assertTrue(call(done -> mUsers.resendEmail(mContext, done)));
        // The resend prints a second code for this address, giving two matches in the output.
        assertEquals(2, codeCount());
        // lastCode takes the newest code, which is the one from the resend.
        assertTrue(call(done -> mUsers.confirmSignUp(mContext, lastCode(), "pw1", done)));
        // A state of 0 means no sign-up or reset step is pending.
        assertEquals(0, mUsers.getUnfinishedState(mContext));
        assertTrue(mUsers.userLoggedIn(mContext));

        assertTrue(call(done -> mUsers.loginUser(mContext, mEmail, "pw1", done, false)));
        String token = mUsers.getToken(mContext);
        assertNotNull(token);
        assertEquals("Ann", mPrefs.getString(UserManager.USER_FIRST_NAME, null));

        // with the token expired, editing logs in again first and uses the new token
        mUsers.tokenExpired(mContext);
        assertTrue(call(done -> mUsers.editProfile(mContext, "Anna", "Lee", "dev-2", "pw2", done)));
        // A different token shows that the edit logged in again before sending.
        assertNotEquals(token, mUsers.getToken(mContext));

        mUsers.logOut(mContext);
        assertFalse(mUsers.userLoggedIn(mContext));
        assertNull(mUsers.getUserEmail(mContext));

        assertTrue(call(done -> mUsers.restorePassword(mContext, mEmail, done)));
        assertEquals(UserManager.PASSWORD_RESET_STATE, mUsers.getUnfinishedState(mContext));
        assertTrue(call(done -> mUsers.resetPassword(mContext, lastCode(), "pw3", done)));
        assertEquals(0, mUsers.getUnfinishedState(mContext));

        // the backend took the edited profile and the new password
        assertTrue(call(done -> mUsers.loginUser(mContext, mEmail, "pw3", done, false)));
        assertEquals("Anna", mPrefs.getString(UserManager.USER_FIRST_NAME, null));
        assertEquals("dev-2", mUsers.getDeviceId(mContext));

        assertTrue(call(done -> mUsers.restorePassword(mContext, mEmail, done)));
        assertEquals(UserManager.PASSWORD_RESET_STATE, mUsers.getUnfinishedState(mContext));
        // Cancelling clears the pending reset without using a code.
        mUsers.cancelConfirmation(mContext);
        assertEquals(0, mUsers.getUnfinishedState(mContext));
    }

    @Test
    public void refusedCallsReportTheErrorAndStoreNothing()
    {
        // nobody is logged in: the silent login is refused, so the profile edit does not go out
        mUsers.editProfile(mContext, "Ann", "Lee", "dev-1", "pw1", null);
        assertFalse(call(done -> mUsers.loginUser(mContext, mEmail, "nope", done, false)));
        assertEquals("wrong e-mail or password", mError.getMessage());
        assertNull(mUsers.getToken(mContext));
        assertNull(mUsers.getUserEmail(mContext));

        assertTrue(call(done -> mUsers.signUp(mContext, "Ann", "Lee", mEmail, "dev-1", done)));
        assertFalse(call(done -> mUsers.confirmSignUp(mContext, "wrong", "pw1", done)));
        assertEquals("wrong verification code", mError.getMessage());
        assertEquals(UserManager.SIGN_UP_CONFIRMATION_STATE, mUsers.getUnfinishedState(mContext));
        assertFalse(mUsers.userLoggedIn(mContext));
        // mOut holds everything printed, so no "/user/profile" in it means the edit request never
        // went out.
        assertFalse(mOut.toString(), mOut.toString().contains("/user/profile"));
    }

    /** Runs one UserManager call and waits for its result. */
    private boolean call(Consumer<UserManager.OnUserManagerActionComplete> action)
    {
        // Reset first so that an earlier call's result is not taken as this one's.
        mSuccess = null;
        action.accept((success, error) ->
        {
            mSuccess = success;
            mError = error;
        });
        waitFor(() -> mSuccess != null);
        return mSuccess;
    }

    private Matcher codes()
    {
        // Pattern.quote makes the dots in the address match literally, and group 1 captures the
        // digits of the code.
        return Pattern.compile("verification code for " + Pattern.quote(mEmail) + ": (\\d+)").matcher(mOut.toString());
    }

    private String lastCode()
    {
        Matcher codes = codes();
        String code = null;
        // Each match overwrites the last, so the newest code wins, and null comes back if no code
        // was printed.
        while (codes.find())
        {
            code = codes.group(1);
        }
        return code;
    }

    private int codeCount()
    {
        int count = 0;
        for (Matcher codes = codes(); codes.find(); )
        {
            count++;
        }
        return count;
    }
}
