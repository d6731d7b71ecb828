/*
 * Column indexes paired with a projection for reading quicklist song rows from a cursor; each
 * constant is the position of its column in PROJECTION, whose index 0, songs._id, has no named
 * constant.
 */
package ro.pelletix.music.io;

public interface QueryQuicklist {

        int SONG_ID = 1;

        int SONG_TITLE = 2;

        int SONG_COVER = 3;

        int SONG_FAVORITE = 4;

        int SONG_DURATION = 5;

        int UNAVAILABLE = 6;

        int ENABLED = 7;

        int MEDIA_URL = 8;

        int ARTIST_ID = 9;

        int ARTIST_TITLE = 10;

        int ALBUM_ID = 11;

        String[] PROJECTION = {
            "songs._id",
            "id_song",
            "songs_title",
            "songs_cover_url",
            "favorites_position",
            "songs_duration",
            "songs_unavailable",
            "enabled",
            "songs_media_url",
            "id_artist",
            "artists_title",
            "albums.id_album"
        };
    }
