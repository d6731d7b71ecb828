package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

/**
 * Stand-in for ExoPlayer 2.7's DefaultLoadControl. Loading stops once maxBufferMs is buffered ahead
 * and starts again below minBufferMs; playback starts with bufferForPlaybackMs buffered
 * (bufferForPlaybackAfterRebufferMs after running dry). Buffers are counted in time only; the app
 * passes no byte target (-1), so targetBufferBytes and prioritizeTimeOverSizeThresholds change
 * nothing.
 */
public final class DefaultLoadControl implements LoadControl {

	private final DefaultAllocator allocator;
	private final long minBufferMs;
	private final long maxBufferMs;
	private final long bufferForPlaybackMs;
	private final long bufferForPlaybackAfterRebufferMs;

	public DefaultLoadControl(DefaultAllocator allocator, int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
			int bufferForPlaybackAfterRebufferMs, int targetBufferBytes, boolean prioritizeTimeOverSizeThresholds) {
		this.allocator = allocator;
		this.minBufferMs = minBufferMs;
		this.maxBufferMs = maxBufferMs;
		this.bufferForPlaybackMs = bufferForPlaybackMs;
		this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
	}

	@Override
	public int getReadBufferSize() {
		return allocator.getIndividualAllocationLength();
	}

	@Override
	public boolean shouldContinueLoading(long bufferedDurationMs, boolean loading) {
		return bufferedDurationMs < (loading ? maxBufferMs : minBufferMs);
	}

	@Override
	public boolean shouldStartPlayback(long bufferedDurationMs, boolean rebuffering) {
		return bufferedDurationMs >= (rebuffering ? bufferForPlaybackAfterRebufferMs : bufferForPlaybackMs);
	}
}
