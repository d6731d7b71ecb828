package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.7's DataSource: a readable resource, opened with a DataSpec.
 */
public interface DataSource {

	/** Makes data sources. */
	interface Factory {
		DataSource createDataSource();
	}

	/**
	 * Opens the source; returns the number of bytes that can be read, or C.LENGTH_UNSET if unknown.
	 */
	long open(DataSpec dataSpec) throws IOException;

	/** Reads up to readLength bytes; returns C.RESULT_END_OF_INPUT at the end. */
	int read(byte[] buffer, int offset, int readLength) throws IOException;

	/** The URI of the open source, or null. */
	Uri getUri();

	/** Closes the source; also called after a failed open. */
	void close() throws IOException;
}
