// Stand-in for com.google.android.gcm.GCMRegistrar (legacy GCM client): no push server here, so registration
// yields no id: getRegistrationId stays "" and register/unregister only log.
package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public final class GCMRegistrar {

    private static final String TAG = "GCMRegistrar";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
        Log.i(TAG, "checkDevice");
    }

    public static void checkManifest(Context context) {
        Log.i(TAG, "checkManifest");
    }

    public static String getRegistrationId(Context context) {
        return "";
    }

    public static void register(Context context, String... senderIds) {
        Log.i(TAG, "register " + Arrays.toString(senderIds) + ": no push server, no registration id");
    }

    public static void unregister(Context context) {
        Log.i(TAG, "unregister");
    }
}
