/*
 * Sends every backend request as a JSON POST to the server_url string resource plus a path, all
 * through one shared OkHttp client. Each public method picks a path, builds the body with
 * NetworkUtil and names the model class to parse the reply into. All of them go through post,
 * which enqueues the call. OkHttp then calls back on one of its own threads, where handleResponse
 * parses and checks the reply, and deliver hands the outcome to the caller's callback on the main
 * thread.
 */
package mobi.torrinex.cookapp.core.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import mobi.torrinex.cookapp.R;
import mobi.torrinex.cookapp.models.BaseResponseModel;
import mobi.torrinex.cookapp.models.CategoriesResponseModel;
import mobi.torrinex.cookapp.models.CollectionsResponseModel;
import mobi.torrinex.cookapp.models.LoginResponseModel;
import mobi.torrinex.cookapp.models.RecipesResponseModel;
import mobi.torrinex.cookapp.models.SearchModel;
import mobi.torrinex.cookapp.models.SettingsResponseModel;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Talks to the backend. Every request is a POST with a JSON body built by NetworkUtil, sent
 * asynchronously. Replies are parsed into the model class the caller expects, and the callback
 * always runs on the main thread: onComplete with the parsed model, or onFail when the call fails,
 * the HTTP code is not 2xx, the reply does not parse, or it is not complete with status 200.
 */
public class NetworkManager
{
    private static final String TAG = "NetworkManager";
    /**
     * Content type of every request body.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Paths are appended straight to server_url with no separator added, so that resource has to
     * end where a path can follow, e.g. with a slash.
     */
    private static final String PATH_SETTINGS = "settings";
    private static final String PATH_CATEGORIES = "categories";
    private static final String PATH_COLLECTIONS = "collections";
    private static final String PATH_RECIPES = "recipes";
    private static final String PATH_TOKEN = "token";
    private static final String PATH_EVENT = "event";
    private static final String PATH_LOGIN = "user/login";
    private static final String PATH_SIGN_UP = "user/signup";
    private static final String PATH_CONFIRM = "user/confirm";
    private static final String PATH_RESTORE = "user/restore";
    private static final String PATH_RESEND = "user/resend";
    private static final String PATH_PROFILE = "user/profile";

    private static NetworkManager staticInstance = null;

    /**
     * A single client for all requests, so they share its connection pool and dispatcher threads.
     */
    private final OkHttpClient mClient;

    /**
     * onComplete receives the parsed model as an Object, which the caller casts to the class named
     * by the method it called (e.g. LoginResponseModel for loginUser). onFail receives an Error
     * whose message explains the failure.
     */
    public interface OnNetworkManagerActionComplete
    {
        void onComplete(Object responseObject);

        void onFail(Error error);
    }

    // ---------------------------------------------------- Initialisation --------------------------------------------------

    public static synchronized NetworkManager getInstance()
    {
        if (staticInstance == null)
        {
            staticInstance = new NetworkManager();
        }

        return staticInstance;
    }

    private NetworkManager()
    {
        mClient = new OkHttpClient();
    }

    // ---------------------------------------------------- User --------------------------------------------------

    public void loginUser(Context context, String email, String password, OnNetworkManagerActionComplete callback)
    {
        // Only login expects a reply richer than BaseResponseModel among the user calls.
        post(context, PATH_LOGIN, NetworkUtil.getLoginParamsAsJson(email, password), LoginResponseModel.class, callback);
    }

    public void signUp(Context context, String firstName, String lastName, String email, String deviceId, OnNetworkManagerActionComplete callback)
    {
        post(context, PATH_SIGN_UP, NetworkUtil.getRegistrationParamsAsJson(firstName, lastName, email, deviceId), BaseResponseModel.class, callback);
    }

    public void confirmVerificationCode(Context context, String code, String email, String password, OnNetworkManagerActionComplete callback)
    {
        post(context, PATH_CONFIRM, NetworkUtil.getVerifyCodeParamsAsJson(code, email, password), BaseResponseModel.class, callback);
    }

    public void restorePassword(Context context, String email, OnNetworkManagerActionComplete callback)
    {
        post(context, PATH_RESTORE, NetworkUtil.getEmailParamAsJson(email), BaseResponseModel.class, callback);
    }

    public void resendEmail(Context context, String email, OnNetworkManagerActionComplete callback)
    {
        post(context, PATH_RESEND, NetworkUtil.getEmailParamAsJson(email), BaseResponseModel.class, callback);
    }

    public void saveProfile(Context context, String firstName, String lastName, String email, String deviceId, String password, String token, OnNetworkManagerActionComplete callback)
    {
        post(context, PATH_PROFILE, NetworkUtil.getProfileParamsAsJson(firstName, lastName, email, deviceId, password, token), BaseResponseModel.class, callback);
    }

    // ---------------------------------------------------- Push and events --------------------------------------------------

    public void sendFCMToken(Context context, String token, OnNetworkManagerActionComplete callback)
    {
        post(context, PATH_TOKEN, NetworkUtil.getTokenParams(context, token), BaseResponseModel.class, callback);
    }

    /**
     * The callback may be null.
     */
    public void sendEvent(Context context, String event, String query, OnNetworkManagerActionComplete callback)
    {
        // With a null callback, deliver drops the outcome: the request is still sent, but nothing
        // is reported.
        post(context, PATH_EVENT, NetworkUtil.getEventParams(context, event, query), BaseResponseModel.class, callback);
    }

    // ---------------------------------------------------- Content --------------------------------------------------

    public void getSettings(Context context, OnNetworkManagerActionComplete callback)
    {
        post(context, PATH_SETTINGS, NetworkUtil.getSettingsParams(context), SettingsResponseModel.class, callback);
    }

    public void getCategories(Context context, OnNetworkManagerActionComplete callback)
    {
        post(context, PATH_CATEGORIES, NetworkUtil.getCategoryParams(context), CategoriesResponseModel.class, callback);
    }

    public void getCollections(Context context, String categoryId, OnNetworkManagerActionComplete callback)
    {
        post(context, PATH_COLLECTIONS, NetworkUtil.getCollectionParams(context, categoryId), CollectionsResponseModel.class, callback);
    }

    /**
     * Without a previous search this asks for the first page, leaving the page size to the
     * server. With one it asks for the page after previousSearch's page, with its page size.
     */
    public void getRecipes(Context context, String query, boolean search, SearchModel previousSearch, OnNetworkManagerActionComplete callback)
    {
        String body;
        // Example: a previous search at page 2 with 20 recipes per page asks for page 3 with 20
        // per page.
        if (previousSearch != null)
        {
            body = NetworkUtil.getRecipes(context, query, search, previousSearch.getPageNum() + 1, previousSearch.getPageCount());
        }
        else
        {
            body = NetworkUtil.getRecipes(context, query, search);
        }
        post(context, PATH_RECIPES, body, RecipesResponseModel.class, callback);
    }

    // ---------------------------------------------------- Private --------------------------------------------------

    /**
     * Builds the request on the calling thread, sends it asynchronously and reports on the main
     * thread.
     */
    private void post(Context context, String path, String jsonBody, final Class<? extends BaseResponseModel> modelClass, final OnNetworkManagerActionComplete callback)
    {
        // The request is built on the calling thread, and the context is needed here only to read
        // the server URL.
        Request request = new Request.Builder()
                .url(context.getString(R.string.server_url) + path)
                .post(RequestBody.create(JSON, jsonBody))
                .build();

        // enqueue returns at once; both Callback methods run later on an OkHttp worker thread, not
        // on the main thread.
        mClient.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                Log.w(TAG, "request failed: " + call.request().url(), e);
                // IOException covers cases such as a failed connection or a timeout; a null
                // exception message yields "Network error: null".
                deliver(callback, null, new Error("Network error: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response)
            {
                // The finally block closes the response, which releases its connection even if
                // handleResponse throws.
                try
                {
                    handleResponse(response, modelClass, callback);
                }
                finally
                {
                    response.close();
                }
            }
        });
    }

    private void handleResponse(Response response, Class<? extends BaseResponseModel> modelClass, OnNetworkManagerActionComplete callback)
    {
        // An error reply is a BaseResponseModel whatever the caller expects.
        BaseResponseModel model = NetworkUtil.parseResponseToClass(response, response.isSuccessful() ? modelClass : BaseResponseModel.class);
        // A null model, i.e. a body that parseResponseToClass could not turn into a model, is
        // reported with the HTTP code alone, e.g. "Server error 500".
        if (model == null)
        {
            deliver(callback, null, new Error("Server error " + response.code()));
        }
        else if (!response.isSuccessful() || !model.isComplete() || model.status != 200)
        {
            // The server's own message wins when present; e.g. HTTP 200 with status 404 and no
            // message fails with "Request failed with status 404".
            deliver(callback, null, new Error(model.message != null ? model.message.toString() : "Request failed with status " + model.status));
        }
        else
        {
            // Success needs all three: a 2xx HTTP code, a complete model and status 200.
            deliver(callback, model, null);
        }
    }

    private void deliver(final OnNetworkManagerActionComplete callback, final Object responseObject, final Error error)
    {
        // No callback means nothing is posted to the main thread.
        if (callback == null)
        {
            return;
        }
        // Posting to the main looper moves the callback off the OkHttp thread, so callers may
        // touch views in it.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                // For each request exactly one of onFail or onComplete runs, chosen by whether an
                // error was passed.
                if (error != null)
                {
                    callback.onFail(error);
                }
                else
                {
                    callback.onComplete(responseObject);
                }
            }
        });
    }
}
