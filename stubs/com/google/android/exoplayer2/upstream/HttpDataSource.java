package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ExoPlayer 2.7's HttpDataSource: a DataSource over HTTP, its factory and its errors.
 */
public interface HttpDataSource extends DataSource {

	/** Makes HTTP data sources. */
	interface Factory extends DataSource.Factory {
		@Override
		HttpDataSource createDataSource();
	}

	/** Sets a request header sent by the next open. */
	void setRequestProperty(String name, String value);

	/** An HTTP transfer failed (no connection, broken read). */
	class HttpDataSourceException extends IOException {

		public final DataSpec dataSpec;

		public HttpDataSourceException(String message, DataSpec dataSpec) {
			super(message);
			this.dataSpec = dataSpec;
		}

		public HttpDataSourceException(IOException cause, DataSpec dataSpec) {
			super(cause);
			this.dataSpec = dataSpec;
		}
	}

	/** The server answered with a status other than 2xx. */
	final class InvalidResponseCodeException extends HttpDataSourceException {

		public final int responseCode;
		/** The response headers; the null key holds the status line. */
		public final Map<String, List<String>> headerFields;

		public InvalidResponseCodeException(int responseCode, Map<String, List<String>> headerFields,
				DataSpec dataSpec) {
			super("Response code: " + responseCode, dataSpec);
			this.responseCode = responseCode;
			this.headerFields = headerFields;
		}
	}
}
