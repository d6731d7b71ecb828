package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.7's LoadControl: when to load and when to play, from the media buffered
 * ahead of the playback position.
 */
public interface LoadControl {

	/** The size of the loader's read buffer. */
	int getReadBufferSize();

	/** Whether to go on loading; loading tells whether the loader is loading now. */
	boolean shouldContinueLoading(long bufferedDurationMs, boolean loading);

	/** Whether enough is buffered to start (rebuffering: to resume after running dry). */
	boolean shouldStartPlayback(long bufferedDurationMs, boolean rebuffering);
}
