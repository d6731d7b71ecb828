/*
 * Column list and matching cursor indexes for album queries; each index is its column's position
 * in PROJECTION, from 0 for "albums._id" to 10 for "albums_release_date".
 */
package ro.pelletix.music.io;

public interface QueryAlbums {

    int    _ID            = 0;
    int    ALBUM_ID       = 1;
    int    TITLE          = 2;
    int    COVER          = 3;
    int    ARTIST_TITLE   = 4;
    int    ARTIST_ID      = 5;
    int    FAVORITE       = 6;
    int    CONFIGURATION  = 7;
    int    UNAVAILABLE    = 8;
    int    COMPLETED      = 9;
    int    RELEASE_DATE   = 10;

    String PROJECTION[]   = { "albums._id", "id_album", "albums_title", "albums_cover_url", "artists_title", "albums.id_artist",
            "favorites_position", "albums_configuration", "albums_unavailable", "albums_completed",
            "albums_release_date" };
}
