package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Stand-in for ExoPlayer 2.7's LeastRecentlyUsedCacheEvictor: deletes the least recently used
 * entries (by file modification time, which SimpleCache touches on every read) while the total
 * exceeds maxBytes.
 */
public final class LeastRecentlyUsedCacheEvictor implements CacheEvictor {

	private final long maxBytes;

	public LeastRecentlyUsedCacheEvictor(long maxBytes) {
		this.maxBytes = maxBytes;
	}

	@Override
	public void evict(File[] entries) {
		long total = 0;
		for (File entry : entries) {
			total += entry.length();
		}
		Arrays.sort(entries, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; i < entries.length && total > maxBytes; i++) {
			total -= entries[i].length();
			entries[i].delete();
		}
	}
}
