/*
 * Turns URIs that are neither DASH manifests nor http-scheme locations into extractor-based media
 * sources. Each media source reads through a DefaultUriDataSource, created per request with the
 * application context and the player's shared bandwidth meter. Separately, createDataSource hands
 * out LocalFileDataSource instances that report to a fresh MediaTransferListener.
 */
package ro.pelletix.music.zongaplayer.player.datasource;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import ro.pelletix.music.player.DefaultUriDataSource;
import ro.pelletix.music.player.LocalFileDataSource;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.player.MediaTransferListener;
import ro.pelletix.music.zongaplayer.player.PelletixPlayer;

public class Mp3DataFactory implements DataSource.Factory, DataFactory {
    public static String TAG = "Factory";
    private Context mContext;


    public Mp3DataFactory(Context context) {
        this.mContext = context;
    }

    public boolean accept(Uri uri) {
        return (uri == null || uri.toString() == null || !uri.toString().endsWith("mpd"))
                && (uri == null || uri.getScheme() == null || !uri.getScheme().contains("http"));
    }

    private MediaSource getMp3MediaSource(Uri uri) {
        DataSource.Factory dataSourceFactory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                // A new DefaultUriDataSource is built each time ExoPlayer asks for one, so
                // concurrent loads never share a source.
                return new DefaultUriDataSource(Utils.getContext(), PelletixPlayer.BANDWIDTH_METER);
            }
        };

        return new ExtractorMediaSource(uri, dataSourceFactory,
                new DefaultExtractorsFactory(), null, null);
    }

    public MediaSource getMediaSource(Uri uri) {
        return getMp3MediaSource(uri);
    }

    @Override
    public DataSource createDataSource() {
        return new LocalFileDataSource(new MediaTransferListener());
    }
}
