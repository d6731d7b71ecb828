package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Stand-in for ExoPlayer 2.7's CacheDataSource. The key is the URI. A cached resource is read from
 * its file; otherwise it is read from upstream and written to the cache, which keeps it only if it
 * was read to the end. Reads that start past 0 and are not cached go upstream uncached. This
 * stand-in always waits for another reader that is filling the same key, i.e. it behaves as with
 * FLAG_BLOCK_ON_CACHE, the only flag the app passes.
 */
public final class CacheDataSource implements DataSource {

	public static final int FLAG_BLOCK_ON_CACHE = 1;

	private final Cache cache;
	private final DataSource upstream;

	private Uri uri;
	private RandomAccessFile cachedFile;
	private String writingKey;
	private OutputStream partOutput;
	private boolean readToEnd;
	private boolean upstreamOpened;

	public CacheDataSource(Cache cache, DataSource upstream, int flags) {
		this.cache = cache;
		this.upstream = upstream;
	}

	@Override
	public long open(DataSpec dataSpec) throws IOException {
		uri = dataSpec.uri;
		readToEnd = false;
		String key = dataSpec.uri.toString();
		File entry;
		try {
			entry = cache.startReadWrite(key);
		} catch (InterruptedException e) {
			throw new InterruptedIOException();
		}
		if (entry != null) {
			cachedFile = new RandomAccessFile(entry, "r");
			cachedFile.seek(dataSpec.position);
			long available = cachedFile.length() - dataSpec.position;
			return dataSpec.length == C.LENGTH_UNSET ? available : Math.min(available, dataSpec.length);
		}
		if (dataSpec.position != 0) {
			cache.release(key);
		} else {
			writingKey = key;
			partOutput = new FileOutputStream(cache.getPartFile(key));
		}
		upstreamOpened = true;
		return upstream.open(dataSpec);
	}

	@Override
	public int read(byte[] buffer, int offset, int readLength) throws IOException {
		if (cachedFile != null) {
			int read = cachedFile.read(buffer, offset, readLength);
			return read == -1 ? C.RESULT_END_OF_INPUT : read;
		}
		int read = upstream.read(buffer, offset, readLength);
		if (partOutput != null) {
			if (read == C.RESULT_END_OF_INPUT) {
				readToEnd = true;
			} else {
				partOutput.write(buffer, offset, read);
			}
		}
		return read;
	}

	@Override
	public Uri getUri() {
		return uri;
	}

	@Override
	public void close() throws IOException {
		try {
			if (cachedFile != null) {
				cachedFile.close();
			}
			if (upstreamOpened) {
				upstream.close();
			}
		} finally {
			cachedFile = null;
			upstreamOpened = false;
			if (writingKey != null) {
				boolean written = false;
				if (partOutput != null) {
					try {
						partOutput.close();
						written = readToEnd;
					} catch (IOException e) {
						written = false;
					}
				}
				if (written) {
					cache.commit(writingKey);
				} else {
					cache.getPartFile(writingKey).delete();
					cache.release(writingKey);
				}
				writingKey = null;
				partOutput = null;
			}
		}
	}
}
