package ro.pelletix.music.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;

import ro.pelletix.music.zongaplayer.player.PelletixPlayer;
import ro.pelletix.music.zongaplayer.player.datasource.PelletixHttpDataSource;

/**
 * Source for progressive media: http(s) URIs (MediaNet and radio streams) go through a
 * PelletixHttpDataSource that reports to the listener; anything else is an offline copy, read
 * through a LocalFileDataSource.
 */
public class DefaultUriDataSource implements DataSource {

    private final String mUserAgent;
    private final TransferListener<? super DataSource> mListener;
    private DataSource mDataSource;

    public DefaultUriDataSource(Context context, TransferListener<? super DataSource> listener) {
        mUserAgent = Util.getUserAgent(context, PelletixPlayer.PLAYER_USER_AGENT_NAME);
        mListener = listener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String scheme = dataSpec.uri.getScheme();
        if (scheme != null && scheme.startsWith("http")) {
            mDataSource = new PelletixHttpDataSource(mUserAgent, mListener,
                    DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS);
        } else {
            // Local reads say nothing about the network, so the listener is not told.
            mDataSource = new LocalFileDataSource(null);
        }
        return mDataSource.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return mDataSource.read(buffer, offset, readLength);
    }

    @Override
    public Uri getUri() {
        return mDataSource == null ? null : mDataSource.getUri();
    }

    @Override
    public void close() throws IOException {
        if (mDataSource != null) {
            try {
                mDataSource.close();
            } finally {
                mDataSource = null;
            }
        }
    }
}
