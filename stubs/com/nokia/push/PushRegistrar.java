// Stand-in for com.nokia.push.PushRegistrar (Nokia push client): there is no Nokia push service here, so
// checkDevice refuses the device as unsupported and the app falls back to GCM.
package com.nokia.push;

import android.content.Context;

public final class PushRegistrar {

    private PushRegistrar() {
    }

    public static void checkDevice(Context context) {
        throw new UnsupportedOperationException("Nokia push is not available on this device");
    }

    public static void checkManifest(Context context) {
        checkDevice(context);
    }

    public static void register(Context context, String... senderIds) {
        checkDevice(context);
    }
}
