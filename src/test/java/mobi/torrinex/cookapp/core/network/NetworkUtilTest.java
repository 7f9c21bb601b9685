/*
 * Parses the JSON strings NetworkUtil builds and checks their fields. Every context request
 * carries the category, device id, language, version and a hashed secret. page and count are added
 * only when both are non-negative. The expected device id and secret are recomputed with DeviceID
 * and Utils.md5 from the same context.
 */
package mobi.torrinex.cookapp.core.network;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.torrinex.cookapp.TestSupport;
import mobi.torrinex.cookapp.utils.DeviceID;
import mobi.torrinex.cookapp.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The request bodies NetworkUtil builds: the common fields and the paging fields.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest extends TestSupport
{
    /**
     * The device id is derived from this context, so the request and the expectation must both use
     * it.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void contextRequestsCarryTheCommonFields() throws Exception
    {
        JsonObject body = parse(NetworkUtil.getCollectionParams(mContext, "baking"));
        String deviceId = DeviceID.getID(mContext);
        assertEquals("baking", body.get("category_id").getAsString());
        assertEquals(deviceId, body.get("device_id").getAsString());
        assertEquals("en", body.get("lang").getAsString());
        assertEquals("1", body.get("version").getAsString());
        // The expected secret is the md5 of a fixed prefix joined with this device's id, so a
        // different device gives a different secret.
        assertEquals(Utils.md5("YOUR_API_SECRET_" + deviceId), body.get("secret").getAsString());
    }

    @Test
    public void pagingIsSentOnlyWhenPageAndCountAreBothNonNegative()
    {
        // A page of 0 still counts as non-negative, so both paging fields are sent. getAsString
        // returns numbers and booleans as their text, hence "0" and "true".
        JsonObject paged = parse(NetworkUtil.getRecipes(mContext, "tbsp", true, 0, 10));
        assertEquals("tbsp", paged.get("query").getAsString());
        assertEquals("true", paged.get("search").getAsString());
        assertEquals("0", paged.get("page").getAsString());
        assertEquals("10", paged.get("count").getAsString());
        // These are the three cases without paging: no paging arguments, count -1, and page -1.
        // Either negative value drops both fields, while device_id is still sent.
        for (JsonObject unpaged : new JsonObject[]{parse(NetworkUtil.getRecipes(mContext, "cakes", false)),
                parse(NetworkUtil.getRecipes(mContext, "cakes", false, 2, -1)),
                parse(NetworkUtil.getRecipes(mContext, "cakes", false, -1, 10))})
        {
            assertEquals("false", unpaged.get("search").getAsString());
            assertFalse(unpaged.has("page"));
            assertFalse(unpaged.has("count"));
            assertTrue(unpaged.has("device_id"));
        }
    }

    private static JsonObject parse(String json)
    {
        // Throws if the string is not JSON or not an object, so a malformed body fails the test
        // here.
        return JsonParser.parseString(json).getAsJsonObject();
    }
}
