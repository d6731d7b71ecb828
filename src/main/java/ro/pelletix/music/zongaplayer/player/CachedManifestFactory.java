/*
 * A DataFactory that accepts no URI and returns null for any media source request; its constructor
 * keeps nothing from the given context.
 */
package ro.pelletix.music.zongaplayer.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;

import ro.pelletix.music.zongaplayer.player.datasource.DataFactory;

class CachedManifestFactory implements DataFactory {

    public CachedManifestFactory(Context mContext ){

    }
    @Override
    public boolean accept(Uri uri) {
        return false;
    }

    @Override
    public MediaSource getMediaSource(Uri uri) {
        return null;
    }
}
