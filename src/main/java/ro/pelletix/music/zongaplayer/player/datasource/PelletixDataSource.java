/*
 * Chooses the backing source at each open from the URI scheme and keeps it until close; read and
 * close then act on whichever one was opened. An http or https URI gets a new
 * PelletixHttpDataSource on every open. Other URIs are opened as an InputStream, which is advanced
 * to the requested position by hand. close clears all state, so one instance can be reopened for
 * the next URI.
 */
package ro.pelletix.music.zongaplayer.player.datasource;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Source for DASH manifests and segments: http(s) URIs go through a PelletixHttpDataSource (which
 * reports to the listener), content URIs through the content resolver, anything else is a local
 * file, such as a manifest cached by ManifestCacheManager. Local reads are not reported to the
 * listener, as they say nothing about the network.
 */
public class PelletixDataSource implements DataSource {

    private final Context mContext;
    private final TransferListener<? super DataSource> mListener;
    private final String mUserAgent;
    private final int mConnectTimeoutMillis;
    private final int mReadTimeoutMillis;

    private PelletixHttpDataSource mHttpDataSource;
    private InputStream mLocalStream;
    private Uri mUri;

    public PelletixDataSource(Context context, TransferListener<? super DataSource> listener, String userAgent,
                              int connectTimeoutMillis, int readTimeoutMillis) {
        mContext = context;
        mListener = listener;
        mUserAgent = userAgent;
        mConnectTimeoutMillis = connectTimeoutMillis;
        mReadTimeoutMillis = readTimeoutMillis;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        mUri = dataSpec.uri;
        String scheme = dataSpec.uri.getScheme();
        // startsWith matches both http and https; a URI without a scheme falls through to the file
        // branch.
        if (scheme != null && scheme.startsWith("http")) {
            mHttpDataSource = new PelletixHttpDataSource(mUserAgent, mListener, mConnectTimeoutMillis, mReadTimeoutMillis);
            return mHttpDataSource.open(dataSpec);
        }
        if ("content".equals(scheme)) {
            mLocalStream = mContext.getContentResolver().openInputStream(dataSpec.uri);
            // The resolver can return null, which is reported here as a missing file instead of
            // failing later in read.
            if (mLocalStream == null) {
                throw new FileNotFoundException(dataSpec.uri.toString());
            }
        } else {
            mLocalStream = new FileInputStream(dataSpec.uri.getPath());
        }
        // skip may move less than asked, so it is repeated. A zero or negative result means the
        // stream ended before dataSpec.position (for example position 5000 in a 3000-byte file),
        // and that fails with EOFException.
        long toSkip = dataSpec.position;
        while (toSkip > 0) {
            long skipped = mLocalStream.skip(toSkip);
            if (skipped <= 0) {
                throw new EOFException();
            }
            toSkip -= skipped;
        }
        // The requested length is returned unchanged, so an unset length stays unset and the
        // caller reads until the end.
        return dataSpec.length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // A non-null HTTP source means the last open was http, since close resets this field.
        if (mHttpDataSource != null) {
            return mHttpDataSource.read(buffer, offset, readLength);
        }
        int read = mLocalStream.read(buffer, offset, readLength);
        // The InputStream end marker -1 is turned into ExoPlayer's end-of-input result.
        return read == -1 ? C.RESULT_END_OF_INPUT : read;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public void close() throws IOException {
        try {
            if (mHttpDataSource != null) {
                mHttpDataSource.close();
            }
            if (mLocalStream != null) {
                mLocalStream.close();
            }
        } finally {
            // Cleared in finally, so a close that throws still leaves the instance ready for a
            // fresh open.
            mHttpDataSource = null;
            mLocalStream = null;
            mUri = null;
        }
    }
}
