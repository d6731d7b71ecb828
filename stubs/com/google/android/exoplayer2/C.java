package com.google.android.exoplayer2;

import java.util.UUID;

/**
 * Stand-in for ExoPlayer 2.7's constants class (the library is not served for this version).
 * Holds only the constants the app and this stand-in use.
 */
public final class C {

	/** "No index", e.g. no next window. */
	public static final int INDEX_UNSET = -1;
	/** Unknown length of a data source. */
	public static final long LENGTH_UNSET = -1;
	/** Unknown time or duration. */
	public static final long TIME_UNSET = Long.MIN_VALUE + 1;
	/** Returned by DataSource.read at the end of the input. */
	public static final int RESULT_END_OF_INPUT = -1;
	/** The ClearKey DRM scheme (the W3C ClearKey system id). */
	public static final UUID CLEARKEY_UUID = new UUID(0xE2719D58A985B3C9L, 0x781AB030AF78D30EL);

	private C() {
	}
}
