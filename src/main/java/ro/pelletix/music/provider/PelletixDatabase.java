/*
 * Defines and maintains the local SQLite schema for the music catalog: artists, albums, songs,
 * playlists, radios, genres, friends, favorites, history and the link tables between them.
 * SQLiteOpenHelper drives it. When the file does not exist, it calls onCreate, which builds the
 * full current schema in one pass. When the stored version is older, it calls onUpgrade, which
 * walks single-version steps from the stored version up to DATABASE_VERSION. Tables supplies both
 * plain table names and join expressions that fit where a query takes its FROM part, and
 * References supplies the foreign-key clauses used in column definitions. deleteDatabase removes
 * the file, so the next open rebuilds it through onCreate.
 */
package ro.pelletix.music.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import ro.pelletix.music.util.LogUtils;

/**
 * Keeps no state of its own beyond what SQLiteOpenHelper holds. The helper opens the file lazily,
 * so constructing this class touches no disk. All schema work happens inside the first
 * getReadableDatabase or getWritableDatabase call, on the calling thread.
 */
public class PelletixDatabase extends SQLiteOpenHelper {

    /**
     * Log tag built by LogUtils from this class; only the two upgrade log calls below use it.
     */
    private static final String TAG = LogUtils.makeLogTag(PelletixDatabase.class);
    /**
     * File name in the app's database directory. deleteDatabase passes the same constant, so the
     * create, upgrade and delete paths all act on one file.
     */
    private static final String DATABASE_NAME = "pelletix.db";
    /**
     * SQLiteOpenHelper stores this version in the file. A file written at a lower number goes
     * through iterateThroughDatabaseUpdates. A file at a higher number reaches the helper's
     * default onDowngrade, which throws. A schema change needs three things: this number raised, a
     * case for the old number in the switch, and the same change in onCreate. Fresh installs run
     * only onCreate and never the steps.
     */
    private static final int DATABASE_VERSION = 24;

    /**
     * Names usable as the table argument of a query. Short entries name one table, and longer
     * entries are FROM-clause join expressions. In the joins, several tables share column names
     * such as id_artist, id_album, id_genre and last_modified. Selections, WHERE clauses and sort
     * orders over a join must therefore prefix those columns with the table name, or SQLite
     * reports an ambiguous column.
     */
    public interface Tables {
        String ARTISTS = "artists";
        String ALBUMS = "albums";
        String ALBUM_SONGS = "album_songs";
        String PLAYLISTS = "playlists";
        /**
         * Separate copy of the playlist columns plus keyword. Its unique key is the pair
         * (id_playlist, keyword), so one playlist can be stored once for each keyword it appears
         * under.
         */
        String PLAYLISTS_BY_KEYWORDS = "playlists_by_keywords";
        String SONGS = "songs";
        String FEATURED = "featured";
        String SIMILAR_ALBUMS = "similar_albums";
        String SIMILAR_ARTISTS = "similar_artists";
        String PLAYLIST_SONGS = "playlist_songs";
        String PLAYLIST_SONGS_DOWNLOADED = "playlist_songs_downloaded";
        /**
         * Holds one last_update timestamp per (method, identifier) pair; the table's conflict rule
         * is described where it is created.
         */
        String SYNC_CALLS = "sync_calls";
        String FAVORITES = "favorites";
        String FOLLOWED = "followed";
        String ARTIST_SONGS = "artist_songs";
        String ARTIST_ALBUMS = "artist_albums";
        String GENRES = "genres";
        /**
         * Each album row with its artist's columns and, if present, its favorites row. The
         * favorited_type test sits in the ON clause rather than a WHERE, so albums that are not
         * favorited still appear, with NULL favorites columns; a WHERE test would drop them.
         * Favorites holds at most one row per entity_identifier, and artists is unique on
         * id_artist, so neither join multiplies album rows.
         */
        String ALBUMS_WITH_ARTIST_AND_FAVORITE = "albums LEFT OUTER JOIN artists ON albums.id_artist=artists.id_artist LEFT JOIN favorites ON albums.id_album = favorites.entity_identifier AND favorites.favorited_type = \"album\"";
        /**
         * Album rows with only their optional favorites row and no artist columns. The same
         * ON-clause filter keeps non-favorited albums in the result.
         */
        String ALBUM_WITH_FAVORITE = "albums "
                + "LEFT OUTER JOIN "
                + "favorites ON albums.id_album = favorites.entity_identifier AND favorites.favorited_type = \"album\"";
        /**
         * Artist counterpart of ALBUM_WITH_FAVORITE: it matches favorites rows whose type is
         * artist and keeps artists that have none.
         */
        String ARTIST_WITH_FAVORITE = "artists "
                + "LEFT OUTER JOIN "
                + "favorites ON artists.id_artist = favorites.entity_identifier AND favorites.favorited_type = \"artist\"";
        /**
         * Song counterpart: it matches favorites rows whose type is song and keeps songs that have
         * none.
         */
        String SONG_WITH_FAVORITE = "songs " + "LEFT OUTER JOIN "
                + "favorites ON songs.id_song = favorites.entity_identifier AND favorites.favorited_type = \"song\"";
        /**
         * Plain table of calls keyed by hash; its replace-on-conflict rule is set where it is
         * created.
         */
        String CALLS = "calls";
        /**
         * Starts from similar_albums and joins albums on id_album_similar. Each result row
         * therefore carries the columns of the similar album, its artist and its favorite state,
         * not those of the album it is similar to. To list one album's similar albums, filter on
         * similar_albums.id_album. A link whose similar album is not stored still yields a row,
         * with NULL album columns.
         */
        String ALBUM_WITH_SIMILAR = "similar_albums LEFT OUTER JOIN albums ON albums.id_album=similar_albums.id_album_similar LEFT OUTER JOIN artists ON artists.id_artist=albums.id_artist LEFT JOIN favorites ON albums.id_album = favorites.entity_identifier AND favorites.favorited_type = \"album\"";

        /**
         * Same shape for artists. Rows describe the artist named in id_artist_similar, so
         * filtering on similar_artists.id_artist gives one artist's similar list, each with its
         * own artist favorite state.
         */
        String ARTIST_WITH_SIMILARS = "similar_artists LEFT OUTER JOIN artists ON artists.id_artist=similar_artists.id_artist_similar LEFT OUTER JOIN favorites ON artists.id_artist = favorites.entity_identifier AND favorites.favorited_type = \"artist\"";
        /**
         * Album track list. It starts from album_songs and adds each song, the song's artist, the
         * album named by the link row and the song's favorite state. The album comes from
         * album_songs.id_album, not songs.id_album, so a song linked to several albums shows the
         * right album in each row. album_songs_track and album_songs_main come from the link row.
         */
        String ALBUM_WITH_SONGS = "album_songs LEFT OUTER JOIN songs ON songs.id_song=album_songs.id_song LEFT OUTER JOIN artists ON songs.id_artist=artists.id_artist LEFT OUTER JOIN albums ON albums.id_album=album_songs.id_album LEFT JOIN favorites ON songs.id_song = favorites.entity_identifier AND favorites.favorited_type = \"song\"";
        /**
         * Playlist contents from playlist_songs, with song, artist, album and song favorite state.
         * Unlike ALBUM_WITH_SONGS, the album is reached through songs.id_album. playlist_songs has
         * no unique index, so a song stored twice for one playlist yields two rows.
         */
        String PLAYLIST_WITH_SONGS = "playlist_songs LEFT OUTER JOIN songs ON songs.id_song=playlist_songs.id_song LEFT OUTER JOIN artists ON songs.id_artist=artists.id_artist LEFT OUTER JOIN albums ON songs.id_album=albums.id_album LEFT JOIN favorites ON songs.id_song = favorites.entity_identifier AND favorites.favorited_type = \"song\"";
        String GENRE_ARTISTS = "genre_artists";
        String GENRE_SONGS= "genre_songs";
        String GENRE_ALBUMS = "genre_albums";
        /**
         * Artists linked to a genre through genre_artists, with each artist's favorite state.
         * genre_artists.rank comes along for ordering within the genre.
         */
        String GENRE_WITH_ARTISTS = "genre_artists LEFT OUTER JOIN artists ON artists.id_artist = genre_artists.id_artist LEFT JOIN favorites ON artists.id_artist = favorites.entity_identifier AND favorites.favorited_type = \"artist\"";
        /**
         * Albums linked to a genre through genre_albums, with each album's artist and the album's
         * favorite state.
         */
        String GENRE_WITH_ALBUMS = "genre_albums LEFT OUTER JOIN albums ON albums.id_album = genre_albums.id_album LEFT OUTER JOIN artists ON albums.id_artist=artists.id_artist LEFT JOIN favorites ON albums.id_album = favorites.entity_identifier AND favorites.favorited_type = \"album\"";
        /**
         * Songs linked to a genre through genre_songs, with the song's artist, its album through
         * songs.id_album, and its favorite state.
         */
        String GENRE_WTH_SONGS = "genre_songs LEFT OUTER JOIN songs ON songs.id_song=genre_songs.id_song LEFT OUTER JOIN artists ON songs.id_artist=artists.id_artist LEFT OUTER JOIN albums ON songs.id_album=albums.id_album LEFT JOIN favorites ON songs.id_song = favorites.entity_identifier AND favorites.favorited_type = \"song\"";
        /**
         * Each featured row joins whichever artist, album, playlist, song or radio its id columns
         * name. Columns left NULL produce NULL columns from that table rather than dropping the
         * row. This expression has no favorites join.
         */
        String FEATURED_WITH_ALL ="featured" +
                                   " LEFT OUTER JOIN artists ON artists.id_artist=featured.id_artist" +
                                   " LEFT OUTER JOIN albums ON albums.id_album=featured.id_album" +
                                   " LEFT OUTER JOIN playlists ON playlists.id_playlist=featured.id_playlist" +
                                   " LEFT OUTER JOIN songs ON songs.id_song=featured.id_song" +
                                   " LEFT OUTER JOIN radios ON radios.radios_identifier=featured.radios_identifier";
        String FRIENDS_FEED = "friends_feed";
        String FRIENDS = "friends";
        /**
         * Friend feed entries. The INNER JOIN keeps only entries whose username has a friends row.
         * The song, artist, album and favorite joins stay optional, so an entry whose song is
         * missing still appears.
         */
        String FRIENDS_WITH_SONGS = "friends_feed INNER JOIN friends ON friends_feed.username = friends.username LEFT OUTER JOIN songs ON songs.id_song = friends_feed.id_song LEFT OUTER JOIN artists ON songs.id_artist=artists.id_artist LEFT OUTER JOIN albums ON songs.id_album=albums.id_album LEFT JOIN favorites ON songs.id_song = favorites.entity_identifier AND favorites.favorited_type = \"song\"";
        String RADIOS = "radios";
        /**
         * Playlists with an optional followed row. As with favorites, the followed_type test is in
         * the ON clause, so unfollowed playlists remain. followed is unique on entity_identifier,
         * so no playlist is repeated.
         */
        String PLAYLIST_WITH_FOLLOWED = "playlists LEFT OUTER JOIN followed ON playlists.id_playlist=followed.entity_identifier AND followed.followed_type = \"playlist\"";
        /**
         * Same follow lookup over the keyword playlists. A playlist stored under several keywords
         * yields one row per keyword, each with the same follow state.
         */
        String PLAYLIST_BY_KEYWORD_WITH_FOLLOWED = "playlists_by_keywords LEFT OUTER JOIN followed ON playlists_by_keywords.id_playlist=followed.entity_identifier AND followed.followed_type = \"playlist\"";
        String OFFLINE_MARKS = "offline_marks";
        String RADIOS_RECOMMENDED = "radios_recommended";
        String KEYWORDS = "keywords";
        String HISTORY = "history";
        String MOODS = "moods";
        String RADIOS_MOOD = "radios_mood";
        String RADIOS_RECENT = "radio_recent";
        /**
         * Songs with artist and favorite state, without album columns.
         */
        String SONGS_WITH_ARTIST = "songs LEFT OUTER JOIN artists ON songs.id_artist=artists.id_artist LEFT JOIN favorites ON songs.id_song = favorites.entity_identifier AND favorites.favorited_type = \"song\"";
        String SONGS_WITH_ARTIST_AND_ALBUM = "songs LEFT OUTER JOIN artists ON songs.id_artist=artists.id_artist LEFT JOIN albums ON songs.id_album=albums.id_album LEFT JOIN favorites ON songs.id_song = favorites.entity_identifier AND favorites.favorited_type = \"song\"";
        /**
         * Same join text as SONGS_WITH_ARTIST_AND_ALBUM above.
         */
        String SONGS_WITH_ARTIST_AND_ALBUM_AND_FAVORITE = "songs LEFT OUTER JOIN artists ON songs.id_artist=artists.id_artist LEFT JOIN albums ON songs.id_album=albums.id_album LEFT JOIN favorites ON songs.id_song = favorites.entity_identifier AND favorites.favorited_type = \"song\"";
        /**
         * Also adds the song's history rows. history is unique on (username, id_song), not on
         * id_song, so a song with history for two usernames yields two result rows unless the
         * query filters on history.username.
         */
        String SONGS_WITH_ARTIST_AND_ALBUM_AND_FAVORITE_AND_HISTORY = "songs LEFT OUTER JOIN artists ON songs.id_artist=artists.id_artist LEFT JOIN albums ON songs.id_album=albums.id_album LEFT JOIN favorites ON songs.id_song = favorites.entity_identifier AND favorites.favorited_type = \"song\" LEFT JOIN history ON songs.id_song=history.id_song";
        /**
         * Albums linked to an artist through artist_albums. artists is reached through
         * albums.id_artist, not artist_albums.id_artist, and the favorites join tests
         * artists.id_artist. The artist and favorite columns therefore reflect each album's own
         * artist, which can differ from the linked artist.
         */
        String ARTIST_WITH_ALBUMS = "artist_albums LEFT OUTER JOIN albums ON albums.id_album=artist_albums.id_album LEFT OUTER JOIN artists ON albums.id_artist=artists.id_artist LEFT JOIN favorites ON artists.id_artist = favorites.entity_identifier AND favorites.favorited_type = \"artist\"";
        /**
         * Songs linked to an artist through artist_songs. The artist columns come from
         * songs.id_artist, while artist_pos comes from the link row.
         */
        String ARTIST_WITH_SONGS = "artist_songs LEFT OUTER JOIN songs ON songs.id_song=artist_songs.id_song LEFT OUTER JOIN artists ON songs.id_artist=artists.id_artist LEFT OUTER JOIN albums ON songs.id_album=albums.id_album LEFT JOIN favorites ON songs.id_song = favorites.entity_identifier AND favorites.favorited_type = \"song\"";
    }

    /**
     * Foreign-key clauses appended after a column type in CREATE TABLE and ALTER TABLE. SQLite
     * accepts a reference to a table that does not exist yet. That is why onCreate can declare
     * artists.id_genre before the genres table is created. SQLite checks these references only
     * while foreign-key enforcement is on for the connection.
     */
    private interface References {
        String ARTIST_ID = "REFERENCES " + Tables.ARTISTS + "(id_artist)";
        String SONG_ID = "REFERENCES " + Tables.SONGS + "(id_song)";
        String ALBUM_ID = "REFERENCES " + Tables.ALBUMS + "(id_album)";
        String RADIO_ID = "REFERENCES " + Tables.RADIOS + "(radios_identifier)";
        String PLAYLIST_ID = "REFERENCES " + Tables.PLAYLISTS + "(id_playlist)";
        String GENRE_ID = "REFERENCES " + Tables.GENRES + "(id_genre)";
        String FRIEND_USERNAME = "REFERENCES " + Tables.FRIENDS + "(username)";
    }

    /**
     * Passes a null CursorFactory, so queries return the platform's default cursor type. The
     * version passed here decides whether onCreate or onUpgrade runs on first open.
     */
    public PelletixDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Builds the complete current schema for a new file. SQLiteOpenHelper runs this inside a
     * transaction and stores DATABASE_VERSION only after it returns. A failing statement therefore
     * leaves no partial schema, and the next open tries again. Every table and column that the
     * upgrade steps add is also declared here, so new installs and upgraded files end with the
     * same columns.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {

        // UNIQUE (id_artist) has no conflict clause, so a plain insert of an existing id fails
        // with a constraint error. Callers that want to overwrite must update or choose a conflict
        // strategy. The flag columns default to 0, except artists_synced, which defaults to 1.
        db.execSQL("CREATE TABLE " + Tables.ARTISTS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "id_artist TEXT NOT NULL,"
                + "artists_title TEXT,"
                + "artists_count_songs INTEGER,"
                + "artists_description TEXT,"
                + "artists_count_albums INTEGER,"
                + "artists_cover_url TEXT,"
                + "artists_provider TEXT,"
                + "artists_home INTEGER DEFAULT 0,"
                + "artists_unavailable INTEGER DEFAULT 0,"
                + "artists_top INTEGER DEFAULT 0,"
                + "artists_recommended INTEGER DEFAULT 0,"
                + "artists_synced INTEGER DEFAULT 1,"
                + "artists_search INTEGER DEFAULT 0,"
                + "artists_completed INTEGER DEFAULT 0,"
                + "last_album_on_pelletix TEXT,"
                + "id_genre TEXT " + References.GENRE_ID + ","
                + "last_modified INTEGER DEFAULT 0,"
                + "UNIQUE (id_artist))");

        // albums_artist_sort reads 99 for rows that do not set it. id_artist ties each album to
        // one artists row, which the album join expressions follow.
        db.execSQL("CREATE TABLE " + Tables.ALBUMS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "id_album TEXT NOT NULL,"
                + "albums_title TEXT,"
                + "albums_count_songs INTEGER,"
                + "albums_configuration INTEGER,"
                + "albums_release_date INTEGER,"
                + "albums_cover_url TEXT,"
                + "albums_provider TEXT,"
                + "albums_home INTEGER DEFAULT 0,"
                + "albums_top INTEGER DEFAULT 0,"
                + "albums_recommended INTEGER DEFAULT 0,"
                + "albums_synced INTEGER DEFAULT 1,"
                + "albums_unavailable INTEGER DEFAULT 0,"
                + "albums_search INTEGER DEFAULT 0,"
                + "albums_completed INTEGER DEFAULT 0,"
                + "albums_artist_sort INTEGER DEFAULT 99,"
                + "last_modified INTEGER DEFAULT 0,"
                + "id_genre TEXT " + References.GENRE_ID + ","
                + "id_artist TEXT " + References.ARTIST_ID + ","
                + "UNIQUE (id_album))");

        // The column list is mirrored in playlists_by_keywords, so the two tables hold the same
        // fields for a playlist. V17toV18 shows the pattern: it adds last_update to both in one
        // step.
        db.execSQL("CREATE TABLE " + Tables.PLAYLISTS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "id_playlist TEXT NOT NULL,"
                + "playlists_title TEXT,"
                + "playlists_time INTEGER,"
                + "playlists_count_songs INTEGER,"
                + "playlists_privacy INTEGER,"
                + "playlists_duration INTEGER,"
                + "playlists_cover_url TEXT,"
                + "playlists_provider TEXT,"
                + "playlists_user_id TEXT,"
                + "playlists_home INTEGER DEFAULT 0,"
                + "playlists_new INTEGER DEFAULT 0,"
                + "playlists_synced INTEGER DEFAULT 1,"
                + "playlists_deleted INTEGER DEFAULT 0,"
                + "size_mb INTEGER DEFAULT 0,"
                + "cloned_to TEXT,"
                + "full_name TEXT,"
                + "playlists_offline INTEGER DEFAULT 0,"
                + "playlists_recommended INTEGER DEFAULT 0,"
                + "count_followers INTEGER DEFAULT 0,"
                + "last_update INTEGER DEFAULT 0,"
                + "playlists_updated TEXT, INTEGER DEFAULT 1,"
                + "playlists_editable INTEGER DEFAULT 1,"
                + "last_modified INTEGER DEFAULT 0,"
                + "unavailable INTEGER DEFAULT 0,"
                + "UNIQUE (id_playlist))");

        // ON CONFLICT REPLACE on (id_playlist, keyword) means re-inserting a playlist for the same
        // keyword does not fail. It deletes the old row and inserts the new one with a fresh _id.
        db.execSQL("CREATE TABLE " + Tables.PLAYLISTS_BY_KEYWORDS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "id_playlist TEXT NOT NULL,"
                + "playlists_title TEXT,"
                + "keyword TEXT,"
                + "playlists_time INTEGER,"
                + "playlists_count_songs INTEGER,"
                + "playlists_privacy INTEGER,"
                + "playlists_duration INTEGER,"
                + "playlists_cover_url TEXT,"
                + "playlists_provider TEXT,"
                + "playlists_user_id TEXT,"
                + "playlists_home INTEGER DEFAULT 0,"
                + "playlists_new INTEGER DEFAULT 0,"
                + "playlists_synced INTEGER DEFAULT 1,"
                + "playlists_deleted INTEGER DEFAULT 0,"
                + "size_mb INTEGER DEFAULT 0,"
                + "cloned_to TEXT,"
                + "full_name TEXT,"
                + "playlists_offline INTEGER DEFAULT 0,"
                + "playlists_recommended INTEGER DEFAULT 0,"
                + "count_followers INTEGER DEFAULT 0,"
                + "last_update INTEGER DEFAULT 0,"
                + "playlists_updated TEXT, INTEGER DEFAULT 1,"
                + "playlists_editable INTEGER DEFAULT 1,"
                + "last_modified INTEGER DEFAULT 0,"
                + "unavailable INTEGER DEFAULT 0,"
                + "UNIQUE (id_playlist,"
                + "keyword) ON CONFLICT REPLACE)");

        // Holds catalog data and offline download state, the songs_offline_* columns, in one row
        // per id_song. enabled defaults to 1 and songs_artist_sort to 99 when an insert leaves
        // them out. id_artist, id_album and id_genre are the links the song join expressions
        // follow.
        db.execSQL("CREATE TABLE " + Tables.SONGS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "id_song TEXT NOT NULL,"
                + "songs_title TEXT,"
                + "songs_duration INTEGER,"
                + "songs_cover_url TEXT,"
                + "songs_provider TEXT,"
                + "songs_top INTEGER DEFAULT 0,"
                + "songs_recommended INTEGER DEFAULT 0,"
                + "songs_synced INTEGER DEFAULT 1,"
                + "songs_media_url TEXT,"
                + "songs_offline_path TEXT,"
                + "songs_offline_size INTEGER DEFAULT 0,"
                + "songs_offline_type TEXT,"
                + "songs_offline_ENTITY TEXT,"
                + "songs_offline_ENTITY_ID TEXT,"
                + "songs_key_url TEXT,"
                + "songs_search INTEGER DEFAULT 0,"
                + "songs_artist_sort INTEGER DEFAULT 99,"
                + "songs_key TEXT,"
                + "songs_unavailable INTEGER DEFAULT 0,"
                + "enabled INTEGER DEFAULT 1,"
                + "id_genre TEXT " + References.GENRE_ID + ","
                + "id_artist TEXT " + References.ARTIST_ID + ","
                + "id_album TEXT " + References.ALBUM_ID + ","
                + "last_modified INTEGER DEFAULT 0,"
                + "UNIQUE (id_song))");

        // Has no unique key beyond _id, so repeated inserts of the same content add separate rows.
        // Any of the five reference columns may be NULL; FEATURED_WITH_ALL uses outer joins for
        // each of them.
        db.execSQL("CREATE TABLE " + Tables.FEATURED + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "featured_description TEXT,"
                + "featured_cover_url TEXT,"
                + "id_artist TEXT " + References.ARTIST_ID + ","
                + "id_album TEXT " + References.ALBUM_ID + ","
                + "id_playlist TEXT " + References.PLAYLIST_ID + ","
                + "id_song TEXT " + References.SONG_ID + ","
                + "radios_identifier TEXT " + References.RADIO_ID + ")");

        // One row per link from id_album to a similar album; the unique index below stops a pair
        // from being stored twice.
        db.execSQL("CREATE TABLE " + Tables.SIMILAR_ALBUMS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "id_album TEXT " + References.ALBUM_ID + ","
                + "last_modified INTEGER DEFAULT 0,"
                + "id_album_similar TEXT " + References.ALBUM_ID + ")");

        // Unique on the ordered pair, so (A, B) and (B, A) are distinct rows. A duplicate pair
        // fails with a constraint error unless the caller picks a conflict strategy. Each unique
        // index here is created right after its table, which must exist first.
        db.execSQL("CREATE UNIQUE INDEX " + Tables.SIMILAR_ALBUMS + "_unique" + " ON " + Tables.SIMILAR_ALBUMS + " ("
                + "id_album,"
                + "id_album_similar"
                + ")");

        // Artist counterpart of similar_albums, linking id_artist to id_artist_similar.
        db.execSQL("CREATE TABLE " + Tables.SIMILAR_ARTISTS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "id_artist TEXT " + References.ARTIST_ID + ","
                + "last_modified INTEGER DEFAULT 0,"
                + "id_artist_similar"
                + " TEXT " + References.ARTIST_ID + ")");

        // Same ordered-pair uniqueness for artist links.
        db.execSQL("CREATE UNIQUE INDEX " + Tables.SIMILAR_ARTISTS + "_unique" + " ON " + Tables.SIMILAR_ARTISTS + " ("
                + "id_artist,"
                + "id_artist_similar"
                + ")");


        // Has no unique index, so the same song can be linked to a playlist more than once.
        // playlist_songs_position is REAL, so a value can fall between two existing positions, for
        // example 1.5 between 1 and 2, without renumbering other rows. playlist_songs_deleted and
        // playlist_songs_synced default to 0 and 1.
        db.execSQL("CREATE TABLE " + Tables.PLAYLIST_SONGS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "id_song TEXT " + References.SONG_ID + ","
                + "last_modified INTEGER DEFAULT 0,"
                + "playlist_songs_synced INTEGER DEFAULT 1,"
                + "playlist_songs_deleted INTEGER DEFAULT 0,"
                + "playlist_songs_position REAL DEFAULT 0,"
                + "id_playlist TEXT " + References.PLAYLIST_ID + ")");

        // Unique on entity_identifier alone, not on (favorited_type, entity_identifier), so an
        // identifier is stored under one type only. The join expressions test favorited_type
        // against the literal strings album, artist and song.
        db.execSQL("CREATE TABLE " + Tables.FAVORITES + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "last_modified INTEGER DEFAULT 0,"
                + "favorited_type TEXT, "
                + "entity_identifier TEXT,"
                + "favorites_position INTEGER DEFAULT 0,"
                + "UNIQUE (entity_identifier))");

        // Same one-row-per-identifier rule as favorites. The playlist join expressions match
        // followed_type against the literal playlist.
        db.execSQL("CREATE TABLE " + Tables.FOLLOWED + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "last_modified INTEGER DEFAULT 0, "
                + "entity_identifier TEXT, "
                + "followed_type TEXT, "
                + "followed_position INTEGER DEFAULT 0, "
                + " UNIQUE (entity_identifier))");

        // Like playlist_songs, but with a playlist_songs_downloaded flag defaulting to 0 and
        // without a position column or unique index.
        db.execSQL("CREATE TABLE " + Tables.PLAYLIST_SONGS_DOWNLOADED + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "id_song TEXT " + References.SONG_ID + ","
                + "playlist_songs_downloaded INTEGER DEFAULT 0,"
                + "last_modified INTEGER DEFAULT 0,"
                + "id_playlist TEXT " + References.PLAYLIST_ID + ")");

        db.execSQL("CREATE TABLE " + Tables.ARTIST_SONGS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "id_song TEXT " + References.SONG_ID + ","
                + "artist_pos INTEGER DEFAULT 0,"
                + "last_modified INTEGER DEFAULT 0,"
                + "id_artist TEXT " + References.ARTIST_ID + ")");

        // The index below keeps one row per username and song. A second play of the same song by
        // the same user must update the row, because a plain insert would fail.
        db.execSQL("CREATE TABLE " + Tables.HISTORY + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "id_song TEXT " + References.SONG_ID + ","
                + "username TEXT,"
                + "position INTEGER DEFAULT 0, "
                + "last_modified INTEGER DEFAULT 0)");

        db.execSQL("CREATE UNIQUE INDEX " + Tables.HISTORY + "_songs_unique" + " ON " + Tables.HISTORY + " ("
                + "username,"
                + "id_song"
                + ")");

        db.execSQL("CREATE UNIQUE INDEX " + Tables.ARTIST_SONGS + "_unique" + " ON " + Tables.ARTIST_SONGS + " ("
                + "id_artist,"
                + "id_song"
                + ")");

        // artist_type and artist_pos belong to the link row, so one album can carry a different
        // type and position for each artist linked to it.
        db.execSQL("CREATE TABLE " + Tables.ARTIST_ALBUMS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "id_album TEXT " + References.ALBUM_ID + ","
                + "artist_pos INTEGER DEFAULT 0,"
                + "artist_type TEXT,"
                + "last_modified INTEGER DEFAULT 0,"
                + "id_artist TEXT " + References.ARTIST_ID + ")");

        // Unique on (id_artist, id_album), so each artist-album link is stored once.
        db.execSQL("CREATE UNIQUE INDEX " + Tables.ARTIST_ALBUMS + "_unique" + " ON " + Tables.ARTIST_ALBUMS + " ("
                + "id_artist,"
                + "id_album"
                + ")");

        // Target of the id_genre references in artists, albums, songs and the three genre link
        // tables.
        db.execSQL("CREATE TABLE " + Tables.GENRES + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "id_genre TEXT NOT NULL,"
                + "genres_title TEXT,"
                + "genres_cover_url TEXT,"
                + "UNIQUE (id_genre))");


        // album_songs_track and album_songs_main sit on the link row, so one song can have a
        // different track number in each album. The unique index below allows each (id_album,
        // id_song) pair once.
        db.execSQL("CREATE TABLE " + Tables.ALBUM_SONGS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "album_songs_main INTEGER DEFAULT 0,"
                + "last_modified INTEGER DEFAULT 0,"
                + "album_songs_track INTEGER,"
                + "id_song TEXT " + References.SONG_ID + ","
                + "id_album TEXT " + References.ALBUM_ID + ")");

        db.execSQL("CREATE UNIQUE INDEX album_song_unique" + " ON " + Tables.ALBUM_SONGS + " ("
                + "id_album,"
                + "id_song"
                + ")");

        // ON CONFLICT REPLACE on the (method, identifier) pair makes a plain insert act as an
        // overwrite. It keeps one last_update per pair, under a new _id each time.
        db.execSQL("CREATE TABLE " + Tables.SYNC_CALLS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "last_update INTEGER DEFAULT 0, "
                + "method TEXT, "
                + "identifier TEXT, "
                + "UNIQUE (method , identifier"
                + ") ON CONFLICT REPLACE)");

        // Keyed by hash with ON CONFLICT REPLACE, so inserting the same hash again replaces the
        // earlier time and method. time is TEXT here.
        db.execSQL("CREATE TABLE " + Tables.CALLS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "time TEXT,"
                + "hash TEXT, "
                + "method TEXT, "
                + "UNIQUE (hash) ON CONFLICT REPLACE)");

        // Has no unique key, so each insert adds a mark. id_song is required, seconds_listened
        // defaults to 0, and meta, mark_type, time and hash may be NULL.
        db.execSQL("CREATE TABLE " + Tables.OFFLINE_MARKS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "id_song TEXT NOT NULL,"
                + "seconds_listened INTEGER DEFAULT 0,"
                + "meta TEXT,"
                + "mark_type TEXT,"
                + "time TEXT,"
                + "hash TEXT)");

        // rank defaults to 0, and the unique index below allows each (id_genre, id_song) pair
        // once. genre_albums and genre_artists follow the same pattern.
        db.execSQL("CREATE TABLE " + Tables.GENRE_SONGS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "id_song TEXT " + References.SONG_ID + ","
                + "last_modified INTEGER DEFAULT 0,"
                + "rank INTEGER DEFAULT 0,"
                + "id_genre TEXT " + References.GENRE_ID + ")");

        db.execSQL("CREATE UNIQUE INDEX genre_song_unique" + " ON " + Tables.GENRE_SONGS + " ("
                + "id_genre,"
                + "id_song"
                + ")");

        db.execSQL("CREATE TABLE " + Tables.GENRE_ALBUMS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "id_album TEXT " + References.ALBUM_ID + ","
                + "last_modified INTEGER DEFAULT 0,"
                + "rank INTEGER DEFAULT 0,"
                + "id_genre TEXT " + References.GENRE_ID + ")");

        db.execSQL("CREATE UNIQUE INDEX genre_album_unique" + " ON " + Tables.GENRE_ALBUMS + " ("
                + "id_genre,"
                + "id_album"
                + ")");

        db.execSQL("CREATE TABLE " + Tables.GENRE_ARTISTS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "id_artist TEXT " + References.ARTIST_ID + ","
                + "last_modified INTEGER DEFAULT 0,"
                + "rank INTEGER DEFAULT 0,"
                + "id_genre TEXT " + References.GENRE_ID + ")");

        db.execSQL("CREATE UNIQUE INDEX genre_artist_unique" + " ON " + Tables.GENRE_ARTISTS + " ("
                + "id_genre,"
                + "id_artist"
                + ")");

        // Unique on username, the column friends_feed references and FRIENDS_WITH_SONGS joins on.
        db.execSQL("CREATE TABLE " + Tables.FRIENDS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "username TEXT NOT NULL, "
                + "user_full_name TEXT, "
                + "user_cover TEXT,"
                + "UNIQUE (username))");

        // The unique index below keeps one feed entry per friend and song. time is INTEGER here,
        // unlike the TEXT time in calls and offline_marks.
        db.execSQL("CREATE TABLE " + Tables.FRIENDS_FEED + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "username TEXT " + References.FRIEND_USERNAME + ","
                + "id_song TEXT " + References.SONG_ID + ","
                + "rank INTEGER DEFAULT 0, "
                + "page_id TEXT, "
                + "time INTEGER DEFAULT 0)");

        db.execSQL("CREATE UNIQUE INDEX " + Tables.FRIENDS_FEED + "_unique" + " ON " + Tables.FRIENDS_FEED + " ("
                + "username,"
                + "id_song"
                + ")");

        // radios_identifier is the key that featured rows reference. radios_home_page,
        // radios_is_lokal and radios_unavailable are integer columns defaulting to 0.
        db.execSQL("CREATE TABLE " + Tables.RADIOS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "radios_identifier TEXT NOT NULL,"
                + "radios_cover_url TEXT,"
                + "radios_ignore_mobile_access INTEGER,"
                + "radios_home_page INTEGER DEFAULT 0,"
                + "radios_stream_url TEXT,"
                + "radios_title TEXT,"
                + "radios_label TEXT,"
                + "radios_is_lokal INTEGER DEFAULT 0,"
                + "radios_unavailable INTEGER DEFAULT 0,"
                + "radios_label_rank INTEGER,"
                + "UNIQUE (radios_identifier))");

        // Unique on keyword_id, so a plain insert of an existing id fails.
        db.execSQL("CREATE TABLE " + Tables.KEYWORDS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "keyword_id TEXT NOT NULL, " +
                "keyword_title TEXT, "
                + "UNIQUE (keyword_id))");

        // Separate copy of the radio columns, with an extra recommended column and without
        // radios_home_page. It has no reference to radios, so its rows stand on their own.
        db.execSQL("CREATE TABLE " + Tables.RADIOS_RECOMMENDED + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "radios_identifier TEXT NOT NULL,"
                + "radios_cover_url TEXT,"
                + "recommended  INTEGER DEFAULT 0," +
                "radios_ignore_mobile_access INTEGER,"
                + "radios_stream_url TEXT,"
                + "radios_title TEXT,"
                + "radios_label TEXT,"
                + "radios_is_lokal INTEGER DEFAULT 0,"
                + "radios_unavailable INTEGER DEFAULT 0,"
                + "radios_label_rank INTEGER,"
                + "UNIQUE (radios_identifier))");

        // Unique on identifier, with description and rank alongside. rank has no default, so rows
        // that omit it read NULL.
        db.execSQL("CREATE TABLE " + Tables.MOODS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "identifier TEXT NOT NULL,"
                + "url TEXT,"
                + "title TEXT,"
                + "description TEXT,"
                + "rank INTEGER,"
                + "UNIQUE (identifier))");

        // mood_identifier is NOT NULL but has no REFERENCES clause. The unique key is identifier
        // alone, so a radio identifier can be stored under only one mood at a time.
        db.execSQL("CREATE TABLE " + Tables.RADIOS_MOOD + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "identifier TEXT NOT NULL,"
                + "mood_identifier TEXT NOT NULL,"
                + "url TEXT,"
                + "title TEXT,"
                + "radios_ignore_mobile_access INTEGER,"
                + "radios_unavailable INTEGER DEFAULT 0,"
                + "rank INTEGER,"
                + "UNIQUE (identifier))");

        // The table name is radio_recent, while the constant is RADIOS_RECENT. Its columns lack
        // the radios_ prefix used in radios, so queries over the two tables need different column
        // names.
        db.execSQL("CREATE TABLE " + Tables.RADIOS_RECENT + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "identifier TEXT NOT NULL,"
                + "cover_url TEXT,"
                + "title TEXT,"
                + "label TEXT,"
                + "description TEXT,"
                + "stream_url TEXT,"
                + "rank INTEGER,"
                + "UNIQUE (identifier))");
    }

    /**
     * SQLiteOpenHelper calls this, inside a transaction, when the stored version is below
     * DATABASE_VERSION. If any step throws, every step of this upgrade rolls back and the stored
     * version stays old, so the next open retries from the same point.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        LogUtils.LOGI(TAG, "onUpgrade() from " + oldVersion + " to " + newVersion);
        iterateThroughDatabaseUpdates(oldVersion, newVersion, db);
    }

    /**
     * Runs one step per version gap. For oldVersion 21 and newVersion 24, i takes 21, 22 and 23,
     * which applies V21toV22, V22toV23 and V23toV24 in that order. The order matters because later
     * steps alter tables that earlier steps create; for example, V19toV20 adds columns to
     * radios_mood, which V18toV19 creates.
     */
    private void iterateThroughDatabaseUpdates(int oldVersion, int newVersion, SQLiteDatabase db) {
        // Applies each single-version step in order, starting from the installed version.
        for (int i = oldVersion; i < newVersion; i++) {
            // Logged at error level for each step, unlike the single info line in onUpgrade.
            LogUtils.LOGE(TAG, "Database update V" + i + " to V" + (i + 1));
            switch (i) {
                case 2:
                    updateDatabaseV2toV3(db);
                    break;
                case 3:
                    updateDatabaseV3toV4(db);
                    break;
                case 4:
                    updateDatabaseV4toV5(db);
                    break;
                case 5:
                    updateDatabaseV5toV6(db);
                    break;
                case 6:
                    updateDatabaseV6toV7(db);
                    break;
                case 7:
                    updateDatabaseV7toV8(db);
                    break;
                case 8:
                    updateDatabaseV8toV9(db);
                    break;
                case 9:
                    updateDatabaseV9toV10(db);
                    break;
                case 10:
                    updateDatabaseV10toV11(db);
                    break;
                case 11:
                    updateDatabaseV11toV12(db);
                    break;
                case 12:
                    updateDatabaseV12toV13(db);
                    break;
                case 13:
                    updateDatabaseV13toV14(db);
                    break;
                case 14:
                    updateDatabaseV14toV15(db);
                    break;
                case 15:
                    updateDatabaseV15toV16(db);
                    break;
                case 16:
                    updateDatabaseV16toV17(db);
                    break;
                case 17:
                    updateDatabaseV17toV18(db);
                    break;
                case 18:
                    updateDatabaseV18toV19(db);
                    break;
                case 19:
                    updateDatabaseV19toV20(db);
                    break;
                case 20:
                    updateDatabaseV20toV21(db);
                    break;
                case 21:
                    updateDatabaseV21toV22(db);
                    break;
                case 22:
                    updateDatabaseV22toV23(db);
                    break;
                case 23:
                    updateDatabaseV23toV24(db);
                    break;
                // Any i with no case, such as 1, lands here and changes nothing; the loop then
                // moves on to i + 1.
                default:
                    break;
            }
        }
    }

    /**
     * Adds the three genre link tables and their unique indexes, in the same form as onCreate.
     */
    private void updateDatabaseV2toV3(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE " + Tables.GENRE_SONGS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "id_song TEXT " + References.SONG_ID + ","
                + "last_modified INTEGER DEFAULT 0,"
                + "rank INTEGER DEFAULT 0,"
                + "id_genre TEXT " + References.GENRE_ID + ")");

        db.execSQL("CREATE UNIQUE INDEX genre_song_unique" + " ON " + Tables.GENRE_SONGS + " ("
                + "id_genre,"
                + "id_song"
                + ")");

        db.execSQL("CREATE TABLE " + Tables.GENRE_ALBUMS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "id_album TEXT " + References.ALBUM_ID + ","
                + "last_modified INTEGER DEFAULT 0,"
                + "rank INTEGER DEFAULT 0,"
                + "id_genre TEXT " + References.GENRE_ID + ")");

        db.execSQL("CREATE UNIQUE INDEX genre_album_unique" + " ON " + Tables.GENRE_ALBUMS + " ("
                + "id_genre,"
                + "id_album"
                + ")");

        db.execSQL("CREATE TABLE " + Tables.GENRE_ARTISTS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "id_artist TEXT " + References.ARTIST_ID + ","
                + "last_modified INTEGER DEFAULT 0,"
                + "rank INTEGER DEFAULT 0,"
                + "id_genre TEXT " + References.GENRE_ID + ")");

        db.execSQL("CREATE UNIQUE INDEX genre_artist_unique" + " ON " + Tables.GENRE_ARTISTS + " ("
                + "id_genre,"
                + "id_artist"
                + ")");
    }

    /**
     * Creates friends, friends_feed with its unique index, and radios. The radios table made here
     * lacks radios_unavailable, radios_is_lokal and radios_home_page; V9toV10 and V23toV24 add
     * them later. featured gains radios_identifier after radios exists.
     */
    private void updateDatabaseV3toV4(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.FRIENDS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "username TEXT NOT NULL, "
                + "user_full_name TEXT, "
                + "user_cover TEXT,"
                + "UNIQUE (username))");

        db.execSQL("CREATE TABLE " + Tables.FRIENDS_FEED + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "username TEXT " + References.FRIEND_USERNAME + ","
                + "id_song TEXT " + References.SONG_ID + ","
                + "rank INTEGER DEFAULT 0, "
                + "page_id TEXT, "
                + "time INTEGER DEFAULT 0)");

        db.execSQL("CREATE UNIQUE INDEX " + Tables.FRIENDS_FEED + "_unique" + " ON " + Tables.FRIENDS_FEED + " ("
                + "username,"
                + "id_song"
                + ")");

        db.execSQL("CREATE TABLE " + Tables.RADIOS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "radios_identifier TEXT NOT NULL,"
                + "radios_cover_url TEXT,"
                + "radios_ignore_mobile_access INTEGER,"
                + "radios_stream_url TEXT,"
                + "radios_title TEXT,"
                + "radios_label TEXT,"
                + "radios_label_rank INTEGER,"
                + "UNIQUE (radios_identifier))");

        db.execSQL("ALTER TABLE " + Tables.FEATURED + " ADD COLUMN radios_identifier TEXT " + References.RADIO_ID);
    }

    /**
     * Existing playlists read playlists_editable as 1 after this step.
     */
    private void updateDatabaseV4toV5(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Tables.PLAYLISTS + " ADD COLUMN playlists_editable INTEGER DEFAULT 1");
    }

    /**
     * Existing songs and albums read 99 as their sort value.
     */
    private void updateDatabaseV5toV6(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Tables.SONGS + " ADD COLUMN songs_artist_sort INTEGER DEFAULT 99");
        db.execSQL("ALTER TABLE " + Tables.ALBUMS + " ADD COLUMN albums_artist_sort INTEGER DEFAULT 99");
    }

    /**
     * Existing songs read 0 for offline size and NULL for offline type.
     */
    private void updateDatabaseV6toV7(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Tables.SONGS + " ADD COLUMN songs_offline_size INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Tables.SONGS + " ADD COLUMN songs_offline_type TEXT");
    }

    /**
     * Empties album_songs without dropping the table or its index, so album track lists read empty
     * until rows are inserted again.
     */
    private void updateDatabaseV7toV8(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + Tables.ALBUM_SONGS);

    }

    /**
     * All existing links read position 0, so they tie until new positions are stored.
     */
    private void updateDatabaseV8toV9(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Tables.PLAYLIST_SONGS + " ADD COLUMN playlist_songs_position REAL DEFAULT 0");
    }

    /**
     * Adds unavailable flags, each defaulting to 0, to songs, artists, albums, playlists and
     * radios, plus radios_is_lokal to radios. The playlists column is named unavailable, without a
     * prefix.
     */
    private void updateDatabaseV9toV10(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Tables.SONGS + " ADD COLUMN songs_unavailable INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Tables.ARTISTS + " ADD COLUMN artists_unavailable INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Tables.ALBUMS + " ADD COLUMN albums_unavailable INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Tables.PLAYLISTS + " ADD COLUMN unavailable INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Tables.RADIOS + " ADD COLUMN radios_unavailable INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Tables.RADIOS + " ADD COLUMN radios_is_lokal INTEGER DEFAULT 0");

    }

    /**
     * Creates keywords and radios_recommended in the same form as onCreate.
     */
    private void updateDatabaseV10toV11(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.KEYWORDS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "keyword_id TEXT NOT NULL, " +
                "keyword_title TEXT, "
                + "UNIQUE (keyword_id))");

        db.execSQL("CREATE TABLE " + Tables.RADIOS_RECOMMENDED + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "radios_identifier TEXT NOT NULL,"
                + "radios_cover_url TEXT,"
                + "recommended  INTEGER DEFAULT 0," +
                "radios_ignore_mobile_access INTEGER,"
                + "radios_stream_url TEXT,"
                + "radios_title TEXT,"
                + "radios_label TEXT,"
                + "radios_is_lokal INTEGER DEFAULT 0,"
                + "radios_unavailable INTEGER DEFAULT 0,"
                + "radios_label_rank INTEGER,"
                + "UNIQUE (radios_identifier))");
    }

    /**
     * Adds size_mb, defaulting to 0, and two nullable text columns to playlists only.
     * playlists_by_keywords, created later in V14toV15, has them from the start.
     */
    private void updateDatabaseV11toV12(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Tables.PLAYLISTS + " ADD COLUMN size_mb INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Tables.PLAYLISTS + " ADD COLUMN cloned_to TEXT");
        db.execSQL("ALTER TABLE " + Tables.PLAYLISTS + " ADD COLUMN full_name TEXT");

    }

    /**
     * Creates playlist_songs_downloaded in its onCreate form, with no index.
     */
    private void updateDatabaseV12toV13(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.PLAYLIST_SONGS_DOWNLOADED + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "id_song TEXT " + References.SONG_ID + ","
                + "playlist_songs_downloaded INTEGER DEFAULT 0,"
                + "last_modified INTEGER DEFAULT 0,"
                + "id_playlist TEXT " + References.PLAYLIST_ID + ")");
    }

    /**
     * Existing playlists read 0 followers.
     */
    private void updateDatabaseV13toV14(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Tables.PLAYLISTS + " ADD COLUMN count_followers INTEGER DEFAULT 0"     );
    }

    /**
     * Creates playlists_by_keywords without last_update, which V17toV18 adds. Declaring it here as
     * well would make that later ALTER fail with a duplicate column.
     */
    private void updateDatabaseV14toV15(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Tables.ALBUMS + " ADD COLUMN albums_completed INTEGER DEFAULT 0"     );
        db.execSQL("ALTER TABLE " + Tables.ARTISTS + " ADD COLUMN artists_completed INTEGER DEFAULT 0"     );
        db.execSQL("CREATE TABLE " + Tables.PLAYLISTS_BY_KEYWORDS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "id_playlist TEXT NOT NULL,"
                + "playlists_title TEXT,"
                + "keyword TEXT,"
                + "playlists_time INTEGER,"
                + "playlists_count_songs INTEGER,"
                + "playlists_privacy INTEGER,"
                + "playlists_duration INTEGER,"
                + "playlists_cover_url TEXT,"
                + "playlists_provider TEXT,"
                + "playlists_user_id TEXT,"
                + "playlists_home INTEGER DEFAULT 0,"
                + "playlists_new INTEGER DEFAULT 0,"
                + "playlists_synced INTEGER DEFAULT 1,"
                + "playlists_deleted INTEGER DEFAULT 0,"
                + "size_mb INTEGER DEFAULT 0,"
                + "cloned_to TEXT,"
                + "full_name TEXT,"
                + "playlists_offline INTEGER DEFAULT 0,"
                + "playlists_recommended INTEGER DEFAULT 0,"
                + "count_followers INTEGER DEFAULT 0,"
                + "playlists_updated TEXT, INTEGER DEFAULT 1,"
                + "playlists_editable INTEGER DEFAULT 1,"
                + "last_modified INTEGER DEFAULT 0,"
                + "unavailable INTEGER DEFAULT 0,"
                + "UNIQUE (id_playlist,"
                + "keyword) ON CONFLICT REPLACE)");
    }

    /**
     * Adds last_album_on_pelletix to artists, then creates artist_songs and artist_albums, each
     * followed by its unique index.
     */
    private void updateDatabaseV15toV16(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Tables.ARTISTS + " ADD COLUMN last_album_on_pelletix TEXT");
        db.execSQL("CREATE TABLE " + Tables.ARTIST_SONGS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "id_song TEXT " + References.SONG_ID + ","
                + "artist_pos INTEGER DEFAULT 0,"
                + "last_modified INTEGER DEFAULT 0,"
                + "id_artist TEXT " + References.ARTIST_ID + ")");

        db.execSQL("CREATE UNIQUE INDEX " + Tables.ARTIST_SONGS + "_unique" + " ON " + Tables.ARTIST_SONGS + " ("
                + "id_artist,"
                + "id_song"
                + ")");
        db.execSQL("CREATE TABLE " + Tables.ARTIST_ALBUMS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "id_album TEXT " + References.ALBUM_ID + ","
                + "artist_pos INTEGER DEFAULT 0,"
                + "artist_type TEXT,"
                + "last_modified INTEGER DEFAULT 0,"
                + "id_artist TEXT " + References.ARTIST_ID + ")");

        db.execSQL("CREATE UNIQUE INDEX " + Tables.ARTIST_ALBUMS + "_unique" + " ON " + Tables.ARTIST_ALBUMS + " ("
                + "id_artist,"
                + "id_album"
                + ")");
    }

    /**
     * Existing songs read NULL for both offline entity columns.
     */
    private void updateDatabaseV16toV17(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Tables.SONGS + " ADD COLUMN songs_offline_ENTITY TEXT");
        db.execSQL("ALTER TABLE " + Tables.SONGS + " ADD COLUMN songs_offline_ENTITY_ID TEXT");
    }

    /**
     * Creates favorites, followed, sync_calls, and history with its unique index. It also adds
     * last_update to both playlist tables, and id_album with its album reference to songs.
     * Existing songs read NULL for id_album, so joins through songs.id_album return NULL album
     * columns for them until the column is filled.
     */
    private void updateDatabaseV17toV18(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.FAVORITES + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "last_modified INTEGER DEFAULT 0,"
                + "favorited_type TEXT, "
                + "entity_identifier TEXT,"
                + "favorites_position INTEGER DEFAULT 0,"
                + "UNIQUE (entity_identifier))");

        db.execSQL("CREATE TABLE " + Tables.FOLLOWED + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "last_modified INTEGER DEFAULT 0, "
                + "entity_identifier TEXT, "
                + "followed_type TEXT, "
                + "followed_position INTEGER DEFAULT 0, "
                + " UNIQUE (entity_identifier))");

        db.execSQL("CREATE TABLE " + Tables.SYNC_CALLS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "last_update INTEGER DEFAULT 0,"
                + "method TEXT, "
                + "identifier TEXT, "
                + "UNIQUE (method , identifier"
                + ") ON CONFLICT REPLACE)");
        db.execSQL("ALTER TABLE " + Tables.PLAYLISTS + " ADD COLUMN last_update  INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Tables.PLAYLISTS_BY_KEYWORDS + " ADD COLUMN last_update  INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Tables.SONGS + " ADD COLUMN id_album TEXT " + References.ALBUM_ID);
        db.execSQL("CREATE TABLE " + Tables.HISTORY + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "id_song TEXT " + References.SONG_ID + ","
                + "username TEXT,"
                + "position INTEGER DEFAULT 0, "
                + "last_modified INTEGER DEFAULT 0)");

        db.execSQL("CREATE UNIQUE INDEX " + Tables.HISTORY + "_songs_unique" + " ON " + Tables.HISTORY + " ("
                + "username,"
                + "id_song"
                + ")");
    }

    /**
     * Creates moods without description and radios_mood without the two radio flag columns.
     * V20toV21 and V19toV20 add those columns.
     */
    private void updateDatabaseV18toV19(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.MOODS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "identifier TEXT NOT NULL,"
                + "url TEXT,"
                + "title TEXT,"
                + "rank INTEGER,"
                + "UNIQUE (identifier))");
        db.execSQL("CREATE TABLE " + Tables.RADIOS_MOOD + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "identifier TEXT NOT NULL,"
                + "mood_identifier TEXT NOT NULL,"
                + "url TEXT,"
                + "title TEXT,"
                + "rank INTEGER,"
                + "UNIQUE (identifier))");
    }
    /**
     * Existing radios_mood rows read 0 for unavailable and NULL for mobile access.
     */
    private void updateDatabaseV19toV20(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Tables.RADIOS_MOOD + " ADD COLUMN radios_unavailable INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Tables.RADIOS_MOOD + " ADD COLUMN radios_ignore_mobile_access INTEGER");
    }

    /**
     * Existing moods read a NULL description.
     */
    private void updateDatabaseV20toV21(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Tables.MOODS + " ADD COLUMN description TEXT");
    }

    /**
     * Creates radio_recent in its onCreate form.
     */
    private void updateDatabaseV21toV22(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.RADIOS_RECENT + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "identifier TEXT NOT NULL,"
                + "cover_url TEXT,"
                + "title TEXT,"
                + "label TEXT,"
                + "description TEXT,"
                + "stream_url TEXT,"
                + "rank INTEGER,"
                + "UNIQUE (identifier))");

    }

    /**
     * Adds meta to offline_marks; existing marks read NULL.
     */
    private void updateDatabaseV22toV23(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Tables.OFFLINE_MARKS + " ADD COLUMN meta TEXT");

    }

    /**
     * Existing songs read enabled as 1, and existing radios read radios_home_page as 0, the same
     * defaults that new rows get.
     */
    private void updateDatabaseV23toV24(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Tables.SONGS + " ADD COLUMN enabled INTEGER DEFAULT 1");
        db.execSQL("ALTER TABLE " + Tables.RADIOS + " ADD COLUMN radios_home_page INTEGER DEFAULT 0");
    }


    /**
     * Deletes the database.
     */
    public static void deleteDatabase(Context context) {
        // Context.deleteDatabase removes the database file together with its journal files. The
        // next open through a PelletixDatabase finds no schema and runs onCreate.
        context.deleteDatabase(DATABASE_NAME);
    }
}
