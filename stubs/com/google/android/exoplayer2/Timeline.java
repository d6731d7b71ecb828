package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.7's Timeline, reduced to the number of windows (the sources of the
 * prepared list).
 */
public final class Timeline {

	private final int windowCount;

	public Timeline(int windowCount) {
		this.windowCount = windowCount;
	}

	public int getWindowCount() {
		return windowCount;
	}
}
