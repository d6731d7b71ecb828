package ro.pelletix.music.zongaplayer.player.datasource;

import android.support.v4.media.session.MediaSessionCompat;

/**
 * Posted once the player service has its media session, with the session's token.
 */
public class MediaSessionEvent {

    private final MediaSessionCompat.Token mToken;

    public MediaSessionEvent(MediaSessionCompat.Token token) {
        mToken = token;
    }

    public MediaSessionCompat.Token getToken() {
        return mToken;
    }
}
