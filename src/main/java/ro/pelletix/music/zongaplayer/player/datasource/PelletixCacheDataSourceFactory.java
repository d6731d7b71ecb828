/*
 * Plays DASH streams through a read-through cache. The DashMediaSource from getMediaSource uses
 * this factory for both the manifest and, through DefaultDashChunkSource, the chunks, so every
 * read goes through a CacheDataSource over PelletixPlayer.CACHE. Cache misses fall through to a
 * PelletixDataSource whose transfers feed the shared bandwidth meter.
 */
package ro.pelletix.music.zongaplayer.player.datasource;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.util.Util;

import ro.pelletix.music.zongaplayer.player.MediaSourceEventLogger;
import ro.pelletix.music.zongaplayer.player.PelletixPlayer;

public class PelletixCacheDataSourceFactory implements DataSource.Factory, DataFactory {
    private Context mContext;
    private String mUserAgent;

    public PelletixCacheDataSourceFactory(Context context) {
        this.mContext = context;
        mUserAgent = Util.getUserAgent(mContext, "PelletixPlayer");
    }

    @Override
    public CacheDataSource createDataSource() {
        // Data missing from the cache comes from a PelletixDataSource that reports transfers to the
        // shared bandwidth meter.
        DataSource upstream = new PelletixDataSourceFactory(mContext,
                mUserAgent, PelletixPlayer.BANDWIDTH_METER).createDataSource();

        // FLAG_BLOCK_ON_CACHE makes a read wait while another reader holds the same cache span,
        // instead of bypassing the cache.
        return new CacheDataSource(PelletixPlayer.CACHE, upstream, CacheDataSource.FLAG_BLOCK_ON_CACHE);
    }

    @Override
    public boolean accept(Uri uri) {
        return (uri != null && uri.toString() != null && uri.toString().contains("cache")) ?
                uri.toString().endsWith("mpd") :
                (uri != null && uri.getScheme() != null && uri.getScheme().contains("http") && uri.getEncodedPath().contains("streaming"));
    }

    @Override
    public MediaSource getMediaSource(Uri uri) {
        // 10 is the minimum loadable retry count, and -1 lets the manifest choose the live
        // presentation delay. new Handler() binds to the calling thread's Looper, so this must run
        // on a thread that has one.
        return new DashMediaSource(uri, this,
                new DefaultDashChunkSource.Factory(this), 10, -1,
                new Handler(), new MediaSourceEventLogger());
    }
}
