package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.7's AdaptiveMediaSourceEventListener, as far as the DASH stand-in
 * reports: one call per manifest or segment load, on the handler given to the source.
 */
public interface AdaptiveMediaSourceEventListener {

	void onLoadStarted(DataSpec dataSpec);

	void onLoadCompleted(DataSpec dataSpec, long loadDurationMs);

	void onLoadError(DataSpec dataSpec, IOException error);
}
