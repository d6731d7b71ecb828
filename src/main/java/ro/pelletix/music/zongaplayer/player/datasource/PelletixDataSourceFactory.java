/*
 * Creates uncached PelletixDataSource instances and DASH media sources for http streaming URIs.
 * The constructors chain together: a user agent and an optional transfer listener become a
 * PelletixHttpDataSourceFactory, stored as baseDataSourceFactory. The application context is kept
 * instead of the one passed in. createDataSource builds each source from that context and
 * listener, with a user agent derived from the application context. getMediaSource hands this
 * factory to DashMediaSource for both manifests and chunks.
 */
package ro.pelletix.music.zongaplayer.player.datasource;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

import ro.pelletix.music.zongaplayer.player.MediaSourceEventLogger;

/**
 * Builds uncached PelletixDataSource instances for DASH streams served over http.
 */
public class PelletixDataSourceFactory implements DataSource.Factory, DataFactory {

    private final Context context;
    /**
     * Null when the factory is built through the two-argument constructor.
     */
    private final TransferListener<? super DataSource> listener;
    private final DataSource.Factory baseDataSourceFactory;

    public PelletixDataSourceFactory(Context context, String userAgent) {
        this(context, userAgent, null);
    }

    public PelletixDataSourceFactory(Context context, String userAgent, TransferListener<? super DataSource> listener) {
        this(context, listener, new PelletixHttpDataSourceFactory(userAgent, listener));
    }

    public PelletixDataSourceFactory(Context context, TransferListener<? super DataSource> listener,
                                  DataSource.Factory baseDataSourceFactory) {
        // Keeping only the application context means a shorter-lived context passed by the caller
        // is not retained by the factory.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public PelletixDataSource createDataSource() {
        return new PelletixDataSource(context, listener,
                Util.getUserAgent(context, "PelletixPlayer"),
                4000,
                4000);
    }

    @Override
    public boolean accept(Uri uri) {
        return uri != null && uri.getScheme() != null && uri.getScheme().contains("http") && uri.getEncodedPath().contains("streaming");
    }

    @Override
    public MediaSource getMediaSource(Uri uri) {
        // Retries up to 10 times and takes the live delay from the manifest (-1). Events go to
        // MediaSourceEventLogger on a Handler tied to the calling thread's Looper, so the caller
        // needs one.
        return new DashMediaSource(uri, this,
                new DefaultDashChunkSource.Factory(this), 10, -1,
                new Handler(), new MediaSourceEventLogger());
    }
}
