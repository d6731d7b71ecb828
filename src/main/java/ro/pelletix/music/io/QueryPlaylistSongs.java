/*
 * Column lists for a playlist's songs. PROJECTION has indexes 0 to 5, PROJECTION_BLANK holds only
 * the row id, and PROJECTION_COUNT returns its count under the alias named by SongsCount.
 */
package ro.pelletix.music.io;

public interface QueryPlaylistSongs {

    int    _ID                        = 0;
    int    PLAYLIST_ID                = 1;
    int    SONG_ID                    = 2;
    int    SONG_SYNCED                = 3;
    int    SONG_DELETED               = 4;
    int    SONG_POSITION              = 5;
    String SongsCount                 = "songs_count";

    String PROJECTION_BLANK[]         = { "playlist_songs._id" };
    String PROJECTION[]               = { "playlist_songs._id", "id_playlist", "id_song", "playlist_songs_synced",
            "playlist_songs_deleted", "playlist_songs_position" };

    String PROJECTION_COUNT[]         = { "COUNT(_id) as songs_count" };
}
