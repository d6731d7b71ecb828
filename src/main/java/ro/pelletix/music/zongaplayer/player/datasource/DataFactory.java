package ro.pelletix.music.zongaplayer.player.datasource;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;

/**
 * Each implementation decides from the URI alone whether it can build the MediaSource for it.
 */
public interface DataFactory {
    /**
     * Method to check if this DataFactory can handle the given URI.
     */
    boolean accept(Uri uri);

    /**
     * Method to create a MediaSource based on the URI.
     */
    MediaSource getMediaSource(Uri uri);
}
