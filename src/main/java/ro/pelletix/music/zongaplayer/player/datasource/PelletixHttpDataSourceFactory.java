/*
 * Every createDataSource call returns a new PelletixHttpDataSource with this factory's user agent
 * and listener. The listener may be null, as in the manifest prefetch.
 */
package ro.pelletix.music.zongaplayer.player.datasource;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * Makes PelletixHttpDataSources with the default timeouts.
 */
public class PelletixHttpDataSourceFactory implements HttpDataSource.Factory {

    private final String mUserAgent;
    private final TransferListener<? super DataSource> mListener;

    public PelletixHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener) {
        mUserAgent = userAgent;
        mListener = listener;
    }

    @Override
    public PelletixHttpDataSource createDataSource() {
        // Each call makes a separate source that holds its own connection; the timeouts are the
        // library defaults.
        return new PelletixHttpDataSource(mUserAgent, mListener,
                DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS);
    }
}
