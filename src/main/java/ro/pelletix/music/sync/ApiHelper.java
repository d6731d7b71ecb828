package ro.pelletix.music.sync;

import android.content.ContentProviderOperation;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.Config;
import ro.pelletix.music.io.JsonHandler;
import ro.pelletix.music.io.SimpleJsonHandler;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.util.ApiUtils;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.UserUtils;

/**
 * Synchronous JSON-RPC transport: every call is a POST of the envelope built by
 * ApiUtils.computeParams to ApiUtils.getAbsoluteUrl(), run on the caller's thread.
 */
public final class ApiHelper {

    private static final String TAG = LogUtils.makeLogTag(ApiHelper.class);

    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");

    private static final OkHttpClient sClient = new OkHttpClient();

    private ApiHelper() {
    }

    /**
     * Returns the handler's operations for the response, or an empty list when there is no
     * handler, the call fails or the handler gives none (null).
     */
    public static ArrayList<ContentProviderOperation> executeGet(JSONObject params, SimpleJsonHandler handler) {
        if (handler == null) {
            return new ArrayList<ContentProviderOperation>();
        }
        String response;
        try {
            response = execute(params);
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "API call failed", e);
            return new ArrayList<ContentProviderOperation>();
        }
        ArrayList<ContentProviderOperation> operations = handler.parse(response);
        return operations != null ? operations : new ArrayList<ContentProviderOperation>();
    }

    public static void post(JSONObject params, JsonHandler handler) {
        String response;
        try {
            response = execute(params);
        } catch (IOException e) {
            handler.onFailure(e);
            return;
        }
        handler.onSuccess(response);
    }

    /**
     * Records in the calls table that the call keyed by md5Key was made now, which
     * ApiUtils.shouldTryCall throttles on. With clearMethod, earlier records of the same method
     * (other pages or other entities) are dropped first. Nothing is recorded for an empty batch,
     * so a failed call is tried again.
     */
    public static void parseCall(String apiDescription, String md5Key, ArrayList<ContentProviderOperation> batch,
                                 boolean clearMethod) {
        if (batch.isEmpty()) {
            return;
        }
        if (clearMethod) {
            batch.add(ContentProviderOperation.newDelete(PelletixContract.Calls.CONTENT_URI)
                    .withSelection("method=?", new String[]{apiDescription})
                    .build());
        }
        batch.add(ContentProviderOperation.newInsert(PelletixContract.Calls.CONTENT_URI)
                .withValue("hash", md5Key)
                .withValue("method", apiDescription)
                .withValue("time", System.currentTimeMillis())
                .build());
    }

    /**
     * Stores the time (epoch seconds) the data of method for identifier was last synced.
     */
    public static void parseSyncCall(String method, String identifier, long time) {
        DatabaseHelper.storeSyncCallTime(method, identifier, time);
    }

    /**
     * Fetches the settings document and stores its search service settings.
     */
    public static void executeGetSettings() {
        try {
            Response response = sClient.newCall(addHeaders(new Request.Builder()
                    .url(ApiUtils.getSettingsUrl())).build()).execute();
            if (!response.isSuccessful()) {
                response.body().close();
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            JSONObject services = new JSONObject(response.body().string())
                    .getJSONObject("search").getJSONObject("services");
            UserUtils.saveSettings(services.optJSONObject("algolia"));
        } catch (IOException | JSONException e) {
            LogUtils.LOGE(TAG, "Settings call failed", e);
        }
    }

    /**
     * Adds the api headers (key, version, brand, session and, when logged in, the session
     * cookie). PelletixApiHelper sends them too.
     */
    public static Request.Builder addHeaders(Request.Builder builder) {
        String authToken = UserUtils.getAuthToken() != null ? UserUtils.getAuthToken() : "";
        builder.header("User-Agent", String.format("Pelletix Android/%s", Config.VERSION_NAME))
                .header("Pelletix-Api-Key", "YOUR_PELLETIX_API_KEY")
                .header("Pelletix-Api-Version", "1.5")
                .header("Pelletix-Api-Brand", UserUtils.getBrand())
                .header("Pelletix-Api-Session", authToken);
        if (UserUtils.isUserLoggedIn()) {
            builder.header("Cookie", "zongasess=" + authToken);
        }
        return builder;
    }

    private static String execute(JSONObject params) throws IOException {
        if (params == null) {
            throw new IOException("No request");
        }
        String body;
        try {
            body = toWire(params).toString();
        } catch (org.json.JSONException e) {
            throw new IOException("Bad request params", e);
        }
        Request request = addHeaders(new Request.Builder().url(ApiUtils.getAbsoluteUrl()))
                .post(RequestBody.create(JSON, body))
                .build();
        Response response = sClient.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("HTTP " + response.code() + " " + response.message());
        }
        return response.body().string();
    }

    /**
     * Copies a request value into Android's JSON types, so nested objects, arrays and String[]
     * values go out as JSON objects and arrays.
     */
    private static Object toWire(Object value) throws org.json.JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            org.json.JSONObject wire = new org.json.JSONObject();
            for (String key : object.keySet()) {
                wire.put(key, toWire(object.get(key)));
            }
            return wire;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            org.json.JSONArray wire = new org.json.JSONArray();
            for (int i = 0; i < array.length(); i++) {
                wire.put(toWire(array.get(i)));
            }
            return wire;
        }
        if (value instanceof Object[]) {
            org.json.JSONArray wire = new org.json.JSONArray();
            for (Object item : (Object[]) value) {
                wire.put(toWire(item));
            }
            return wire;
        }
        return value;
    }
}
