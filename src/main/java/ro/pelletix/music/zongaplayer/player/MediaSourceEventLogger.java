/*
 * Writes each load of the DASH sources to the log. Starts and completions go at debug level with
 * the URI, and completions also carry the duration. Failures go at error level with the exception
 * attached.
 */
package ro.pelletix.music.zongaplayer.player;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

import ro.pelletix.music.util.LogUtils;

/**
 * Logs the manifest and segment loads of the DASH sources.
 */
public class MediaSourceEventLogger implements AdaptiveMediaSourceEventListener {

    private static final String TAG = "MediaSourceEventLogger";

    @Override
    public void onLoadStarted(DataSpec dataSpec) {
        LogUtils.LOGD(TAG, "Load started: " + dataSpec.uri);
    }

    @Override
    public void onLoadCompleted(DataSpec dataSpec, long loadDurationMs) {
        LogUtils.LOGD(TAG, "Load completed in " + loadDurationMs + " ms: " + dataSpec.uri);
    }

    /**
     * The error is only logged; this listener neither retries nor stops the load.
     */
    @Override
    public void onLoadError(DataSpec dataSpec, IOException error) {
        LogUtils.LOGE(TAG, "Load failed: " + dataSpec.uri, error);
    }
}
