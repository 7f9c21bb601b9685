/*
 * Common set-up for the Robolectric tests. One backend on port 8089 is started per test class,
 * System.out is captured per test, and waitFor runs the main looper until a condition holds or 10
 * seconds pass. After each test the manager singletons, the tracker and the event receivers are
 * cleared through reflection. That way the next test's application and screens rebuild them from
 * scratch.
 */
package mobi.torrinex.cookapp;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import mobi.torrinex.cookapp.core.CookApplication;
import mobi.torrinex.cookapp.core.ads.AdsManager;
import mobi.torrinex.cookapp.core.events.EventManager;
import mobi.torrinex.cookapp.core.recipes.RecipesManager;
import mobi.torrinex.cookapp.core.settings.SettingsManager;
import mobi.torrinex.cookapp.core.user.UserManager;
import mobi.torrinex.cookapp.utils.EventsDispatcher;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the Robolectric tests: the backend stand-in on the port R.string.server_url names, a
 * wait that runs the main looper, and fresh process singletons for each test (the host creates
 * the application anew for every test, but statics live on in the test's class loader).
 */
public abstract class TestSupport
{
    /** What the backend stand-in logs during the test (its events, tokens and e-mailed codes). */
    protected final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
    /**
     * The real stream, put back after each test.
     */
    private PrintStream mSystemOut;

    /** Runs before the host creates the application, so its start-up requests reach the backend. */
    @BeforeClass
    public static void startBackend()
    {
        // BeforeClass runs once per test class and before any test in it.
        BackendServer.start(8089);
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitFor(BooleanSupplier condition)
    {
        // The deadline is 10 seconds, after which the test fails.
        long end = System.currentTimeMillis() + 10000;
        // Running the looper once first lets an already delivered result pass without any sleep.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                fail("timed out waiting");
            }
            try
            {
                // Sleeping between checks gives the network threads time to post their replies.
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Before
    public void captureOut()
    {
        mSystemOut = System.out;
        // Auto-flush makes each printed line visible in mOut as soon as it is written.
        System.setOut(new PrintStream(mOut, true));
    }

    @After
    public void resetSingletons() throws Exception
    {
        // The stream is restored first, so later output goes to the console again.
        System.setOut(mSystemOut);
        for (Class<?> type : new Class<?>[]{UserManager.class, RecipesManager.class, SettingsManager.class,
                EventManager.class, AdsManager.class})
        {
            // With the field null, the next getInstance call creates a new manager.
            setStatic(type, "staticInstance", null);
        }
        setStatic(CookApplication.class, "mTracker", null);
        // Receivers registered by a finished test's screens would otherwise also receive the next
        // test's events.
        Field receivers = EventsDispatcher.class.getDeclaredField("sReceivers");
        receivers.setAccessible(true);
        ((Map<?, ?>) receivers.get(null)).clear();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
