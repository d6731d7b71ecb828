package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.io.FileFilter;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for ExoPlayer 2.7's SimpleCache: one file per key in the cache directory (named by a
 * hash of the key), whole resources only (see Cache).
 */
public final class SimpleCache implements Cache {

	private static final String PART_SUFFIX = ".part";

	private final File cacheDir;
	private final CacheEvictor evictor;
	private final Set<String> lockedKeys = new HashSet<>();

	public SimpleCache(File cacheDir, CacheEvictor evictor) {
		this.cacheDir = cacheDir;
		this.evictor = evictor;
		cacheDir.mkdirs();
	}

	@Override
	public synchronized File startReadWrite(String key) throws InterruptedException {
		while (lockedKeys.contains(key)) {
			wait();
		}
		File entry = getEntryFile(key);
		if (entry.exists()) {
			entry.setLastModified(System.currentTimeMillis());
			return entry;
		}
		cacheDir.mkdirs();
		lockedKeys.add(key);
		return null;
	}

	@Override
	public File getPartFile(String key) {
		return new File(cacheDir, getEntryFile(key).getName() + PART_SUFFIX);
	}

	@Override
	public synchronized void commit(String key) {
		// The evictor sees the directory only after a commit, whereas ExoPlayer's evictor is also
		// called as each span starts.
		getPartFile(key).renameTo(getEntryFile(key));
		release(key);
		File[] entries = cacheDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return !file.getName().endsWith(PART_SUFFIX);
			}
		});
		if (entries != null) {
			evictor.evict(entries);
		}
	}

	@Override
	public synchronized void release(String key) {
		lockedKeys.remove(key);
		notifyAll();
	}

	private File getEntryFile(String key) {
		return new File(cacheDir, UUID.nameUUIDFromBytes(key.getBytes(Charset.forName("UTF-8"))).toString());
	}
}
