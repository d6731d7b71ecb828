/*
 * Column indexes and alternative projections for reading song rows from a cursor. The four song
 * projections share the same first sixteen columns in the same order, so indexes 0 to 15 work with
 * any of them. Later indexes are valid only for the projections that add those columns. A separate
 * offline projection has its own PPSO_ indexes, which must not be mixed with the others.
 */
package ro.pelletix.music.io;

public interface QuerySongs {

        /**
         * Position 0 is songs._id in every song projection; SONG_ID at 1 reads id_song, which is
         * unqualified in PROJECTION_SIMPLE and written as songs.id_song in the joined projections.
         */
        int _ID = 0;

        int SONG_ID = 1;

        int TITLE = 2;

        int COVER = 3;

        int DURATION = 4;

        int MEDIA_URL = 5;

        int KEY_URL = 6;

        int OFFLINE_PATH = 7;

        int OFFLINE_SIZE = 8;

        int OFFLINE_TYPE = 9;

        int OFFLINE_ENTITY = 10;

        int OFFLINE_ENTITY_ID = 11;

        int FAVORITE = 12;

        int KEY = 13;

        int UNAVAILABLE = 14;

        int ENABLED = 15;

        /**
         * Indexes 16 to 18 exist only in the three projections that join artists and albums;
         * PROJECTION_SIMPLE has sixteen columns, so these indexes are out of range there.
         */
        int ARTIST_TITLE = 16;

        int ARTIST_ID = 17;

        int ALBUM_ID = 18;

        /**
         * Indexes 19 to 22 match only PROJECTION_PLAYLIST_ARTIST_ALBUM; in
         * PROJECTION_ARTIST_ARTIST_ALBUM, position 19 holds artist_songs.artist_pos instead, and
         * positions 20 to 22 do not exist.
         */
        int PLAYLIST_SONGS_ID = 19;

        int PLAYLIST_SONGS_DELETED = 20;

        int PLAYLIST_SONGS_SYNCED = 21;

        int PLAYLIST_SONGS_POSITION = 22;

        /**
         * Songs columns only, with no artist or album join; its sixteen entries limit the usable
         * indexes to 0 to 15.
         */
        String[] PROJECTION_SIMPLE = {
            "songs._id",
            "id_song",
            "songs_title",
            "songs_cover_url",
            "songs_duration",
            "songs_media_url",
            "songs_key_url",
            "songs_offline_path",
            "songs_offline_size",
            "songs_offline_type",
            "songs_offline_ENTITY",
            "songs_offline_ENTITY_ID",
            "favorites_position",
            "songs_key",
            "songs_unavailable",
            "enabled"
        };

        /**
         * The shared sixteen columns plus artist title, artist id and album id at positions 16 to
         * 18.
         */
        String[] PROJECTION_ARTIST_ALBUM_FAVORITE = {
            "songs._id",
            "songs.id_song",
            "songs_title",
            "songs_cover_url",
            "songs_duration",
            "songs_media_url",
            "songs_key_url",
            "songs_offline_path",
            "songs_offline_size",
            "songs_offline_type",
            "songs_offline_ENTITY",
            "songs_offline_ENTITY_ID",
            "favorites_position",
            "songs_key",
            "songs_unavailable",
            "enabled",
            "artists_title",
            "artists.id_artist",
            "albums.id_album"
        };

        /**
         * Adds the playlist_songs fields at 19 to 22 after the artist and album columns; the
         * playlist row id is aliased plSongsId so that in the cursor it does not share the _id
         * name with songs._id.
         */
        String[] PROJECTION_PLAYLIST_ARTIST_ALBUM = {
            "songs._id",
            "songs.id_song",
            "songs_title",
            "songs_cover_url",
            "songs_duration",
            "songs_media_url",
            "songs_key_url",
            "songs_offline_path",
            "songs_offline_size",
            "songs_offline_type",
            "songs_offline_ENTITY",
            "songs_offline_ENTITY_ID",
            "favorites_position",
            "songs_key",
            "songs_unavailable",
            "enabled",
            "artists_title",
            "artists.id_artist",
            "albums.id_album",
            "playlist_songs._id AS plSongsId",
            "playlist_songs.playlist_songs_deleted",
            "playlist_songs.playlist_songs_synced",
            "playlist_songs.playlist_songs_position"
        };

        /**
         * Adds the artist_songs position at index 19 after the artist and album columns; no
         * constant in this interface names that index.
         */
        String[] PROJECTION_ARTIST_ARTIST_ALBUM = {
            "songs._id",
            "songs.id_song",
            "songs_title",
            "songs_cover_url",
            "songs_duration",
            "songs_media_url",
            "songs_key_url",
            "songs_offline_path",
            "songs_offline_size",
            "songs_offline_type",
            "songs_offline_ENTITY",
            "songs_offline_ENTITY_ID",
            "favorites_position",
            "songs_key",
            "songs_unavailable",
            "enabled",
            "artists_title",
            "artists.id_artist",
            "albums.id_album",
            "artist_songs.artist_pos"
        };

        /**
         * PPSO_ indexes belong only to PROJECTION_PLAYLIST_SONGS_OFFLINE, not to the larger song
         * projections.
         */
        int PPSO_ID = 0;

        int PPSO_SONG_ID = 1;

        int PPSO_OFFLINE_PATH = 2;

        int PPSO_OFFLINE_ENTITY = 3;

        int PPSO_OFFLINE_ENTITY_ID = 4;

        int PPSO_REL_ID = 5;

        /**
         * Reads the computed length of the offline path, which the cursor exposes under the
         * PPSO_OFFLINE_LENGTH alias.
         */
        int PPSO_OFFLINE_PATH_LENGTH = 6;

        /** Column alias for the length of {@link #PPSO_OFFLINE_PATH} */
        String PPSO_OFFLINE_LENGTH = "offlineLen";

        /**
         * Seven columns matching PPSO_ID through PPSO_OFFLINE_PATH_LENGTH; the last is an SQL
         * expression evaluated per row, and SQL length() of a NULL path is NULL.
         */
        String[] PROJECTION_PLAYLIST_SONGS_OFFLINE = {
            "songs._id",
            "songs.id_song",
            "songs_offline_path",
            "songs_offline_ENTITY",
            "songs_offline_ENTITY_ID",
            "playlist_songs._id AS plSongsId",
            "length(songs_offline_path) AS " + PPSO_OFFLINE_LENGTH
        };
    }
