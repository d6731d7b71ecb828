package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.7's IllegalSeekPositionException: a seek to a window that does not
 * exist.
 */
public final class IllegalSeekPositionException extends IllegalStateException {

	public IllegalSeekPositionException(int windowIndex, int windowCount) {
		super("Window " + windowIndex + " of " + windowCount);
	}
}
