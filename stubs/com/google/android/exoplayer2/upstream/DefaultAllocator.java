package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.7's DefaultAllocator. The player stand-in keeps no media in memory, so
 * only the allocation size matters: it is the size of the loader's read buffer. trimOnReset has
 * nothing to trim here.
 */
public final class DefaultAllocator {

	private final int individualAllocationSize;

	public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
		this.individualAllocationSize = individualAllocationSize;
	}

	public int getIndividualAllocationLength() {
		return individualAllocationSize;
	}
}
