/*
 * Column list and indexes for the friends feed, whose columns are qualified with the friends,
 * songs, artists and album_songs tables. The nineteen indexes, 0 to 18, follow PROJECTION in
 * order; for example, SONG_FAVORITE (11) reads "favorites_position".
 */
package ro.pelletix.music.io;

public interface QueryFeed {

    int    _ID            = 0;
    int    USERNAME       = 1;
    int    FULL_NAME      = 2;
    int    USER_COVER     = 3;
    int    SONG_ID        = 4;
    int    SONG_TITLE     = 5;
    int    SONG_COVER     = 6;
    int    MEDIA_URL      = 7;
    int    KEY_URL        = 8;
    int    OFFLINE_PATH   = 9;
    int    KEY            = 10;
    int    SONG_FAVORITE  = 11;
    int    ARTIST_TITLE   = 12;
    int    ARTIST_ID      = 13;
    int    ALBUM_ID       = 14;
    int    SONG_DURATION  = 15;
    int    PAGE_ID        = 16;
    int    UNAVAILABLE    = 17;
    int    ENABLED        = 18;

    String PROJECTION[]   = { "friends_feed._id", "friends.username", "user_full_name", "friends.user_cover", "songs.id_song", "songs_title", "songs_cover_url", "songs_media_url", "songs_key_url", "songs_offline_path", "songs_key", "favorites_position", "artists_title", "artists.id_artist", "album_songs.id_album", "songs_duration", "page_id", "songs_unavailable", "enabled" };

}
