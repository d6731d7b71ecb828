package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

/**
 * Stand-in for ExoPlayer 2.7's Cache. This stand-in caches whole resources only: a resource is
 * written to a part file while it is read from upstream, and becomes a cache entry when it was read
 * to its end. One writer per key at a time.
 */
public interface Cache {

	/**
	 * Returns the cached file for key, or null after locking key for the caller, who then fills
	 * getPartFile(key) and calls commit or release. Waits while another caller holds the lock.
	 */
	File startReadWrite(String key) throws InterruptedException;

	/** The file to write key's data to while holding its lock. */
	File getPartFile(String key);

	/** Turns the written part file into key's entry and releases the lock. */
	void commit(String key);

	/** Releases key's lock without an entry. */
	void release(String key);
}
