/*
 * Builds the JSON request bodies for the app's network calls and decodes JSON responses, using
 * Gson throughout. Most public builders start from a fresh HashMap, add their request-specific
 * keys, merge in getCommonParams (device id, language, optional country, app version code and an
 * MD5 "secret"), and then serialize the map. The package-private builders for registration,
 * profile, email, login, verification and record sync send only their own fields, without the
 * common set. parseResponseToClass reads the whole response body, logs it, decodes it into the
 * requested type and reports success to an optional observer when the result is non-null.
 */
package mobi.torrinex.cookapp.core.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import mobi.torrinex.cookapp.utils.DeviceID;
import mobi.torrinex.cookapp.utils.Utils;

import okhttp3.Response;

class NetworkUtil
{
    /**
     * Only the four given fields are sent, with the email under the key "emailAddress" rather than
     * "email".
     */
    static String getRegistrationParamsAsJson(
            String firstName,
            String lastName,
            String email,
            String deviceID)
    {
        HashMap<String, String> paramsHashMap = new HashMap<>();
        paramsHashMap.put("firstName", firstName);
        paramsHashMap.put("lastName", lastName);
        paramsHashMap.put("deviceID", deviceID);
        paramsHashMap.put("emailAddress", email);
        Gson gson = new Gson();
        return gson.toJson(paramsHashMap);
    }

    /**
     * The body holds nothing but the common parameters, so it comes out identical to
     * getCategoryParams.
     */
    public static String getSettingsParams(Context context)
    {
        HashMap<String, String> paramsHashMap = new HashMap<>();
        paramsHashMap.putAll(getCommonParams(context));
        Gson gson = new Gson();
        return gson.toJson(paramsHashMap);
    }

    public static String getCategoryParams(Context context)
    {
        HashMap<String, String> paramsHashMap = new HashMap<>();
        paramsHashMap.putAll(getCommonParams(context));
        Gson gson = new Gson();
        return gson.toJson(paramsHashMap);
    }

    public static String getCollectionParams(Context context, String categoryId)
    {
        HashMap<String, String> paramsHashMap = new HashMap<>();
        paramsHashMap.put("category_id", categoryId);
        // The common keys are merged after the request key, so a common key with the same name
        // would replace it; "category_id" does not clash with any of them.
        paramsHashMap.putAll(getCommonParams(context));
        Gson gson = new Gson();
        return gson.toJson(paramsHashMap);
    }

    public static String getTokenParams(Context context, String fcmToken)
    {
        HashMap<String, String> paramsHashMap = new HashMap<>();
        paramsHashMap.put("token", fcmToken);
        paramsHashMap.putAll(getCommonParams(context));
        Gson gson = new Gson();
        return gson.toJson(paramsHashMap);
    }

    /**
     * Passing -1 for both page and count makes the full overload leave the paging keys out.
     */
    public static String getRecipes(Context context, String query, boolean search)
    {
        return getRecipes(context, query, search, -1, -1);
    }

    public static String getFeedbackParams(Context context, String message)
    {
        HashMap<String, String> paramsHashMap = new HashMap<>();
        paramsHashMap.put("feedback", message);
        paramsHashMap.putAll(getCommonParams(context));
        Gson gson = new Gson();
        return gson.toJson(paramsHashMap);
    }

    /**
     * Every value is a string because the map is String to String, so search is sent as "true" or
     * "false" and numbers as text. For example, page 2 and count 20 add "page":"2" and
     * "count":"20". Page 0 with count -1 adds neither key.
     */
    public static String getRecipes(Context context, String query, boolean search, int page, int count)
    {
        HashMap<String, String> paramsHashMap = new HashMap<>();
        paramsHashMap.put("query", query);
        if(page >= 0 && count >= 0) {
            paramsHashMap.put("page", "" + page);
            paramsHashMap.put("count", "" + count);
        }
        paramsHashMap.put("search", "" + search);
        paramsHashMap.putAll(getCommonParams(context));
        Gson gson = new Gson();
        return gson.toJson(paramsHashMap);
    }

    static String getProfileParamsAsJson(String firstName,
            String lastName,
            String email,
            String deviceID,
            String password,
            String token)
    {
        HashMap<String, String> paramsHashMap = new HashMap<>();
        paramsHashMap.put("firstName", firstName);
        paramsHashMap.put("lastName", lastName);
        paramsHashMap.put("deviceID", deviceID);
        paramsHashMap.put("emailAddress", email);
        paramsHashMap.put("password", password);
        paramsHashMap.put("token", token);
        Gson gson = new Gson();
        return gson.toJson(paramsHashMap);
    }

    static String getEmailParamAsJson(String email)
    {
        HashMap<String, String> paramsHashMap = new HashMap<>();
        paramsHashMap.put("emailAddress", email);
        Gson gson = new Gson();
        return gson.toJson(paramsHashMap);
    }

    /**
     * The "query" key appears only when searchQuery is non-null, so plain events carry just the
     * event name and the common parameters.
     */
    public static String getEventParams (Context context, String event, String searchQuery)
    {
        HashMap<String, String> paramsHashMap = new HashMap<>();
        paramsHashMap.put("event", event);
        if(searchQuery != null){
            paramsHashMap.put("query", searchQuery);
        }
        paramsHashMap.putAll(getCommonParams(context));

        Gson gson = new Gson();
        return gson.toJson(paramsHashMap);
    }

    static String getLoginParamsAsJson(String email, String password)
    {
        HashMap<String, String> paramsHashMap = new HashMap<>();
        paramsHashMap.put("password", password);
        paramsHashMap.put("emailAddress", email);
        Gson gson = new Gson();
        return gson.toJson(paramsHashMap);
    }

    static String getVerifyCodeParamsAsJson(String code, String email, String password)
    {
        HashMap<String, String> paramsHashMap = new HashMap<>();
        paramsHashMap.put("password", password);
        paramsHashMap.put("emailAddress", email);
        paramsHashMap.put("verificationCode", code);
        Gson gson = new Gson();
        return gson.toJson(paramsHashMap);
    }

    static String getRecordSyncParamsAsJson(String email, String token)
    {
        HashMap<String, String> paramsHashMap = new HashMap<>();
        paramsHashMap.put("emailAddress", email);
        paramsHashMap.put("token", token);
        Gson gson = new Gson();
        return gson.toJson(paramsHashMap);
    }

    /**
     * Serializes any object through Gson's reflection, with no common parameters added.
     */
    public static String getObjectAsJson(Serializable object)
    {
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    private static String hashMapToQuery(HashMap<String, String> params)
    {
        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        char separator = '?';
        while(it.hasNext())
        {
            Map.Entry<String, String> pair = it.next();
            builder.append(separator);
            separator = '&';
            try
            {
                builder.append(URLEncoder.encode(pair.getKey(), "UTF-8"));
                if(!pair.getValue().equals(""))
                {
                    builder.append('=');
                    builder.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                }
            }
            catch(UnsupportedEncodingException ex)
            {
                throw new RuntimeException(ex);
            }
        }
        return builder.toString();
    }

    /**
     * Same as the overload below with no observer, so the caller gets only the return value.
     */
    public static <T> T parseResponseToClass(
            Response response,
            Type toClass)
    {
        return parseResponseToClass(response, toClass, null);
    }

    /**
     * Any exception thrown while reading or decoding is printed and swallowed, which leaves the
     * result null. Null is therefore the only failure signal, both for the caller and for the
     * observer. The body is read fully with string(), and OkHttp lets a body be consumed only
     * once, so the caller must not have read it already.
     */
    static <T> T parseResponseToClass(
            Response response,
            Type toClass,
            Utils.OperationObserver completeObserver)
    {
        T parsedObject = null;
        String responseString = null;
        try
        {
            responseString = response.body().string();
            Gson gson = new Gson();
            parsedObject = gson.fromJson(responseString, toClass);
        }
        catch(JsonSyntaxException e){
            e.printStackTrace();
        }
        catch(IOException e){
            e.printStackTrace();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        // The log call sits after the try block, so the raw text appears even when parsing failed;
        // it is null only if reading the body itself failed.
        Log.v("GOPROXDEMO", "server response + " + responseString
                + " \\n  for url - " + response.request().url().toString() + "\n" + toClass.toString());
        // Success means only that Gson produced a non-null object. No field of the result is
        // checked.
        boolean isSuccess = (parsedObject != null);
        Utils.callOperationObserver(completeObserver, parsedObject, isSuccess);
        return parsedObject;
    }

    /**
     * Builds the parameters shared by most requests. "lang" is always "en". "country" is added
     * only when Utils returns a non-null value. "version" is dropped if the package lookup fails.
     * "secret" is the MD5 of a fixed prefix joined to the device id, and it is left out if hashing
     * throws. The map is rebuilt on every call.
     */
    private static Map<String, String> getCommonParams(Context context)
    {
        HashMap<String, String> paramsHashMap = new HashMap<>();
        String sign = "YOUR_API_SECRET_" + DeviceID.getID(context);
        paramsHashMap.put("device_id", DeviceID.getID(context));
        paramsHashMap.put("lang", "en");
        String country = Utils.getUserCountry(context);
        if (country != null) {
            paramsHashMap.put("country", country);
        }
        try {
            // versionCode is an int, so string concatenation turns it into plain decimal text such
            // as "42".
            int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            paramsHashMap.put("version", "" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            paramsHashMap.put("secret", Utils.md5(sign));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramsHashMap;
    }
}
