package com.google.android.exoplayer2;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.7's ExoPlaybackException. The player stand-in reports TYPE_SOURCE for
 * failed opens or reads and TYPE_UNEXPECTED for runtime errors while loading; it has no renderer to
 * fail, so TYPE_RENDERER does not occur.
 */
public final class ExoPlaybackException extends Exception {

	public static final int TYPE_SOURCE = 0;
	public static final int TYPE_RENDERER = 1;
	public static final int TYPE_UNEXPECTED = 2;

	public final int type;

	private ExoPlaybackException(int type, Throwable cause) {
		super(cause);
		this.type = type;
	}

	public static ExoPlaybackException createForSource(IOException cause) {
		return new ExoPlaybackException(TYPE_SOURCE, cause);
	}

	public static ExoPlaybackException createForUnexpected(RuntimeException cause) {
		return new ExoPlaybackException(TYPE_UNEXPECTED, cause);
	}

	public IOException getSourceException() {
		return (IOException) getCause();
	}

	public RuntimeException getUnexpectedException() {
		return (RuntimeException) getCause();
	}
}
