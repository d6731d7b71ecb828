/*
 * Column lists for artist song queries; _ID to ARTIST_POS index PROJECTION, and SongsCount names
 * the alias that PROJECTION_COUNT gives its count.
 */
package ro.pelletix.music.io;

public interface QueryArtistSongs {

    int    _ID            = 0;
    int    ARTIST_ID      = 1;
    int    SONG_ID        = 2;
    int    ARTIST_POS     = 3;
    String SongsCount     = "songs_count";

    String PROJECTION_BLANK[]   = { "playlist_songs._id" };
    String PROJECTION[]   = { "artist_songs._id", "id_artist", "id_song", "artist_pos" };
    String PROJECTION_COUNT[]   = { "COUNT(_id) as songs_count" };
}
