package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

/**
 * Stand-in for ExoPlayer 2.7's DataSpec: which bytes of which resource to read.
 */
public final class DataSpec {

	public final Uri uri;
	/** Offset of the first byte to read. */
	public final long position;
	/** Number of bytes to read, or C.LENGTH_UNSET for "up to the end". */
	public final long length;

	public DataSpec(Uri uri) {
		this(uri, 0, C.LENGTH_UNSET);
	}

	public DataSpec(Uri uri, long position, long length) {
		this.uri = uri;
		this.position = position;
		this.length = length;
	}

	@Override
	public String toString() {
		return "DataSpec[" + uri + ", " + position + ", " + length + "]";
	}
}
