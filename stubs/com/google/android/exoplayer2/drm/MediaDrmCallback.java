package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2.7's MediaDrmCallback: where licence requests go. Only a type here; the
 * player stand-in makes no licence requests.
 */
public interface MediaDrmCallback {
}
