/*
 * Two column lists for featured items; the complex list repeats the simple one and appends four
 * titles.
 */
package ro.pelletix.music.io;

public interface QueryFeatured {

    int    _ID                = 0;
    int    COVER_URL          = 1;
    int    DESCRIPTION        = 2;
    int    ARTIST_ID          = 3;
    int    ALBUM_ID           = 4;
    int    SONG_ID            = 5;
    int    PLAYLIST_ID        = 6;
    int    RADIO_ID           = 7;
    /**
     * Indexes 8 to 11 exist only in PROJECTION_COMPLEX. PROJECTION_SIMPLE has eight columns, so on
     * its cursor these indexes go past the end.
     */
    int    ARTIST_TITLE       = 8;
    int    ALBUM_TITLE        = 9;
    int    SONG_TITLE         = 10;
    int    PLAYLIST_TITLE     = 11;

    String PROJECTION_SIMPLE[] = { "featured._id", "featured_cover_url", "featured_description", "id_artist", "id_album",
            "id_song", "id_playlist", "radios_identifier" };

    String PROJECTION_COMPLEX[] = { "featured._id", "featured_cover_url", "featured_description", "id_artist", "id_album",
            "id_song", "id_playlist", "radios_identifier", "artists_title", "albums_title", "songs_title",
            "playlists_title" };
}
