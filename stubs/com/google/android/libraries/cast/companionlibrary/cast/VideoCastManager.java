// Stand-in for the Cast Companion Library's VideoCastManager: no Cast device here, so it is never connected.
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;
import android.util.Log;

import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

public class VideoCastManager {

    private static VideoCastManager sInstance;

    private VideoCastManager() {
    }

    public static synchronized VideoCastManager initialize(Context context, String applicationId,
            Class<?> targetActivity, String dataNamespace) {
        if (sInstance == null) {
            sInstance = new VideoCastManager();
        }
        return sInstance;
    }

    /** The instance made by initialize; null before that. */
    public static synchronized VideoCastManager getInstance() {
        // Before initialize this returns null, whereas the Cast Companion Library throws
        // IllegalStateException.
        return sInstance;
    }

    public void enableFeatures(int features) {
        Log.i("VideoCastManager", "features " + features + ": no Cast device here");
    }

    public boolean isRemoteMediaPlaying() throws TransientNetworkDisconnectionException, NoConnectionException {
        // This answers false, whereas the library's connectivity check throws
        // NoConnectionException when not connected.
        return false;
    }

    public void stop() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }
}
