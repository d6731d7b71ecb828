package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Stand-in for ExoPlayer 2.7's DashChunkSource. The DASH stand-in only needs from it the data
 * source that segments are read through.
 */
public interface DashChunkSource {

	/** Gives the data source for the segments of a DASH source. */
	interface Factory {
		DataSource createDataSource();
	}
}
