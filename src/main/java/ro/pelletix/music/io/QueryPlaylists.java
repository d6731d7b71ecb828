/*
 * Column lists and indexes for playlist queries; indexes 0 to 16 follow PROJECTION, and
 * PROJECTION_FOLLOWED reads rows of the followed table.
 */
package ro.pelletix.music.io;

public interface QueryPlaylists {

    /**
     * Indexes "entity_identifier" in PROJECTION_FOLLOWED, not in PROJECTION.
     */
    int    PLAYLIST_FOLLOWED_IDENTIFIER = 1;
    int    _ID                 = 0;
    int    PLAYLIST_ID         = 1;
    int    TITLE               = 2;
    int    COVER               = 3;
    int    COUNT_SONGS         = 4;
    int    OFFLINE             = 5;
    int    UPDATED             = 6;
    int    USER_ID             = 7;
    int    EDITABLE            = 8;
    int    UNAVAILABLE         = 9;
    int    PROVIDER            = 10;
    int    SIZE_MB             = 11;
    int    CLONED_TO           = 12;
    int    FULL_NAME           = 13;
    /**
     * Column 14 of PROJECTION is "entity_identifier".
     */
    int    FOLLOWING           = 14;
    int    COUNT_FOLLOWERS     = 15;
    int    LAST_UPDATE         = 16;

    /**
     * These song indexes reuse small numbers and do not line up with PROJECTION; for instance, 8
     * there is "playlists_editable". They index a cursor with its own column order.
     */
    int    SONG_ID             = 1;
    int    SONG_TITLE          = 2;
    int    SONG_SYNCED         = 8;
    int    SONG_DELETED        = 7;
    int    ARTIST_TITLE        = 4;
    int    ARTIST_ID           = 3;
    int    ALBUM_ID            = 5;
    int    ALBUM_TITLE         = 6;

    String PROJECTION[]        = { "playlists._id", "id_playlist", "playlists_title", "playlists_cover_url", "playlists_count_songs", "playlists_offline",
            "playlists_updated", "playlists_user_id", "playlists_editable", "unavailable",
            "playlists_provider", "size_mb", "cloned_to", "full_name", "entity_identifier", "count_followers",
            "last_update" };

    String[]      PROJECTION_FOLLOWED = { "followed._id", "entity_identifier" };
}
