package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2.7's UnsupportedDrmException: the device lacks the DRM scheme.
 */
public final class UnsupportedDrmException extends Exception {

	public UnsupportedDrmException(String message) {
		super(message);
	}
}
