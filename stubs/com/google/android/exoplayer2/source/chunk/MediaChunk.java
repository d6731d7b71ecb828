package com.google.android.exoplayer2.source.chunk;

import com.google.android.exoplayer2.upstream.DataSpec;

/**
 * Stand-in for ExoPlayer 2.7's MediaChunk: a loaded piece of media. Only a type in the
 * TrackSelection API here; the player stand-in keeps no chunk queue.
 */
public abstract class MediaChunk {

	public final DataSpec dataSpec;

	protected MediaChunk(DataSpec dataSpec) {
		this.dataSpec = dataSpec;
	}
}
