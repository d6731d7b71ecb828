package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.7's Format, reduced to what the app reads (bitrate) and the DASH
 * stand-in knows (the representation id).
 */
public final class Format {

	public final String id;
	/** Bits per second. */
	public final int bitrate;

	public Format(String id, int bitrate) {
		this.id = id;
		this.bitrate = bitrate;
	}

	@Override
	public String toString() {
		return "Format(" + id + ", " + bitrate + ")";
	}
}
