/*
 * A small working stand-in for the app's backend server, which can't be had here. It answers the
 * JSON API the app's NetworkManager uses, computed from its data file (/backend/data.json on the
 * class path); accounts, push tokens and events live in memory; every /images/... URL gets one
 * placeholder PNG. Replies: {"complete":true,"status":200,"response":...} (settings and login put
 * their fields at the top level, where the app's models read them) or
 * {"complete":false,"status":4xx,"message":"..."} with the same HTTP code. Verification codes are
 * printed as the e-mail stand-in: "[backend] verification code for <email>: <code>".
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class BackendServer
{
    private static final int DEFAULT_PAGE_SIZE = 10;
    private static HttpServer staticServer = null;

    private final JsonObject mData;
    private final Map<String, JsonObject> mCategories = new HashMap<>();
    private final Map<String, JsonObject> mCollections = new HashMap<>();
    private final Map<String, JsonObject> mRecipes = new HashMap<>();
    private final byte[] mPlaceholder;
    private final Map<String, Account> mAccounts = new HashMap<>();
    private final Map<String, String> mSessions = new HashMap<>();
    private final Map<String, String> mPushTokens = new HashMap<>();
    private final List<JsonObject> mEvents = new ArrayList<>();
    private final SecureRandom mRandom = new SecureRandom();

    private static final class Account
    {
        String email, firstName, lastName, deviceID, password, code, createdAt;
    }

    @SuppressWarnings("serial")
    private static final class ApiException extends Exception
    {
        final int status;

        ApiException(int status, String message)
        {
            super(message);
            this.status = status;
        }
    }

    public static void main(String[] args)
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("[backend] listening on http://localhost:" + port + "/");
    }

    /**
     * Starts the server on the loopback address. A second call in the same process does nothing.
     */
    public static synchronized void start(int port)
    {
        if (staticServer != null)
        {
            return;
        }
        try
        {
            BackendServer backend = new BackendServer();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", backend::handle);
            server.setExecutor(Executors.newCachedThreadPool(runnable ->
            {
                Thread thread = new Thread(runnable, "backend-worker");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            staticServer = server;
        }
        catch (BindException e)
        {
            // e.g. a second Robolectric sandbox (another class loader) already serves this port
            System.out.println("[backend] port " + port + " in use, assuming a backend already runs there");
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    private BackendServer() throws IOException
    {
        try (InputStream data = resource("data.json"); InputStream png = resource("placeholder.png"))
        {
            mData = JsonParser.parseReader(new InputStreamReader(data, StandardCharsets.UTF_8)).getAsJsonObject();
            mPlaceholder = png.readAllBytes();
        }
        index("categories", mCategories);
        index("collections", mCollections);
        index("recipes", mRecipes);
    }

    private static InputStream resource(String name) throws IOException
    {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name);
        if (in == null)
        {
            throw new IOException("/backend/" + name + " not found on the class path");
        }
        return in;
    }

    private void index(String list, Map<String, JsonObject> into)
    {
        for (JsonElement element : mData.getAsJsonArray(list))
        {
            into.put(element.getAsJsonObject().get("id").getAsString(), element.getAsJsonObject());
        }
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        int code = 200;
        JsonObject reply;
        try
        {
            if (path.startsWith("images/"))
            {
                send(exchange, 200, "image/png", mPlaceholder);
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod()))
            {
                throw new ApiException(405, "use POST with a JSON body");
            }
            JsonObject body = readBody(exchange);
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + exchange.getLocalAddress().getPort());
            synchronized (this)
            {
                reply = route(path, body, base);
            }
            reply.addProperty("complete", true);
            reply.addProperty("status", 200);
        }
        catch (ApiException e)
        {
            code = e.status;
            reply = error(code, e.getMessage());
            System.out.println("[backend] /" + path + " -> " + code + " " + e.getMessage());
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            code = 500;
            reply = error(code, "internal error: " + e);
        }
        send(exchange, code, "application/json; charset=utf-8", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject route(String path, JsonObject body, String base) throws ApiException
    {
        switch (path)
        {
            case "settings":
                return mData.getAsJsonObject("settings").deepCopy();
            case "categories":
                return wrap(categories(base));
            case "collections":
                return wrap(collections(body, base));
            case "recipes":
                return wrap(recipes(body, base));
            case "token":
                mPushTokens.put(String.valueOf(string(body, "device_id")), required(body, "token"));
                System.out.println("[backend] push token stored for device " + string(body, "device_id"));
                return wrap(message("token stored"));
            case "event":
                String event = required(body, "event");
                mEvents.add(body);
                System.out.println("[backend] event " + event + (body.has("query") ? " query=" + string(body, "query") : "")
                        + " device=" + string(body, "device_id"));
                return wrap(message("event stored"));
            case "user/signup":
                return wrap(signUp(body));
            case "user/confirm":
                return wrap(confirm(body));
            case "user/login":
                return login(body);
            case "user/restore":
                issueCode(account(required(body, "emailAddress")));
                return wrap(message("verification code sent"));
            case "user/resend":
                Account account = account(required(body, "emailAddress"));
                if (account.code == null)
                {
                    throw new ApiException(400, "no verification pending for this e-mail");
                }
                issueCode(account);
                return wrap(message("verification code sent"));
            case "user/profile":
                return wrap(profile(body));
            default:
                throw new ApiException(404, "unknown endpoint /" + path);
        }
    }

    private JsonArray categories(String base)
    {
        JsonArray result = new JsonArray();
        for (JsonObject category : subCategories(null))
        {
            result.add(categoryJson(category, base));
        }
        return result;
    }

    /**
     * A category's own collections and its sub-categories.
     */
    private JsonObject collections(JsonObject body, String base) throws ApiException
    {
        String id = required(body, "category_id");
        JsonObject category = mCategories.get(id);
        if (category == null)
        {
            throw new ApiException(404, "unknown category " + id);
        }
        JsonArray collections = new JsonArray();
        for (JsonElement collectionId : category.getAsJsonArray("collections"))
        {
            collections.add(collectionJson(mCollections.get(collectionId.getAsString()), base));
        }
        JsonArray categories = new JsonArray();
        for (JsonObject sub : subCategories(id))
        {
            categories.add(categoryJson(sub, base));
        }
        JsonObject result = new JsonObject();
        result.add("collections", collections);
        result.add("categories", categories);
        return result;
    }

    /**
     * search=false: the recipes of the collection whose id is the query. search=true: recipes whose
     * title, a tag or an ingredient name contains the query, ignoring case. Paged by page (from 1)
     * and count (the page size).
     */
    private JsonObject recipes(JsonObject body, String base) throws ApiException
    {
        String query = string(body, "query");
        int page = number(body, "page", 1);
        int count = Math.min(number(body, "count", DEFAULT_PAGE_SIZE), 100);
        if (page < 1 || count < 1)
        {
            throw new ApiException(400, "page and count must be at least 1");
        }
        List<JsonObject> matches = new ArrayList<>();
        if ("true".equalsIgnoreCase(string(body, "search")))
        {
            String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
            for (JsonElement recipe : mData.getAsJsonArray("recipes"))
            {
                if (matches(recipe.getAsJsonObject(), needle))
                {
                    matches.add(recipe.getAsJsonObject());
                }
            }
        }
        else
        {
            JsonObject collection = mCollections.get(required(body, "query"));
            if (collection == null)
            {
                throw new ApiException(404, "unknown collection " + query);
            }
            for (JsonElement id : collection.getAsJsonArray("recipes"))
            {
                matches.add(mRecipes.get(id.getAsString()));
            }
        }
        JsonArray recipes = new JsonArray();
        for (long i = (long) (page - 1) * count; i < Math.min((long) page * count, matches.size()); i++)
        {
            JsonObject recipe = matches.get((int) i).deepCopy();
            recipe.addProperty("image_url", base + recipe.get("image_url").getAsString());
            recipes.add(recipe);
        }
        JsonObject result = new JsonObject();
        result.add("recipes", recipes);
        result.addProperty("total", matches.size());
        result.addProperty("count", count);
        result.addProperty("page", page);
        return result;
    }

    private static boolean matches(JsonObject recipe, String needle)
    {
        List<JsonElement> texts = new ArrayList<>();
        texts.add(recipe.get("title"));
        recipe.getAsJsonArray("tags").forEach(texts::add);
        for (JsonElement group : recipe.getAsJsonArray("ingredients"))
        {
            for (JsonElement ingredient : group.getAsJsonObject().getAsJsonArray("ingredients"))
            {
                texts.add(ingredient.getAsJsonObject().get("name"));
            }
        }
        for (JsonElement text : texts)
        {
            if (text != null && text.getAsString().toLowerCase(Locale.ROOT).contains(needle))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The categories whose parent is this id; a null id gives the top-level ones.
     */
    private List<JsonObject> subCategories(String id)
    {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement category : mData.getAsJsonArray("categories"))
        {
            if (Objects.equals(id, string(category.getAsJsonObject(), "parent")))
            {
                result.add(category.getAsJsonObject());
            }
        }
        return result;
    }

    private static JsonObject collectionJson(JsonObject item, String base)
    {
        JsonObject json = new JsonObject();
        for (String key : new String[] {"id", "title", "description"})
        {
            json.add(key, item.get(key));
        }
        json.addProperty("img_url", base + item.get("img_url").getAsString());
        if (item.has("recipes"))
        {
            json.addProperty("recipes_count", item.getAsJsonArray("recipes").size());
        }
        return json;
    }

    /**
     * "collections" lists the ids of the collections in the category and its sub-categories; the
     * counts cover the same collections and their distinct recipes; top_collection is the first.
     */
    private JsonObject categoryJson(JsonObject category, String base)
    {
        Set<String> collectionIds = new LinkedHashSet<>();
        addCollections(category, collectionIds);
        Set<String> recipeIds = new LinkedHashSet<>();
        JsonArray collections = new JsonArray();
        for (String collectionId : collectionIds)
        {
            collections.add(collectionId);
            mCollections.get(collectionId).getAsJsonArray("recipes").forEach(id -> recipeIds.add(id.getAsString()));
        }
        JsonObject json = collectionJson(category, base);
        if (!collectionIds.isEmpty())
        {
            json.add("top_collection", collectionJson(mCollections.get(collectionIds.iterator().next()), base));
        }
        json.addProperty("recipes_count", recipeIds.size());
        json.addProperty("collections_count", collectionIds.size());
        json.add("collections", collections);
        return json;
    }

    private void addCollections(JsonObject category, Set<String> into)
    {
        category.getAsJsonArray("collections").forEach(id -> into.add(id.getAsString()));
        for (JsonObject sub : subCategories(category.get("id").getAsString()))
        {
            addCollections(sub, into);
        }
    }

    private JsonObject signUp(JsonObject body) throws ApiException
    {
        String email = required(body, "emailAddress").trim();
        String firstName = required(body, "firstName");
        if (!email.contains("@"))
        {
            throw new ApiException(400, "invalid e-mail address");
        }
        Account account = mAccounts.get(key(email));
        if (account != null && account.password != null)
        {
            throw new ApiException(409, "an account with this e-mail already exists");
        }
        if (account == null)
        {
            account = new Account();
            account.email = email;
            account.createdAt = Instant.now().toString();
            mAccounts.put(key(email), account);
        }
        account.firstName = firstName;
        account.lastName = string(body, "lastName");
        account.deviceID = string(body, "deviceID");
        issueCode(account);
        return message("verification code sent");
    }

    /**
     * Checks the pending code and sets the password: after sign-up and after a restore.
     */
    private JsonObject confirm(JsonObject body) throws ApiException
    {
        Account account = account(required(body, "emailAddress"));
        String code = required(body, "verificationCode");
        String password = required(body, "password");
        if (account.code == null)
        {
            throw new ApiException(400, "no verification pending for this e-mail");
        }
        if (!account.code.equals(code.trim()))
        {
            throw new ApiException(400, "wrong verification code");
        }
        account.code = null;
        account.password = password;
        System.out.println("[backend] account confirmed: " + account.email);
        return message("account confirmed");
    }

    private JsonObject login(JsonObject body) throws ApiException
    {
        Account account = mAccounts.get(key(required(body, "emailAddress")));
        if (account == null || account.password == null || !account.password.equals(required(body, "password")))
        {
            throw new ApiException(401, "wrong e-mail or password");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        mSessions.put(token, key(account.email));
        JsonObject reply = new JsonObject();
        reply.addProperty("token", token);
        reply.add("user", userJson(account));
        return reply;
    }

    /**
     * Needs a token from login; updates the names, deviceID and (if not empty) the password.
     */
    private JsonObject profile(JsonObject body) throws ApiException
    {
        String token = string(body, "token");
        String email = token == null ? null : mSessions.get(token);
        if (email == null)
        {
            throw new ApiException(401, "invalid or missing token");
        }
        if (string(body, "emailAddress") != null && !key(string(body, "emailAddress")).equals(email))
        {
            throw new ApiException(403, "the token belongs to another account");
        }
        Account account = mAccounts.get(email);
        account.firstName = body.has("firstName") ? string(body, "firstName") : account.firstName;
        account.lastName = body.has("lastName") ? string(body, "lastName") : account.lastName;
        account.deviceID = body.has("deviceID") ? string(body, "deviceID") : account.deviceID;
        String password = string(body, "password");
        if (password != null && !password.isEmpty())
        {
            account.password = password;
        }
        return userJson(account);
    }

    private Account account(String email) throws ApiException
    {
        Account account = mAccounts.get(key(email));
        if (account == null)
        {
            throw new ApiException(404, "no account for this e-mail");
        }
        return account;
    }

    private void issueCode(Account account)
    {
        account.code = String.format("%06d", mRandom.nextInt(1000000));
        System.out.println("[backend] verification code for " + account.email + ": " + account.code);
    }

    private static JsonObject userJson(Account account)
    {
        JsonObject user = new JsonObject();
        user.addProperty("emailAddress", account.email);
        user.addProperty("firstName", account.firstName);
        user.addProperty("lastName", account.lastName);
        user.addProperty("deviceID", account.deviceID);
        user.addProperty("created_at", account.createdAt);
        return user;
    }

    private static String key(String email)
    {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static String string(JsonObject body, String name)
    {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String required(JsonObject body, String name) throws ApiException
    {
        String value = string(body, name);
        if (value == null || value.trim().isEmpty())
        {
            throw new ApiException(400, "missing field " + name);
        }
        return value;
    }

    private static int number(JsonObject body, String name, int fallback) throws ApiException
    {
        try
        {
            return string(body, name) == null ? fallback : Integer.parseInt(string(body, name).trim());
        }
        catch (NumberFormatException e)
        {
            throw new ApiException(400, "field " + name + " is not a number");
        }
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException, ApiException
    {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        try
        {
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
        catch (RuntimeException e)
        {
            throw new ApiException(400, "the body must be a JSON object");
        }
    }

    private static JsonObject wrap(JsonElement response)
    {
        JsonObject reply = new JsonObject();
        reply.add("response", response);
        return reply;
    }

    private static JsonObject message(String text)
    {
        JsonObject json = new JsonObject();
        json.addProperty("message", text);
        return json;
    }

    private static JsonObject error(int status, String message)
    {
        JsonObject reply = new JsonObject();
        reply.addProperty("complete", false);
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
        exchange.close();
    }
}
