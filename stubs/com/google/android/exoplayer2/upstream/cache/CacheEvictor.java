package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

/**
 * Stand-in for ExoPlayer 2.7's CacheEvictor: decides which entries to drop after a commit.
 */
public interface CacheEvictor {

	/** Called with all entry files after each commit; deletes the ones to evict. */
	void evict(File[] entries);
}
