package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ExoPlayer 2.7's DefaultHttpDataSource: a GET over HttpURLConnection with the user
 * agent and the request properties set on it. A Range header is sent only for a DataSpec that does
 * not start at 0 or has a length. A status outside 2xx is an InvalidResponseCodeException carrying
 * the response headers; other failures are HttpDataSourceExceptions.
 */
public class DefaultHttpDataSource implements HttpDataSource {

	public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8000;
	public static final int DEFAULT_READ_TIMEOUT_MILLIS = 8000;

	private final String userAgent;
	private final TransferListener<? super DataSource> listener;
	private final int connectTimeoutMillis;
	private final int readTimeoutMillis;
	private final Map<String, String> requestProperties = new HashMap<>();

	private DataSpec dataSpec;
	private HttpURLConnection connection;
	private InputStream inputStream;
	private boolean opened;
	private long bytesToRead;
	private long bytesRead;

	public DefaultHttpDataSource(String userAgent, TransferListener<? super DataSource> listener,
			int connectTimeoutMillis, int readTimeoutMillis) {
		this.userAgent = userAgent;
		this.listener = listener;
		this.connectTimeoutMillis = connectTimeoutMillis;
		this.readTimeoutMillis = readTimeoutMillis;
	}

	@Override
	public void setRequestProperty(String name, String value) {
		synchronized (requestProperties) {
			requestProperties.put(name, value);
		}
	}

	@Override
	public long open(DataSpec dataSpec) throws IOException {
		this.dataSpec = dataSpec;
		bytesRead = 0;
		int responseCode;
		try {
			connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
			connection.setConnectTimeout(connectTimeoutMillis);
			connection.setReadTimeout(readTimeoutMillis);
			synchronized (requestProperties) {
				for (Map.Entry<String, String> property : requestProperties.entrySet()) {
					connection.setRequestProperty(property.getKey(), property.getValue());
				}
			}
			connection.setRequestProperty("User-Agent", userAgent);
			if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
				String range = "bytes=" + dataSpec.position + "-";
				if (dataSpec.length != C.LENGTH_UNSET) {
					range += dataSpec.position + dataSpec.length - 1;
				}
				connection.setRequestProperty("Range", range);
			}
			connection.connect();
			responseCode = connection.getResponseCode();
		} catch (IOException e) {
			closeConnection();
			throw new HttpDataSourceException(e, dataSpec);
		}

		if (responseCode < 200 || responseCode > 299) {
			Map<String, List<String>> headers = connection.getHeaderFields();
			closeConnection();
			throw new InvalidResponseCodeException(responseCode, headers, dataSpec);
		}

		long contentLength = C.LENGTH_UNSET;
		String contentLengthHeader = connection.getHeaderField("Content-Length");
		if (contentLengthHeader != null) {
			try {
				contentLength = Long.parseLong(contentLengthHeader.trim());
			} catch (NumberFormatException e) {
				contentLength = C.LENGTH_UNSET;
			}
		}
		// A 200 answer to a ranged request is read from its first byte here, unlike ExoPlayer,
		// which skips dataSpec.position bytes. The length also comes only from Content-Length, not
		// from Content-Range.
		bytesToRead = dataSpec.length != C.LENGTH_UNSET ? dataSpec.length : contentLength;

		try {
			inputStream = connection.getInputStream();
		} catch (IOException e) {
			closeConnection();
			throw new HttpDataSourceException(e, dataSpec);
		}
		opened = true;
		if (listener != null) {
			listener.onTransferStart(this, dataSpec);
		}
		return bytesToRead;
	}

	@Override
	public int read(byte[] buffer, int offset, int readLength) throws IOException {
		if (bytesToRead != C.LENGTH_UNSET) {
			if (bytesRead == bytesToRead) {
				return C.RESULT_END_OF_INPUT;
			}
			readLength = (int) Math.min(readLength, bytesToRead - bytesRead);
		}
		int read;
		try {
			read = inputStream.read(buffer, offset, readLength);
		} catch (IOException e) {
			throw new HttpDataSourceException(e, dataSpec);
		}
		// When a stream of known length ends early, this returns end of input, whereas ExoPlayer
		// throws EOFException.
		if (read == -1) {
			return C.RESULT_END_OF_INPUT;
		}
		bytesRead += read;
		if (listener != null) {
			listener.onBytesTransferred(this, read);
		}
		return read;
	}

	@Override
	public Uri getUri() {
		return connection == null ? null : Uri.parse(connection.getURL().toString());
	}

	@Override
	public void close() throws IOException {
		try {
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (IOException e) {
			throw new HttpDataSourceException(e, dataSpec);
		} finally {
			inputStream = null;
			closeConnection();
			if (opened) {
				opened = false;
				if (listener != null) {
					listener.onTransferEnd(this);
				}
			}
		}
	}

	/** The connection of the current transfer, or null. */
	protected final HttpURLConnection getConnection() {
		return connection;
	}

	private void closeConnection() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
