/*
 * Pairs a song with the ExoPlayer MediaSource built for it: the constructor copies all sixteen
 * values of the given SongMin into this subclass and stores the source beside them. getSong goes
 * the other way, making a plain SongMin from the same values without the source, which
 * PlayerCache.peekCurrentSong pairs with the whole window.
 */
package ro.pelletix.music.zongaplayer.player;

import com.google.android.exoplayer2.source.MediaSource;

import ro.pelletix.music.model.SongMin;

public class PlayerItem extends SongMin {

    private MediaSource mediaSource;

    public PlayerItem (MediaSource mediaSource, SongMin songMin) {
        super(songMin.getId(), songMin.getTitle(), songMin.getCoverUrl(), songMin.getArtistId(), songMin.getArtistTitle(),
                songMin.getAlbumId(), songMin.getPageId(), songMin.getDuration(), songMin.getOfflinePath(), songMin.getMediaUrl(),
                songMin.getKey(), songMin.getNewStreamingUrl(), songMin.isFavorite(), songMin.isPublicStream(), songMin.isUnavailable(),
                songMin.isEnabled());
        this.mediaSource = mediaSource;
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public SongMin getSong() {
        return new SongMin(getId(), getTitle(), getCoverUrl(), getArtistId(), getArtistTitle(), getAlbumId(),
                getPageId(), getDuration(), getOfflinePath(), getMediaUrl(), getKey(), getNewStreamingUrl(), isFavorite(),
                isPublicStream(), isUnavailable(), isEnabled());
    }
}
