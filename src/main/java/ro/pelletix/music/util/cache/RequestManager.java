package ro.pelletix.music.util.cache;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue. init must run first (PelletixApplication does it).
 */
public final class RequestManager {

    private static RequestQueue sRequestQueue;

    private RequestManager() {
    }

    public static void init(Context context) {
        sRequestQueue = Volley.newRequestQueue(context);
    }

    public static RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            throw new IllegalStateException("RequestManager.init was not called");
        }
        return sRequestQueue;
    }
}
