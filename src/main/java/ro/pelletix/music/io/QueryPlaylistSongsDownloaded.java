/*
 * Column lists for the download state of playlist songs; indexes 0 to 3 follow PROJECTION, and
 * SongsCount names PROJECTION_COUNT's alias.
 */
package ro.pelletix.music.io;

public interface QueryPlaylistSongsDownloaded {

    int    _ID            = 0;
    int    PLAYLIST_ID    = 1;
    int    SONG_ID        = 2;
    int    DOWNLOADED     = 3;
    String SongsCount     = "songs_count";

    String PROJECTION[]   = { "playlist_songs_downloaded._id", "id_playlist", "id_song",
            "playlist_songs_downloaded" };

    String PROJECTION_COUNT[]   = { "COUNT(_id) as songs_count" };
}
