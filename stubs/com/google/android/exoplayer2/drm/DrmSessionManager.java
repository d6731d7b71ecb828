package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2.7's DrmSessionManager. Only a type here (see DefaultDrmSessionManager).
 */
public interface DrmSessionManager<T> {
}
