/*
 * Builds an ExoPlayer MediaSource for a URI by handing it to the first registered DataFactory
 * whose accept returns true. Factories are asked in list order, and the MP3 factory at index 0 is
 * used when none accepts.
 */
package ro.pelletix.music.zongaplayer.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

import ro.pelletix.music.zongaplayer.player.datasource.DataFactory;
import ro.pelletix.music.zongaplayer.player.datasource.Mp3DataFactory;
import ro.pelletix.music.zongaplayer.player.datasource.PelletixCacheDataSourceFactory;

public class MediaSourceFactoryVisitor {

    private Context mContext;
    private List<DataFactory> mDataSourcesAvailable;

    public MediaSourceFactoryVisitor(Context mContext) {
        this.mContext = mContext;

        // Built once per visitor; PlayerCache makes a new visitor for each song, so these
        // factories are created again each time.
        mDataSourcesAvailable = new ArrayList<DataFactory>() {{
            add(new Mp3DataFactory(mContext));
            add(new PelletixCacheDataSourceFactory(mContext));
        }};
    }

    public MediaSource getMediaSource(Uri uri) {
        DataFactory specificFactory = getDataFactory(uri);
        // The list is never empty, so a factory is always found and its result is returned as is.
        return specificFactory.getMediaSource(uri);
    }

    private DataFactory getDataFactory(Uri uri) {
        for (DataFactory factory : mDataSourcesAvailable) {
            if (factory.accept(uri)) {
                return factory;
            }
        }

        // fall back to the mp3 factory
        return mDataSourcesAvailable.get(0);
    }
}
