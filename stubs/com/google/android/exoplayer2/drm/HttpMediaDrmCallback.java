package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.HttpDataSource;

/**
 * Stand-in for ExoPlayer 2.7's HttpMediaDrmCallback: licence requests to defaultLicenseUrl through
 * the given factory. Kept, not used: the player stand-in plays clear streams only.
 */
public final class HttpMediaDrmCallback implements MediaDrmCallback {

	public final String defaultLicenseUrl;
	public final HttpDataSource.Factory dataSourceFactory;

	public HttpMediaDrmCallback(String defaultLicenseUrl, HttpDataSource.Factory dataSourceFactory) {
		this.defaultLicenseUrl = defaultLicenseUrl;
		this.dataSourceFactory = dataSourceFactory;
	}
}
