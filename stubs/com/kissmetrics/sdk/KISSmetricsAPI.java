// Stand-in for com.kissmetrics.sdk.KISSmetricsAPI (analytics): no analytics service here; logs events and
// keeps a stable identity for this install, since the API client sends it.
package com.kissmetrics.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class KISSmetricsAPI {

    private static final String TAG = "KISSmetrics";
    private static KISSmetricsAPI sInstance;

    private final String mIdentity;

    private KISSmetricsAPI(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("kissmetrics", Context.MODE_PRIVATE);
        String identity = prefs.getString("identity", null);
        if (identity == null) {
            identity = UUID.randomUUID().toString();
            prefs.edit().putString("identity", identity).apply();
        }
        mIdentity = identity;
    }

    public static synchronized KISSmetricsAPI sharedAPI(String apiKey, Context context) {
        if (sInstance == null) {
            sInstance = new KISSmetricsAPI(context.getApplicationContext());
        }
        return sInstance;
    }

    /** The instance made by sharedAPI(String, Context); null before that. */
    public static synchronized KISSmetricsAPI sharedAPI() {
        return sInstance;
    }

    public String identity() {
        return mIdentity;
    }

    public void record(String event, Map<String, String> properties) {
        // Events are only logged here, not queued and sent as the SDK does.
        Log.i(TAG, "record " + event + " " + properties);
    }

    public void set(Map<String, String> properties) {
        Log.i(TAG, "set " + properties);
    }

    public void autoRecordInstalls() {
        Log.i(TAG, "autoRecordInstalls");
    }

    public void autoSetHardwareProperties() {
        Log.i(TAG, "autoSetHardwareProperties");
    }

    public void autoSetAppProperties() {
        Log.i(TAG, "autoSetAppProperties");
    }
}
