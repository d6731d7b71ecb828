package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2.7's ExoMediaDrm, the device DRM for one scheme. Only a type here.
 */
public interface ExoMediaDrm<T> {
}
