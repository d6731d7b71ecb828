package com.google.android.exoplayer2.offline;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;

/**
 * Stand-in for ExoPlayer 2.7's DownloaderConstructorHelper: what a downloader needs to fill a
 * cache, i.e. the cache and where to fetch from.
 */
public final class DownloaderConstructorHelper {

	private final Cache cache;
	private final HttpDataSource.Factory upstreamDataSourceFactory;

	public DownloaderConstructorHelper(Cache cache, HttpDataSource.Factory upstreamDataSourceFactory) {
		this.cache = cache;
		this.upstreamDataSourceFactory = upstreamDataSourceFactory;
	}

	/** A data source that reads through the cache, filling it from upstream. */
	public CacheDataSource buildCacheDataSource() {
		return new CacheDataSource(cache, upstreamDataSourceFactory.createDataSource(),
				CacheDataSource.FLAG_BLOCK_ON_CACHE);
	}
}
