package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Stand-in for ExoPlayer 2.7's DefaultDashChunkSource: only its Factory, which reads segments
 * through the given DataSource factory.
 */
public final class DefaultDashChunkSource {

	private DefaultDashChunkSource() {
	}

	public static final class Factory implements DashChunkSource.Factory {

		private final DataSource.Factory dataSourceFactory;

		public Factory(DataSource.Factory dataSourceFactory) {
			this.dataSourceFactory = dataSourceFactory;
		}

		@Override
		public DataSource createDataSource() {
			return dataSourceFactory.createDataSource();
		}
	}
}
