/*
 * Column list and cursor indexes for artist queries; _ID to LAST_ALBUM_ON_PELLETIX follow
 * PROJECTION's nine columns in order.
 */
package ro.pelletix.music.io;

public interface QueryArtists {

    int    _ID                     = 0;
    int    ARTIST_ID               = 1;
    int    TITLE                   = 2;
    int    COVER                   = 3;
    int    COUNT_ALBUMS            = 4;
    int    FAVORITE                = 5;
    int    UNAVAILABLE             = 6;
    int    COMPLETED               = 7;
    int    LAST_ALBUM_ON_PELLETIX     = 8;
    /**
     * The DH_ indexes restart at 0, so they serve a cursor with a different column order, not
     * PROJECTION.
     */
    int    DH_ARTIST_ID            = 0;
    int    DH_ARTIST_TITLE         = 1;
    int    DH_ARTIST_COVER         = 2;

    String PROJECTION[]            = { "artists._id", "id_artist", "artists_title", "artists_cover_url",
            "artists_count_albums", "favorites_position", "artists_unavailable", "artists_completed",
            "last_album_on_pelletix" };

}
