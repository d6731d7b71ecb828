/*
 * Helpers for the JSON-RPC API: building the base URL and request envelopes, converting between
 * two JSON libraries, throttling calls by a stored per-request hash, and reacting to a lost
 * session. manageApiSync fetches the server's sync timestamps and feeds every ApiSyncEnum item to
 * ApiSyncFactoryUtil.processData. On error it falls back once to the transient-data endpoint.
 * saveApiSync stores a sync timestamp off the main thread, and syncUserPlan runs the plan use
 * case. The static id counter is shared by every envelope built here.
 */
package ro.pelletix.music.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import com.kissmetrics.sdk.KISSmetricsAPI;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.me.JSONException;
import org.json.me.JSONObject;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import ro.pelletix.music.Config;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.ReLoginEvent;
import ro.pelletix.music.domain.UseCase;
import ro.pelletix.music.domain.UseCaseHandler;
import ro.pelletix.music.domain.usecase.GetPlanUseCase;
import ro.pelletix.music.io.QueryCalls;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.ApiMethod;
import ro.pelletix.music.sync.api.PelletixApiHelper;
import ro.pelletix.music.sync.responses.ApiSyncResponse;
import ro.pelletix.music.sync.responses.ApiSyncResponseTransientData;

public class ApiUtils {

    public static final String ALGOLIA_API_APP_ID = "YOUR_ALGOLIA_APP_ID";
    public static final String ALGOLIA_API_APP_KEY = "YOUR_ALGOLIA_API_KEY";

    /**
     * Sentinel timestamp: when the server reports it for an item and the stored time differs,
     * ApiSyncFactoryUtil syncs that item.
     */
    public final static int API_SYNC_REFRESH_VALUE = -1;

    public static String getAbsoluteUrl() {

        // Appends the tablet flag (1 or 0), language, device id, encoded model, app version and
        // KISSmetrics identity as query parameters directly after Config.BASE_URL.
        return UserUtils.isUserLoggedIn() ? Config.BASE_URL + "is_tablet=" + (Utils.isTablet(Utils.getContext())? 1 : 0) + "&lang=" + LanguageUtils.getCurrentLanguageCode() + "&device_id=" +
                Utils.getUUID() + "&model=" + Utils.getEncodedDeviceName() + "&app_version=" + "3.10.7" + "&km_identify=" + KISSmetricsAPI.sharedAPI().identity() : Config.BASE_URL + "is_tablet=" + (Utils.isTablet(Utils.getContext())? 1 : 0) + "&lang=" + LanguageUtils.getCurrentLanguageCode() + "&device_id=" +
                Utils.getUUID() + "&model=" + Utils.getEncodedDeviceName() + "&app_version=" + "3.10.7" + "&km_identify=" + KISSmetricsAPI.sharedAPI().identity();
    }

    public static String getSettingsUrl() {
        return Config.SETTINGS_URL;
    }


    /**
     * Wraps a method name in a JSON-RPC 2.0 envelope with a fresh id, so the first call gets "1",
     * the next "2", across all callers. "params" is omitted when internalParams is null, and the
     * method returns null if any put fails.
     */
    public static JSONObject computeParams(ApiMethod serviceMethod, JSONObject internalParams) {

        // Create the parameters needed to make the API call
        JSONObject params = null;
        try {
            params = new JSONObject();

            params.put("jsonrpc", "2.0");
            params.put("method", serviceMethod.getDescription());
            params.put("id", "" + id.incrementAndGet());
            if (internalParams != null)
                params.put("params", internalParams);


        } catch (JSONException e) {
            params = null;
        }

        return params;
    }

    public static org.json.JSONObject convertJSONOMeObjectToJSONObject(JSONObject from) {

        if (from == null)
            return null;

        org.json.JSONObject object = new org.json.JSONObject();
        try {
            for (Object key : from.keySet()) {
                String keyString = (String) key;
                // Nested objects are converted recursively; any other value is put as returned by
                // get.
                if (from.get(keyString) instanceof JSONObject) {
                    JSONObject aux = from.getJSONObject(keyString);
                    object.put(keyString, convertJSONOMeObjectToJSONObject(aux));
                } else
                    object.put((String) key, from.get((String) key));
            }

        } catch (org.json.JSONException e) {
            // A failed put abandons the whole conversion and returns null rather than a partial
            // object.
            e.printStackTrace();
            return null;
        }

        return object;
    }

    /**
     * Allows a call only when online and either no row matches the hash, or the first row by _id
     * has a date (column 2) that Utils.isTimeGreater reports as earlier than now minus diff. For
     * example, with date 1000 and diff 500 the test is isTimeGreater(now, 1500).
     */
    public static boolean shouldTryCall(String fingerPrint, long diff) {

        boolean shouldCallAPI = false;
        if (Utils.isOnline()) {
            ContentResolver resolver = Utils.getContext().getContentResolver();
            Cursor callCursor = resolver.query(PelletixContract.Calls.CONTENT_URI, QueryCalls.PROJECTION, "hash=?", new String[]{fingerPrint}, "calls._id ASC");
            // A null cursor is treated like a missing record, so the call is allowed.
            if (callCursor == null) {
                shouldCallAPI = true;
            } else {
                if (callCursor.getCount() == 0) {
                    shouldCallAPI = true;
                    callCursor.close();
                } else {
                    callCursor.moveToFirst();
                    long date = callCursor.getLong(2);
                    callCursor.close();
                    if (Utils.isTimeGreater(System.currentTimeMillis(), date + diff)) {
                        shouldCallAPI = true;
                    }

                }
            }
        }
        return shouldCallAPI;
    }

    public static void manageLostSession() {
        KissMetricsHelper.markUserLogout("auth");
        // Send an event to the UI in order to notify that the session has been lost and reLogin is needed
        BusProvider.getInstance().post(new ReLoginEvent());
    }

    public static void manageApiSync() {
        PelletixApiHelper.getInstance().callApiSync(new Callback<ApiSyncResponse>() {
            @Override
            public void onResponse(Response<ApiSyncResponse> response, Retrofit retrofit) {
                // Only an error-free body is processed, covering every ApiSyncEnum item in
                // declaration order. An error body, a null body or a failure all fall back to the
                // transient-data call.
                if (response != null && response.body() != null && response.body().getError() == null) {

                    for (ApiSyncFactoryUtil.ApiSyncEnum apiSync : ApiSyncFactoryUtil.ApiSyncEnum.values()) {
                        ApiSyncFactoryUtil.processData(response.body(), apiSync);
                    }

                } else {
                    if (response != null && response.body() != null)
                        LogUtils.LOGE("API_SYNC_ERROR", response.body().getError());

                    manageApiSyncWithTransientData();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                LogUtils.LOGE("API_SYNC_ERROR", t != null ? t.getLocalizedMessage() : "");

                manageApiSyncWithTransientData();
            }
        });

    }

    /**
     * The fallback only logs errors and failures and never retries, so the items stay unsynced
     * until manageApiSync runs again.
     */
    private static void manageApiSyncWithTransientData() {
        PelletixApiHelper.getInstance().callApiSyncWithTransientData(new Callback<ApiSyncResponseTransientData>() {
            @Override
            public void onResponse(Response<ApiSyncResponseTransientData> response, Retrofit retrofit) {
                if (response != null && response.body() != null && response.body().getError() == null) {

                    for (ApiSyncFactoryUtil.ApiSyncEnum apiSync : ApiSyncFactoryUtil.ApiSyncEnum.values()) {
                        ApiSyncFactoryUtil.processData(response.body(), apiSync);
                    }

                } else if (response != null && response.body() != null) {
                    LogUtils.LOGE("API_SYNC_ERROR", response.body().getError());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                LogUtils.LOGE("API_SYNC_ERROR", t != null ? t.getLocalizedMessage() : "");

            }
        });
    }

    public static void saveApiSync(final String apiSyncMethod, final String serviceMethod, final long timeStamp) {

        // The read and the write run in the background, and the write is skipped when the stored
        // time already equals timeStamp.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                long syncCallTime = DatabaseHelper.getSyncCallTime(apiSyncMethod, serviceMethod);

                if (syncCallTime != timeStamp) {
                    DatabaseHelper.storeSyncCallTime(apiSyncMethod, serviceMethod, timeStamp);

                }
                return null;
            }
        }.execute();

    }

    public static void syncUserPlan() {
        UseCaseHandler useCaseHandler = Injection.provideUseCaseHandler();
        GetPlanUseCase getPlanUseCase = Injection.provideGetPlanUseCase();
        // Both callbacks here only log the outcome.
        useCaseHandler.execute(getPlanUseCase, new GetPlanUseCase.RequestValues(), new UseCase.UseCaseCallback<GetPlanUseCase.ResponseValue>() {
            @Override
            public void onSuccess(GetPlanUseCase.ResponseValue response) {
                LogUtils.LOGI("Sync User.get_plan", "User updated successfully");
            }

            @Override
            public void onError() {
                LogUtils.LOGE("Sync User.get_plan", "Error on syncing user plan");
            }
        });
    }

    /**
     * Shared JSON-RPC id counter; it starts at 0 so ids begin at 1, and AtomicInteger keeps ids
     * distinct across threads.
     */
    public static AtomicInteger id = new AtomicInteger(0);
}
