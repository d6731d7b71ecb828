package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.7's BandwidthMeter: an estimate of the network bitrate.
 */
public interface BandwidthMeter {

	/** Returned while there is no estimate yet. */
	long NO_ESTIMATE = -1;

	/** The estimated bitrate in bits per second, or NO_ESTIMATE. */
	long getBitrateEstimate();
}
