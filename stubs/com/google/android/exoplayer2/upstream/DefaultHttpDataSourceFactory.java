package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.7's DefaultHttpDataSourceFactory: makes DefaultHttpDataSources with the
 * default timeouts.
 */
public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

	private final String userAgent;
	private final TransferListener<? super DataSource> listener;

	public DefaultHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener) {
		this.userAgent = userAgent;
		this.listener = listener;
	}

	/**
	 * Unlike ExoPlayer's, this stub passes no default request properties to sources.
	 */
	@Override
	public HttpDataSource createDataSource() {
		return new DefaultHttpDataSource(userAgent, listener,
				DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS);
	}
}
