package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;

/**
 * Stand-in for ExoPlayer 2.7's TrackGroup: formats of the same content (e.g. DASH representations).
 */
public final class TrackGroup {

	public final int length;
	private final Format[] formats;

	public TrackGroup(Format... formats) {
		this.formats = formats;
		this.length = formats.length;
	}

	public Format getFormat(int index) {
		return formats[index];
	}

	/** The index of format (by identity), or C.INDEX_UNSET. */
	public int indexOf(Format format) {
		for (int i = 0; i < formats.length; i++) {
			if (formats[i] == format) {
				return i;
			}
		}
		return C.INDEX_UNSET;
	}
}
