/*
 * Serves the app's music data (albums, songs, artists, playlists, genres, radios, calls and their
 * link tables) from one SQLite database through Android's ContentProvider interface. A static
 * UriMatcher turns each request URI into an integer code. getType, insert, query, update and
 * delete each switch on that code, and query, update and delete share buildSimpleSelection to pick
 * the table or join and any id filter. Inserts into keyed tables go through insertOrUpdateById,
 * which can fall back to this provider's own update(), so timestamp stamping and change
 * notification can run twice for one insert. applyBatch runs a list of operations in one
 * transaction by calling back into these methods, and a delete on the base URI has deleteDatabase
 * replace the shared helper.
 */
package ro.pelletix.music.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;

import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.SelectionBuilder;

/**
 * Content provider for the ro.pelletix.music authority. Each URI code picks a table or a join in
 * buildSimpleSelection, and the codes are grouped by hundreds per kind of entity. Entity tables
 * are written as an upsert keyed on an id column, and link tables use inserts that ignore
 * conflicts.
 */
public class PelletixProvider extends ContentProvider {
	/**
	 * Log tag for every LogUtils call in this class; query, insert, update and delete each log
	 * their URI and arguments at verbose level.
	 */
	private static final String TAG = LogUtils.makeLogTag(PelletixProvider.class);

	/**
	 * The one helper behind query, insert, update, delete and applyBatch. deleteDatabase closes it
	 * and assigns a new one, so code must read this field at each call rather than keep an earlier
	 * reference.
	 */
	private PelletixDatabase mOpenHelper;

	/**
	 * Built once when the class loads and shared by every instance; the codes it returns drive the
	 * switches in getType, insert, buildSimpleSelection and updateTimestamp.
	 */
	private static final UriMatcher sUriMatcher = buildUriMatcher();

	/**
	 * The codes are only compared with one another, so any distinct values work. A new code must
	 * be registered in buildUriMatcher and handled in buildSimpleSelection and getType, and also
	 * in insert if rows are added through it; a code left out of any of these switches reaches its
	 * default branch and throws UnsupportedOperationException.
	 */
	private static final int ALBUMS                             = 100;
	private static final int ALBUMS_ID                          = 101;
	private static final int ALBUMS_WITH_ARTIST                 = 102;
	private static final int ALBUMS_WITH_SIMILAR                = 103;
	private static final int ALBUMS_WITH_SONGS                  = 104;
	private static final int ALBUMS_WITH_FAVORITE               = 105;

	private static final int ARTISTS                            = 200;
	private static final int ARTISTS_ID                         = 201;
	private static final int ARTISTS_WITH_SIMILAR               = 202;
	private static final int ARTISTS_WITH_FAVORITE              = 203;

	private static final int SONGS                              = 300;
	private static final int SONGS_ID                           = 301;
	private static final int SONGS_WITH_ARTIST                  = 302;
	private static final int SONGS_WITH_ARTIST_AND_ALBUM        = 303;
	private static final int SONGS_WITH_ARTIST_AND_ALBUM_AND_FAVORITE = 304;
	private static final int SONGS_WITH_FAVORITE = 305;
	private static final int SONGS_WITH_ARTIST_AND_ALBUM_AND_FAVORITE_AND_HISTORY = 306;

	private static final int PLAYLISTS                          = 400;
	private static final int PLAYLISTS_ID                       = 401;
	private static final int PLAYLISTS_WITH_SONGS               = 402;
	private static final int PLAYLISTS_WITH_FOLLOWED               = 403;
	private static final int PLAYLISTS_BY_KEYWORD_WITH_FOLLOWED = 404;

	private static final int GENRES                             = 500;
	private static final int GENRES_ID                          = 501;
	private static final int GENRES_WITH_SONGS                  = 502;
	private static final int GENRES_WITH_ARTISTS                = 503;
	private static final int GENRES_WITH_ALBUMS                 = 504;

	private static final int PLAYLISTS_SONGS                    = 600;

	private static final int FEATURED                           = 700;
	private static final int FEATURED_WITH_ALL                  = 701;

	private static final int SIMILAR_ARTISTS                    = 800;
	private static final int SIMILAR_ALBUMS                     = 900;

	private static final int ALBUMS_SONGS                       = 1000;

	private static final int CALLS                              = 1100;
	private static final int CALLS_HASH                         = 1101;

	private static final int OFFLINE_MARKS                      = 1200;

	private static final int GENRES_SONGS                       = 1300;
	private static final int GENRES_ALBUMS                      = 1400;
	private static final int GENRES_ARTISTS                     = 1500;

	private static final int FRIENDS                            = 1600;
	private static final int FRIENDS_WITH_SONGS                 = 1601;
	private static final int FRIENDS_FEED                       = 1700;

	private static final int RADIOS		                        = 1800;
	private static final int KEYWORDS		                    = 1900;
	private static final int RADIOS_RECOMMENDED                 = 2000;

	private static final int PLAYLIST_SONGS_DOWNLOADED                 = 2100;
	private static final int PLAYLISTS_BY_KEYWORD                 = 2200;

	private static final int ARTIST_SONGS                       = 2300;
	private static final int ARTIST_ID                       = 2301;
	private static final int ARTIST_WITH_SONGS               = 2302;

	private static final int ARTIST_ALBUMS                       = 2400;
	private static final int ARTIST_WITH_ALBUMS                       = 2402;

	private static final int FAVORITES = 2500;
	private static final int FOLLOWED = 2600;
	private static final int SYNC_CALLS = 2700;
	private static final int HISTORY_SONGS = 2800;
	private static final int RADIOS_MOODS = 2900;
	private static final int MOODS = 3000;
	private static final int RECENT_RADIOS = 3100;

	private static UriMatcher buildUriMatcher() {
		// NO_MATCH is what match() returns for the root and for any path not added below; each
		// switch in this class sends that value to its default branch, which throws.
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Every URI passed to this provider must carry this authority; a URI with any other
		// authority never matches and is rejected by the switches.
		final String authority = "ro.pelletix.music";

		// albums (fixed paths must be registered before the "albums/*" wildcard)
		matcher.addURI(authority, "albums", ALBUMS);
		matcher.addURI(authority, "albums/with_artist", ALBUMS_WITH_ARTIST);
		matcher.addURI(authority, "albums/with_similar", ALBUMS_WITH_SIMILAR);
		matcher.addURI(authority, "albums/with_songs", ALBUMS_WITH_SONGS);
		matcher.addURI(authority, "albums/album_with_favorite", ALBUMS_WITH_FAVORITE);
		// The wildcard takes any one segment, so albums/a1 gives ALBUMS_ID and a1 becomes the id
		// read back in buildSimpleSelection; albums/a1/x has an extra segment and matches nothing.
		matcher.addURI(authority, "albums/*", ALBUMS_ID);

		// songs
		matcher.addURI(authority, "songs", SONGS);
		matcher.addURI(authority, "songs/with_artist", SONGS_WITH_ARTIST);
		matcher.addURI(authority, "songs/with_artist_album", SONGS_WITH_ARTIST_AND_ALBUM);
		matcher.addURI(authority, "songs/with_artist_album_and_favorite", SONGS_WITH_ARTIST_AND_ALBUM_AND_FAVORITE);
		matcher.addURI(authority, "songs/history_songs", SONGS_WITH_ARTIST_AND_ALBUM_AND_FAVORITE_AND_HISTORY);
		matcher.addURI(authority, "songs/with_favorite", SONGS_WITH_FAVORITE);
		matcher.addURI(authority, "artist_songs/with_songs_artist_album", ARTIST_WITH_SONGS);
		matcher.addURI(authority, "artist_albums/with_artist_album_album", ARTIST_WITH_ALBUMS);
		matcher.addURI(authority, "songs/*", SONGS_ID);

		// playlists
		matcher.addURI(authority, "playlists", PLAYLISTS);
		matcher.addURI(authority, "playlists/with_songs", PLAYLISTS_WITH_SONGS);
		matcher.addURI(authority, "playlists/with_folloed", PLAYLISTS_WITH_FOLLOWED);
		matcher.addURI(authority, "playlists_by_keyword/with_folloed", PLAYLISTS_BY_KEYWORD_WITH_FOLLOWED);
		matcher.addURI(authority, "playlists/*", PLAYLISTS_ID);

		//genres
		matcher.addURI(authority, "genres", GENRES);
		matcher.addURI(authority, "genres/with_songs", GENRES_WITH_SONGS);
		matcher.addURI(authority, "genres/with_artist", GENRES_WITH_ARTISTS);
		matcher.addURI(authority, "genres/with_albums", GENRES_WITH_ALBUMS);
		matcher.addURI(authority, "genres/*", GENRES_ID);

		matcher.addURI(authority, "artists/artist_with_favorite", ARTISTS_WITH_FAVORITE);
		matcher.addURI(authority, "artists", ARTISTS);
		matcher.addURI(authority, "artists/with_similar", ARTISTS_WITH_SIMILAR);
		matcher.addURI(authority, "artists/*", ARTISTS_ID);
		matcher.addURI(authority, "playlist_songs", PLAYLISTS_SONGS);

		//favorites
		matcher.addURI(authority, "favorites", FAVORITES);
		
		//history
		matcher.addURI(authority, "history_songs", HISTORY_SONGS);

		//sync calls
		matcher.addURI(authority, "sync_calls", SYNC_CALLS);

		//followed
		matcher.addURI(authority, "followed", FOLLOWED);

		// featured and featured/with_all differ in segment count, so their order does not matter.
		matcher.addURI(authority, "featured", FEATURED);
		matcher.addURI(authority, "featured/with_all", FEATURED_WITH_ALL);
		matcher.addURI(authority, "similar_artists", SIMILAR_ARTISTS);
		matcher.addURI(authority, "similar_albums", SIMILAR_ALBUMS);
		matcher.addURI(authority, "album_songs", ALBUMS_SONGS);

		matcher.addURI(authority, "calls", CALLS);
		// Any single segment after calls is taken as the hash that CALLS_HASH filters on.
		matcher.addURI(authority, "calls/*", CALLS_HASH);

		matcher.addURI(authority, "offline_marks", OFFLINE_MARKS);

		matcher.addURI(authority, "genre_songs", GENRES_SONGS);
		matcher.addURI(authority, "genre_artists", GENRES_ARTISTS);
		matcher.addURI(authority, "genre_albums", GENRES_ALBUMS);

		//friends
		matcher.addURI(authority, "friends", FRIENDS);
		matcher.addURI(authority, "friends/with_songs", FRIENDS_WITH_SONGS);
		matcher.addURI(authority, "friends_feed", FRIENDS_FEED);

		//radios
		matcher.addURI(authority, "radios", RADIOS);
		matcher.addURI(authority, "moods", MOODS);
		matcher.addURI(authority, "radios_mood", RADIOS_MOODS);
        matcher.addURI(authority, "recent_radios", RECENT_RADIOS);

		//keywords
		matcher.addURI(authority, "keywords", KEYWORDS);

		//recommended radios
		matcher.addURI(authority, "radios_recommended", RADIOS_RECOMMENDED);

		// playlist songs downloaded
		matcher.addURI(authority, "playlist_songs_downloaded", PLAYLIST_SONGS_DOWNLOADED);

		// playlists by keyword
		matcher.addURI(authority, "playlists_by_keyword", PLAYLISTS_BY_KEYWORD);

		// songs by artist
		matcher.addURI(authority, "artist_songs", ARTIST_SONGS);

		// albums by artist
		matcher.addURI(authority, "artist_albums", ARTIST_ALBUMS);

		return matcher;
	}

	/**
	 * Only creates the helper. Returning true tells the platform the provider loaded, and the
	 * database itself is reached later through getReadableDatabase and getWritableDatabase in the
	 * request methods.
	 */
	@Override
	public boolean onCreate() {
		mOpenHelper = new PelletixDatabase(getContext());
		return true;
	}

	/**
	 * Wipes the whole database when delete is called with the base URI. The helper is closed first
	 * so its connection is released before the file is removed. A new helper is then created, so
	 * later calls reach a fresh database through mOpenHelper instead of the closed one.
	 */
	private void deleteDatabase() {
		mOpenHelper.close();
		Context context = getContext();
		PelletixDatabase.deleteDatabase(context);
		mOpenHelper = new PelletixDatabase(getContext());
	}

	@Override
	public String getType(Uri uri) {
		// Codes that yield a list return a vnd.android.cursor.dir type, and the id and hash paths
		// return an item type. Join codes report the type of the rows they produce, so
		// ALBUMS_WITH_SONGS reports song rather than album and GENRES_WITH_ARTISTS reports artist.
		final int match = sUriMatcher.match(uri);
		switch (match) {
			case ALBUMS:
				return "vnd.android.cursor.dir/vnd.pelletix.album";
			case ALBUMS_WITH_ARTIST:
				return "vnd.android.cursor.dir/vnd.pelletix.album";
			case ALBUMS_WITH_SIMILAR:
				return "vnd.android.cursor.dir/vnd.pelletix.album";
			case ALBUMS_ID:
				return "vnd.android.cursor.item/vnd.pelletix.album";
			case ALBUMS_WITH_SONGS:
				return "vnd.android.cursor.dir/vnd.pelletix.song";

			case ARTISTS:
				return "vnd.android.cursor.dir/vnd.pelletix.artist";
			case ARTISTS_ID:
				return "vnd.android.cursor.item/vnd.pelletix.artist";
			case ARTISTS_WITH_SIMILAR:
				return "vnd.android.cursor.dir/vnd.pelletix.artist";

			case SONGS:
				return "vnd.android.cursor.dir/vnd.pelletix.song";
			case SONGS_ID:
				return "vnd.android.cursor.item/vnd.pelletix.song";
			case SONGS_WITH_ARTIST:
				return "vnd.android.cursor.dir/vnd.pelletix.song";
			case SONGS_WITH_ARTIST_AND_ALBUM:
				return "vnd.android.cursor.dir/vnd.pelletix.song";
			case SONGS_WITH_ARTIST_AND_ALBUM_AND_FAVORITE:
				return "vnd.android.cursor.dir/vnd.pelletix.song";
			case SONGS_WITH_ARTIST_AND_ALBUM_AND_FAVORITE_AND_HISTORY:
				return "vnd.android.cursor.dir/vnd.pelletix.song";

			case PLAYLISTS:
				return "vnd.android.cursor.dir/vnd.pelletix.playlist";
			case PLAYLISTS_ID:
				return "vnd.android.cursor.item/vnd.pelletix.playlist";
			case PLAYLISTS_WITH_SONGS:
				return "vnd.android.cursor.dir/vnd.pelletix.song";

			case GENRES:
				return "vnd.android.cursor.dir/vnd.pelletix.genre";
			case GENRES_ID:
				return "vnd.android.cursor.item/vnd.pelletix.genre";
			case GENRES_WITH_SONGS:
				return "vnd.android.cursor.dir/vnd.pelletix.song";
			case GENRES_WITH_ARTISTS:
				return "vnd.android.cursor.dir/vnd.pelletix.artist";
			case GENRES_WITH_ALBUMS:
				return "vnd.android.cursor.dir/vnd.pelletix.album";

			case PLAYLISTS_SONGS:
				return "vnd.android.cursor.dir/vnd.pelletix.song";
			case FEATURED:
				return "vnd.android.cursor.dir/vnd.pelletix.featured";
			case FEATURED_WITH_ALL:
				return "vnd.android.cursor.dir/vnd.pelletix.featured";
			case SIMILAR_ARTISTS:
				return "vnd.android.cursor.dir/vnd.pelletix.similarartist";
			case SIMILAR_ALBUMS:
				return "vnd.android.cursor.dir/vnd.pelletix.similaralbum";
			case ALBUMS_SONGS:
				return "vnd.android.cursor.dir/vnd.pelletix.albumsongs";
			case CALLS:
				return "vnd.android.cursor.dir/vnd.pelletix.calls";
			case CALLS_HASH:
				return "vnd.android.cursor.item/vnd.pelletix.calls";
			case OFFLINE_MARKS:
				return "vnd.android.cursor.dir/vnd.pelletix.offline_marks";
			case GENRES_SONGS:
				return "vnd.android.cursor.dir/vnd.pelletix.song";
			case GENRES_ARTISTS:
				return "vnd.android.cursor.dir/vnd.pelletix.artist";
			case GENRES_ALBUMS:
				return "vnd.android.cursor.dir/vnd.pelletix.album";
			case FRIENDS:
				return "vnd.android.cursor.dir/vnd.pelletix.friends";
			case FRIENDS_WITH_SONGS:
				return "vnd.android.cursor.dir/vnd.pelletix.song";
			case FRIENDS_FEED:
				return "vnd.android.cursor.dir/vnd.pelletix.friendsfeed";
			case RADIOS:
				return "vnd.android.cursor.dir/vnd.pelletix.radio";
            case RECENT_RADIOS:
                return "vnd.android.cursor.dir/vnd.pelletix.radio";
            case MOODS:
                return "vnd.android.cursor.dir/vnd.pelletix.moods";
			case RADIOS_MOODS:
                return "vnd.android.cursor.dir/vnd.pelletix.radiosmood";
			case KEYWORDS:
				return "vnd.android.cursor.dir/vnd.pelletix.keywords";
			case RADIOS_RECOMMENDED:
				return "vnd.android.cursor.dir/vnd.pelletix.radiosrecommended";
			case PLAYLIST_SONGS_DOWNLOADED:
				return "vnd.android.cursor.dir/vnd.pelletix.song";
			case PLAYLISTS_BY_KEYWORD:
				return "vnd.android.cursor.dir/vnd.pelletix.playlistsbykeyword";
			case ARTIST_SONGS:
				return "vnd.android.cursor.dir/vnd.pelletix.song";
			case FAVORITES:
				return "vnd.android.cursor.dir/vnd.pelletix.favorites";
			case FOLLOWED:
				return "vnd.android.cursor.dir/vnd.pelletix.followed";
			case SYNC_CALLS:
				return "vnd.android.cursor.dir/vnd.pelletix.synccalls";
			case HISTORY_SONGS:
				return "vnd.android.cursor.dir/vnd.pelletix.historysongs";
			// These three cases share one return because each yields album rows.
			case ALBUMS_WITH_FAVORITE:
			case ARTIST_ALBUMS:
			case ARTIST_WITH_ALBUMS:
				return "vnd.android.cursor.dir/vnd.pelletix.album";
			case ARTISTS_WITH_FAVORITE:
				return "vnd.android.cursor.dir/vnd.pelletix.artist";
			case SONGS_WITH_FAVORITE:
			case ARTIST_WITH_SONGS:
				return "vnd.android.cursor.dir/vnd.pelletix.song";
			case PLAYLISTS_WITH_FOLLOWED:
				return "vnd.android.cursor.dir/vnd.pelletix.playlist";
			case PLAYLISTS_BY_KEYWORD_WITH_FOLLOWED:
				return "vnd.android.cursor.dir/vnd.pelletix.playlistsbykeyword";

			// A code registered in the matcher but missing from this switch makes getType throw
			// rather than return null.
			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	/**
	 * Reads use the readable database. buildSimpleSelection fixes the table or join and any id
	 * filter taken from the URI, and the caller's selection and arguments are passed to that same
	 * builder afterwards. For example, querying albums/a1 with selection title=? first gets
	 * id_album=? bound to a1 and then the caller's title filter.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		LogUtils.LOGV(TAG, "query(uri=" + uri + ", proj=" + Arrays.toString(projection) + ") + selectionArgs="+ Arrays.toString(selectionArgs));
		final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		final SelectionBuilder builder = buildSimpleSelection(uri);
		Cursor c = builder.where(selection, selectionArgs)
		 .query(db, projection, sortOrder);
		// The cursor is returned exactly as the builder produced it; no notification URI is set on
		// it here.
		return c;
	}

	/**
	 * Adds one row using one of three write styles chosen by the code: the upsert of
	 * insertOrUpdateById for tables keyed on an id column, insertWithOnConflict with mode 4 for
	 * link tables, and a plain insertOrThrow for featured. The returned URI is a row URI where the
	 * key is known, the request URI for the radio and mood tables, and the table content URI
	 * otherwise.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		LogUtils.LOGV(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int match = sUriMatcher.match(uri);
		Uri retUri;
		// Stamping changes the caller's ContentValues before the switch, so the stamped
		// last_modified goes into both the insert and any update fallback. For an unknown URI
		// nothing is stamped and the default branch throws.
		updateTimestamp(sUriMatcher.match(uri), values);
		switch (match) {
			case ALBUMS: {
				// Example: the first insert of values with id_album a1 adds the row. A later
				// insert with a1 that fails on a constraint becomes an update of the a1 row. In
				// both cases the returned URI is built from a1 and observers of the request URI
				// are notified.
				insertOrUpdateById(db, uri, "albums", values, "id_album");
				getContext().getContentResolver().notifyChange(uri, null, false);
				retUri = PelletixContract.Albums.buildAlbumUri(values.getAsString("id_album"));
				break;
			}
			case SONGS: {
				insertOrUpdateById(db, uri, "songs", values, "id_song");
				getContext().getContentResolver().notifyChange(uri, null, false);
				retUri = PelletixContract.Songs.buildSongUri(values.getAsString("id_song"));
				break;
			}
			case ARTISTS: {
				insertOrUpdateById(db, uri, "artists", values, "id_artist");
				getContext().getContentResolver().notifyChange(uri, null, false);
				retUri = PelletixContract.Artists.buildArtistUri(values.getAsString("id_artist"));
				break;
			}
			case GENRES: {
				insertOrUpdateById(db, uri, "genres", values, "id_genre");
				getContext().getContentResolver().notifyChange(uri, null, false);
				retUri = PelletixContract.Genres.buildGenresUri(values.getAsString("id_genre"));
				break;
			}
			case PLAYLISTS: {
				insertOrUpdateById(db, uri, "playlists", values, "id_playlist");
				getContext().getContentResolver().notifyChange(uri, null, false);
				retUri = PelletixContract.Playlists.buildPlaylistUri(values.getAsString("id_playlist"));
				break;
			}
			case PLAYLISTS_SONGS: {
				// db is declared as SQLiteDatabase, so this test holds for any non-null db and the
				// write goes through SQLiteInstrumentation; every insert below uses the same
				// two-branch shape. The row id the call returns is never read, so the caller gets
				// the same table URI whether or not a row was added.
				if ( db instanceof SQLiteDatabase ) {
					SQLiteInstrumentation.insertWithOnConflict( (SQLiteDatabase)db, "playlist_songs", (String) null, values, 4) ;
				} else {
					db.insertWithOnConflict("playlist_songs", (String) null, values, 4) ;
				}
				getContext().getContentResolver().notifyChange(uri, null, false);
				// Link rows have no single key, so the table content URI is returned instead of a
				// row URI.
				retUri = PelletixContract.PlaylistSongs.CONTENT_URI;
				break;
			}
			case FEATURED: {
				if ( db instanceof SQLiteDatabase ) {
					// Unlike the link tables, featured uses insertOrThrow with no update fallback.
					// A constraint violation reaches the caller as an exception and, inside
					// applyBatch, aborts the whole batch.
					SQLiteInstrumentation.insertOrThrow( (SQLiteDatabase)db, "featured", (String) null, values) ;
				} else {
					db.insertOrThrow("featured", (String) null, values) ;
				}
				getContext().getContentResolver().notifyChange(uri, null, false);
				retUri = PelletixContract.Featured.CONTENT_URI;
				break;
			}
			case SIMILAR_ARTISTS: {
				if ( db instanceof SQLiteDatabase ) {
					SQLiteInstrumentation.insertWithOnConflict( (SQLiteDatabase)db, "similar_artists", (String) null, values, 4) ;
				} else {
					db.insertWithOnConflict("similar_artists", (String) null, values, 4) ;
				}
				getContext().getContentResolver().notifyChange(uri, null, false);
				retUri = PelletixContract.SimilarArtists.CONTENT_URI;
				break;
			}
			case SIMILAR_ALBUMS: {
				if ( db instanceof SQLiteDatabase ) {
					SQLiteInstrumentation.insertWithOnConflict( (SQLiteDatabase)db, "similar_albums", (String) null, values, 4) ;
				} else {
					db.insertWithOnConflict("similar_albums", (String) null, values, 4) ;
				}
				getContext().getContentResolver().notifyChange(uri, null, false);
				retUri = PelletixContract.SimilarAlbums.CONTENT_URI;
				break;
			}
			case ALBUMS_SONGS: {
				if ( db instanceof SQLiteDatabase ) {
					SQLiteInstrumentation.insertWithOnConflict( (SQLiteDatabase)db, "album_songs", (String) null, values, 4) ;
				} else {
					db.insertWithOnConflict("album_songs", (String) null, values, 4) ;
				}

				getContext().getContentResolver().notifyChange(uri, null, false);
				retUri = PelletixContract.AlbumSongs.CONTENT_URI;
				break;
			}
			case CALLS: {
				// Keyed on hash, so a second call record with the same hash updates the first one
				// in place. The returned URI ends in that hash, which the CALLS_HASH path reads
				// back.
				insertOrUpdateById(db, uri, "calls", values, "hash");
				getContext().getContentResolver().notifyChange(uri, null, false);
				retUri = PelletixContract.Calls.buildHashUri(values.getAsString("hash"));
				break;
			}
			case OFFLINE_MARKS: {
				// Keyed on id_song, so each song has its mark updated in place; the table URI is
				// returned rather than a per-song one.
				insertOrUpdateById(db, uri, "offline_marks", values, "id_song");
				getContext().getContentResolver().notifyChange(uri, null, false);
				retUri = PelletixContract.OfflineMarks.CONTENT_URI;
				break;
			}
			case GENRES_SONGS: {
				if ( db instanceof SQLiteDatabase ) {
					SQLiteInstrumentation.insertWithOnConflict( (SQLiteDatabase)db, "genre_songs", (String) null, values, 4) ;
				} else {
					db.insertWithOnConflict("genre_songs", (String) null, values, 4) ;
				}
				getContext().getContentResolver().notifyChange(uri, null, false);
				retUri = PelletixContract.GenreSongs.CONTENT_URI;
				break;
			}
			case GENRES_ALBUMS: {
				if ( db instanceof SQLiteDatabase ) {
					SQLiteInstrumentation.insertWithOnConflict( (SQLiteDatabase)db, "genre_albums", (String) null, values, 4) ;
				} else {
					db.insertWithOnConflict("genre_albums", (String) null, values, 4) ;
				}
				getContext().getContentResolver().notifyChange(uri, null, false);
				retUri = PelletixContract.GenreAlbums.CONTENT_URI;
				break;
			}
			case GENRES_ARTISTS: {
				if ( db instanceof SQLiteDatabase ) {
					SQLiteInstrumentation.insertWithOnConflict( (SQLiteDatabase)db, "genre_artists", (String) null, values, 4) ;
				} else {
					db.insertWithOnConflict("genre_artists", (String) null, values, 4) ;
				}
				getContext().getContentResolver().notifyChange(uri, null, false);
				retUri = PelletixContract.GenreArtists.CONTENT_URI;
				break;
			}
			case FRIENDS: {
				// Friends are keyed on username, and the returned URI is built from that name.
				insertOrUpdateById(db, uri, "friends", values, "username");
				getContext().getContentResolver().notifyChange(uri, null, false);
				retUri = PelletixContract.Friends.buildFriendsUri(values.getAsString("username"));
				break;
			}
			case FRIENDS_FEED: {
				if ( db instanceof SQLiteDatabase ) {
					SQLiteInstrumentation.insertWithOnConflict( (SQLiteDatabase)db, "friends_feed", (String) null, values, 4) ;
				} else {
					db.insertWithOnConflict("friends_feed", (String) null, values, 4) ;
				}
				getContext().getContentResolver().notifyChange(uri, null, false);
				retUri = PelletixContract.FriendsFeed.CONTENT_URI;
				break;
			}

			case RADIOS: {
				// The radio and mood tables return the request URI itself, so callers get no
				// per-row URI from these inserts.
				insertOrUpdateById(db, uri, "radios", values, "radios_identifier");
				getContext().getContentResolver().notifyChange(uri, null, false);
				retUri = uri;
				break;
			}
			case MOODS: {
				insertOrUpdateById(db, uri, "moods", values, "identifier");
				getContext().getContentResolver().notifyChange(uri, null, false);
				retUri = uri;
				break;
			}
            case RECENT_RADIOS: {
                insertOrUpdateById(db, uri, "radio_recent", values, "identifier");
                getContext().getContentResolver().notifyChange(uri, null, false);
                retUri = uri;
                break;
            }
			case RADIOS_MOODS: {
                insertOrUpdateById(db, uri, "radios_mood", values, "identifier");
                getContext().getContentResolver().notifyChange(uri, null, false);
                retUri = uri;
                break;
            }

			case KEYWORDS: {
				// Keyed on keyword_id; the keywords table URI is returned whatever the id.
				insertOrUpdateById(db, uri, "keywords", values, "keyword_id");
				getContext().getContentResolver().notifyChange(uri, null, false);
				retUri = PelletixContract.Keywords.CONTENT_URI;
				break;
			}

			case RADIOS_RECOMMENDED: {
				insertOrUpdateById(db, uri, "radios_recommended", values, "radios_identifier");
				getContext().getContentResolver().notifyChange(uri, null, false);
				retUri = uri;
				break;
			}

			// Unlike friends_feed and followed, this link table is in updateTimestamp's list, so
			// each row added here carries last_modified.
			case PLAYLIST_SONGS_DOWNLOADED: {
				if ( db instanceof SQLiteDatabase ) {
					SQLiteInstrumentation.insertWithOnConflict( (SQLiteDatabase)db, "playlist_songs_downloaded", (String) null, values, 4) ;
				} else {
					db.insertWithOnConflict("playlist_songs_downloaded", (String) null, values, 4) ;
				}
				getContext().getContentResolver().notifyChange(uri, null, false);
				retUri = PelletixContract.PlaylistSongsDownloaded.CONTENT_URI;
				break;
			}

			case PLAYLISTS_BY_KEYWORD: {
				if ( db instanceof SQLiteDatabase ) {
					SQLiteInstrumentation.insertWithOnConflict( (SQLiteDatabase)db, "playlists_by_keywords", (String) null, values, 4) ;
				} else {
					db.insertWithOnConflict("playlists_by_keywords", (String) null, values, 4) ;
				}
				getContext().getContentResolver().notifyChange(uri, null, false);
				retUri = PelletixContract.PlaylistsByKeyword.CONTENT_URI;
				break;
			}

			case ARTIST_SONGS: {
				if ( db instanceof SQLiteDatabase ) {
					SQLiteInstrumentation.insertWithOnConflict( (SQLiteDatabase)db, "artist_songs", (String) null, values, 4) ;
				} else {
					db.insertWithOnConflict("artist_songs", (String) null, values, 4) ;
				}
				getContext().getContentResolver().notifyChange(uri, null, false);
				retUri = PelletixContract.ArtistsSongs.CONTENT_URI;
				break;
			}

			case ARTIST_ALBUMS: {
				if ( db instanceof SQLiteDatabase ) {
					SQLiteInstrumentation.insertWithOnConflict( (SQLiteDatabase)db, "artist_albums", (String) null, values, 4) ;
				} else {
					db.insertWithOnConflict("artist_albums", (String) null, values, 4) ;
				}
				getContext().getContentResolver().notifyChange(uri, null, false);
				retUri = PelletixContract.ArtistsAlbums.CONTENT_URI;
				break;
			}

			// This branch does not call notifyChange: a new favorite notifies nobody, while one
			// that falls back to update() notifies through update(). The fallback selects on
			// entity_identifier alone, so it updates every favorites row with that identifier,
			// whatever its favorited_type.
			case FAVORITES:
				insertOrUpdateById(db, uri, "favorites", values, "entity_identifier");
				retUri = PelletixContract.Favorites.CONTENT_URI;
				break;

			// No notifyChange here either, so observers of followed hear nothing from an insert.
			case FOLLOWED:
				if ( db instanceof SQLiteDatabase ) {
					SQLiteInstrumentation.insertWithOnConflict( (SQLiteDatabase)db, "followed", (String) null, values, 4) ;
				} else {
					db.insertWithOnConflict("followed", (String) null, values, 4) ;
				}
				retUri = PelletixContract.Followed.CONTENT_URI;
				break;

			// Keyed on method, so a second sync call for the same method updates the earlier row
			// instead of adding one.
			case SYNC_CALLS:
				insertOrUpdateById(db, uri, "sync_calls", values, "method");
				getContext().getContentResolver().notifyChange(uri, null, false);
				retUri = PelletixContract.SyncCalls.CONTENT_URI;
				break;

			// Keyed on id_song; as with favorites, only the update fallback sends a notification.
			case HISTORY_SONGS:
				insertOrUpdateById(db, uri, "history", values, "id_song");
				retUri = PelletixContract.HistorySongs.CONTENT_URI;
				break;

			default: {
				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
		}
		return retUri;
	}

	/**
	 * Perform an SQLite "insert" using the given values. If there exists a row
	 * with the same ID, it is updated with these new values instead. This is
	 * used where {@link ContentProvider#insert(Uri, ContentValues)} calls are
	 * intended to be an "update or insert" operation.
	 */
	private void insertOrUpdateById(SQLiteDatabase db, Uri uri, String table,
									ContentValues values, String idColumn) throws SQLException {
		// SQLiteConstraintException covers any constraint failure, not only a duplicate key. A
		// failure on another column also lands in the fallback, which then overwrites the row with
		// the same id if one exists and rethrows if none does.
		try {
			if ( db instanceof SQLiteDatabase ) {
				SQLiteInstrumentation.insertOrThrow( (SQLiteDatabase)db, table, (String) null, values) ;
			} else {
				db.insertOrThrow(table, (String) null, values) ;
			}
		} catch (SQLiteConstraintException e) {
			// This goes through this provider's own update(), so the same URI picks the table,
			// last_modified is stamped again and a change notification is sent before insert()
			// sends its own. A failing update() throws its own exception; one that finds no row
			// returns 0, which leads to the rethrow below.
			int nrRows = update(uri, values, idColumn + "=?",
					new String[] { values.getAsString(idColumn) });
			// Example: inserting id_song s9 with title T into songs when s9 already exists makes
			// the insert fail; update(uri, values, "id_song=?", {"s9"}) then returns 1 and this
			// method returns normally. If no s9 row exists the count is 0 and the insert's
			// exception reaches insert()'s caller.
			if (nrRows == 0) {
				// Nothing was updated, so rethrow the original insert conflict.
				throw e;
			}
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Stamping depends on the URI code, not on the table. Updating a row through songs stamps
		// last_modified, but the same row updated through songs/s9 (SONGS_ID) keeps its old stamp.
		LogUtils.LOGV(TAG, "update(uri=" + uri + ", values=" + values.toString() + ")");
		updateTimestamp(sUriMatcher.match(uri), values);
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final SelectionBuilder builder = buildSimpleSelection(uri);
		int retVal = 0;
		try {
			// A failure here, for any URI, is logged and reaches the caller, so a batch that holds
			// the update is rolled back; no notification is sent for it.
			retVal = builder.where(selection, selectionArgs).update(db, values);
		}
		catch (Exception e) {
			LogUtils.LOGE(TAG,"Error when saving list of keywords to db.");
			throw e;
		}
		// Observers of the URI are notified even when no row matched and retVal is 0.
		getContext().getContentResolver().notifyChange(uri, null, false);
		return retVal;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		LogUtils.LOGV(TAG, "delete(uri=" + uri + ")");
		// The test compares references, so only the BASE_CONTENT_URI object itself wipes the
		// database; an equal Uri built elsewhere goes on to buildSimpleSelection. The 1 returned
		// is fixed and does not count rows.
		if (uri == PelletixContract.BASE_CONTENT_URI) {
			// Handle whole database deletes
			deleteDatabase();
			getContext().getContentResolver().notifyChange(uri, null, false);
			return 1;
		}
		// For every other URI the number of deleted rows is returned, and observers are notified
		// even when that number is 0.
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final SelectionBuilder builder = buildSimpleSelection(uri);
		int retVal = builder.where(selection, selectionArgs).delete(db);
		getContext().getContentResolver().notifyChange(uri, null, false);
		return retVal;
	}

	/**
	 * Apply the given set of {@link ContentProviderOperation}, executing inside
	 * a {@link SQLiteDatabase} transaction. All changes will be rolled back if
	 * any single one fails.
	 */
	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// The change notifications sent by insert, update and delete during the loop go out as
		// each operation runs, before endTransaction, and are not withdrawn if the batch rolls
		// back.
		db.beginTransaction();
		try {
			final int numOperations = operations.size();
			// Slot i stays empty until operation i runs, so a back-reference can only point at an
			// operation earlier in the list.
			final ContentProviderResult[] results = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++) {
				// Operations run in list order, and passing results lets an operation use a
				// back-reference to an earlier result. An exception from any one skips
				// setTransactionSuccessful, so endTransaction rolls all of them back, a failure
				// inside update() too.
				results[i] = operations.get(i).apply(this, results, i);
			}
			// Reached only once every operation has returned, so it marks the whole batch for
			// commit at endTransaction.
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Build a simple {@link SelectionBuilder} to match the requested {@link Uri}.
	 * It is used by {@link #query}, {@link #update}, and {@link #delete}.
	 */
	private SelectionBuilder buildSimpleSelection(Uri uri) {
		// Each call gets a new builder, so no table or filter from one request carries into the
		// next.
		final SelectionBuilder builder = new SelectionBuilder();
		final int match = sUriMatcher.match(uri);
		switch (match) {
			case SIMILAR_ALBUMS: {
				return builder.table("similar_albums");
			}
			case SIMILAR_ARTISTS: {
				return builder.table("similar_artists");
			}
			case ALBUMS_SONGS: {
				return builder.table("album_songs")
						.mapToTable("favorites_position", "favorites");
			}
			case ALBUMS: {
				return builder.table("albums");
			}
			case GENRES_WITH_ALBUMS: {
				// Starts from genre_albums, so every link row is kept; the LEFT joins leave album,
				// artist and favorites columns null where nothing matches. Columns such as _id and
				// id_album exist in more than one of the joined tables, as the ON clauses show,
				// and each mapToTable names the table such a column is taken from.
				return builder.table("genre_albums LEFT OUTER JOIN albums"
						+ " ON albums.id_album = genre_albums.id_album"
						+ " LEFT OUTER JOIN artists"
						+ " ON albums.id_artist=artists.id_artist"
						+ " LEFT JOIN favorites"
						+ " ON albums.id_album = favorites.entity_identifier"
						+ " AND favorites.favorited_type = \"album\"")
						.mapToTable("_id", "genre_albums")
						.mapToTable("id_album", "albums")
						.mapToTable("id_artist", "artists")
						.mapToTable("entity_identifier", "favorites");
			}
			case GENRES_WITH_ARTISTS: {
				return builder.table("genre_artists LEFT OUTER JOIN artists"
						+ " ON artists.id_artist = genre_artists.id_artist"
						+ " LEFT JOIN favorites"
						+ " ON artists.id_artist = favorites.entity_identifier"
						+ " AND favorites.favorited_type = \"artist\"")
						.mapToTable("_id", "genre_artists")
						.mapToTable("id_artist", "artists")
						.mapToTable("entity_identifier", "favorites");
			}
			// A featured row can hold the id of an artist, album, playlist, song or radio. Each
			// target is LEFT joined, so the row keeps its featured columns and gets nulls for
			// targets it does not reference.
			case FEATURED_WITH_ALL: {
				return builder.table("featured LEFT OUTER JOIN artists"
						+ " ON artists.id_artist=featured.id_artist"
						+ " LEFT OUTER JOIN albums"
						+ " ON albums.id_album=featured.id_album"
						+ " LEFT OUTER JOIN playlists"
						+ " ON playlists.id_playlist=featured.id_playlist"
						+ " LEFT OUTER JOIN songs"
						+ " ON songs.id_song=featured.id_song"
						+ " LEFT OUTER JOIN radios"
						+ " ON radios.radios_identifier=featured.radios_identifier")
						.mapToTable("_id", "featured")
						.mapToTable("id_album", "albums")
						.mapToTable("id_artist", "artists")
						.mapToTable("id_song", "songs")
						.mapToTable("id_playlist", "playlists")
						.mapToTable("radios_identifier", "radios");
			}
			// The bare featured table, used for plain inserts, updates and deletes, without the
			// joined targets.
			case FEATURED: {
				return builder.table("featured");
			}
			// The favorited_type test sits in the ON clause, so albums without a favorite still
			// appear with null favorites columns; moved into WHERE, it would drop them. SQLite
			// reads "album" in double quotes as a column name first and as text only when no
			// joined table has such a column.
			case ALBUMS_WITH_ARTIST: {
				return builder.table("albums LEFT OUTER JOIN artists"
						+ " ON albums.id_artist=artists.id_artist"
						+ " LEFT JOIN favorites"
						+ " ON albums.id_album = favorites.entity_identifier"
						+ " AND favorites.favorited_type = \"album\"")
						.mapToTable("_id", "albums")
						.mapToTable("id_album", "albums")
						.mapToTable("id_artist", "artists")
						.mapToTable("favorites_position", "favorites");
			}
			// The id PelletixContract extracts from the URI is bound to the placeholder rather
			// than written into the SQL text; for albums/a1 the filter is id_album=? with a1.
			case ALBUMS_ID: {
				String blockId = PelletixContract.Albums.getAlbumId(uri);
				return builder.table("albums")
						.where("id_album=?", blockId);
			}
			case ALBUMS_WITH_FAVORITE: {
				return builder.table("albums LEFT OUTER JOIN favorites"
						+ " ON albums.id_album = favorites.entity_identifier"
						+ " AND favorites.favorited_type = \"album\"")
						.mapToTable("_id", "albums")
						.mapToTable("id_album", "albums")
						.mapToTable("favorites_position", "favorites");
			}
			// Rows come from similar_albums, each joined to the album named by id_album_similar,
			// so the result lists the similar albums rather than the source album.
			case ALBUMS_WITH_SIMILAR: {
				return builder.table("similar_albums LEFT OUTER JOIN albums"
						+ " ON albums.id_album=similar_albums.id_album_similar"
						+ " LEFT OUTER JOIN artists"
						+ " ON artists.id_artist=albums.id_artist"
						+ " LEFT JOIN favorites"
						+ " ON albums.id_album = favorites.entity_identifier"
						+ " AND favorites.favorited_type = \"album\"")
						.mapToTable("_id", "albums")
						.mapToTable("id_album", "albums")
						.mapToTable("favorites_position", "favorites");
			}
			// The album columns follow the link row's id_album, while the artist follows the
			// song's own id_artist, so a song linked to an album keeps its own artist.
			case ALBUMS_WITH_SONGS: {
				return builder.table("album_songs LEFT OUTER JOIN songs"
						+ " ON songs.id_song=album_songs.id_song"
						+ " LEFT OUTER JOIN artists"
						+ " ON songs.id_artist=artists.id_artist"
						+ " LEFT OUTER JOIN albums"
						+ " ON albums.id_album=album_songs.id_album"
						+ " LEFT JOIN favorites"
						+ " ON songs.id_song = favorites.entity_identifier"
						+ " AND favorites.favorited_type = \"song\"")
						.mapToTable("_id", "album_songs")
						.mapToTable("id_album", "albums")
						.mapToTable("id_song", "songs")
						.mapToTable("favorites_position", "favorites");
			}
			case SONGS_WITH_ARTIST: {
				return builder.table("songs LEFT OUTER JOIN artists"
						+ " ON songs.id_artist=artists.id_artist"
						+ " LEFT JOIN favorites"
						+ " ON songs.id_song = favorites.entity_identifier"
						+ " AND favorites.favorited_type = \"song\"")
						.mapToTable("_id", "songs")
						.mapToTable("id_song", "songs")
						.mapToTable("id_artist", "artists")
						.mapToTable("favorites_position", "favorites");
			}
			// The joins match SONGS_WITH_ARTIST_AND_ALBUM_AND_FAVORITE below; this variant maps no
			// favorites column.
			case SONGS_WITH_ARTIST_AND_ALBUM: {
				return builder.table("songs LEFT OUTER JOIN artists"
						+ " ON songs.id_artist=artists.id_artist"
						+ " LEFT JOIN albums"
						+ " ON songs.id_album=albums.id_album"
						+ " LEFT JOIN favorites"
						+ " ON songs.id_song = favorites.entity_identifier"
						+ " AND favorites.favorited_type = \"song\"")
						.mapToTable("_id", "songs")
						.mapToTable("id_song", "songs")
						.mapToTable("id_artist", "artists")
						.mapToTable("_id", "songs")
						.mapToTable("id_album", "albums");
			}
			case SONGS_WITH_ARTIST_AND_ALBUM_AND_FAVORITE: {
				return builder.table("songs LEFT OUTER JOIN artists"
						+ " ON songs.id_artist=artists.id_artist"
						+ " LEFT JOIN albums"
						+ " ON songs.id_album=albums.id_album"
						+ " LEFT JOIN favorites"
						+ " ON songs.id_song = favorites.entity_identifier"
						+ " AND favorites.favorited_type = \"song\"")
						.mapToTable("_id", "songs")
						.mapToTable("id_song", "songs")
						.mapToTable("id_artist", "artists")
						.mapToTable("id_album", "albums")
						.mapToTable("entity_identifier", "favorites")
						.mapToTable("favorited_type", "favorites");
			}
			case ARTIST_WITH_SONGS: {
				return builder.table("artist_songs LEFT OUTER JOIN songs"
						+ " ON songs.id_song=artist_songs.id_song"
						+ " LEFT OUTER JOIN artists"
						+ " ON songs.id_artist=artists.id_artist"
						+ " LEFT OUTER JOIN albums"
						+ " ON songs.id_album=albums.id_album"
						+ " LEFT JOIN favorites"
						+ " ON songs.id_song = favorites.entity_identifier"
						+ " AND favorites.favorited_type = \"song\"")
						.mapToTable("_id", "artist_songs")
						.mapToTable("id_song", "songs")
						.mapToTable("id_artist", "artists")
						.mapToTable("id_album", "albums")
						.mapToTable("favorites_position", "favorites");
			}
			// Here favorites is matched on the artist's id with type artist, so the favorite
			// columns on each album row reflect whether that album's artist is a favorite.
			case ARTIST_WITH_ALBUMS:
				return builder.table("artist_albums LEFT OUTER JOIN albums"
						+ " ON albums.id_album=artist_albums.id_album"
						+ " LEFT OUTER JOIN artists"
						+ " ON albums.id_artist=artists.id_artist"
						+ " LEFT JOIN favorites"
						+ " ON artists.id_artist = favorites.entity_identifier"
						+ " AND favorites.favorited_type = \"artist\"")
						.mapToTable("_id", "artist_albums")
						.mapToTable("id_album", "albums")
						.mapToTable("id_artist", "artists")
						.mapToTable("favorites_position", "favorites");
			case SONGS_WITH_FAVORITE: {
				return builder.table("songs LEFT OUTER JOIN favorites"
						+ " ON songs.id_song = favorites.entity_identifier"
						+ " AND favorites.favorited_type = \"song\"")
						.mapToTable("_id", "songs")
						.mapToTable("id_song", "songs")
						.mapToTable("favorites_position", "favorites");
			}
			// history is joined on id_song alone, so a song with several history rows appears once
			// per row.
			case SONGS_WITH_ARTIST_AND_ALBUM_AND_FAVORITE_AND_HISTORY: {
				return builder.table("songs LEFT OUTER JOIN artists"
						+ " ON songs.id_artist=artists.id_artist"
						+ " LEFT JOIN albums"
						+ " ON songs.id_album=albums.id_album"
						+ " LEFT JOIN favorites"
						+ " ON songs.id_song = favorites.entity_identifier"
						+ " AND favorites.favorited_type = \"song\""
						+ " LEFT JOIN history"
						+ " ON songs.id_song=history.id_song")
						.mapToTable("_id", "songs")
						.mapToTable("id_song", "songs")
						.mapToTable("id_artist", "artists")
						.mapToTable("id_album", "albums")
						.mapToTable("entity_identifier", "favorites")
						.mapToTable("favorited_type", "favorites")
						.mapToTable("username", "history");
			}
			// For songs/s9 the filter is id_song=? bound to s9.
			case SONGS_ID: {
				String songId = PelletixContract.Songs.getSongId(uri);
				return builder.table("songs")
						.where("id_song=?", songId)
						.mapToTable("favorites_position", "favorites");
			}
			case SONGS: {
				return builder.table("songs");
			}
			case ARTISTS_WITH_FAVORITE: {
				return builder.table("artists LEFT OUTER JOIN favorites"
						+ " ON artists.id_artist = favorites.entity_identifier"
						+ " AND favorites.favorited_type = \"artist\"")
						.mapToTable("_id", "artists")
						.mapToTable("id_artist", "artists")
						.mapToTable("favorites_position", "favorites");
			}
			// Rows are the similar artists joined through id_artist_similar; favorites is joined,
			// but none of its columns is mapped here.
			case ARTISTS_WITH_SIMILAR: {
				return builder.table("similar_artists LEFT OUTER JOIN artists"
						+ " ON artists.id_artist=similar_artists.id_artist_similar"
						+ " LEFT OUTER JOIN favorites"
						+ " ON artists.id_artist = favorites.entity_identifier"
						+ " AND favorites.favorited_type = \"artist\"")
						.mapToTable("_id", "similar_artists")
						.mapToTable("id_artist", "artists");
			}
			case ARTISTS_ID: {
				String artistId = PelletixContract.Artists.getArtistId(uri);
				return builder.table("artists")
						.where("id_artist=?", artistId);
			}
			case ARTISTS: {
				return builder.table("artists")
						.mapToTable("favorites_position", "favorites");
			}
			// Genre link rows joined to their songs, each song's artist and album, and the song's
			// favorite entry.
			case GENRES_WITH_SONGS: {
				return builder.table("genre_songs LEFT OUTER JOIN songs"
						+ " ON songs.id_song=genre_songs.id_song"
						+ " LEFT OUTER JOIN artists"
						+ " ON songs.id_artist=artists.id_artist"
						+ " LEFT OUTER JOIN albums"
						+ " ON songs.id_album=albums.id_album"
						+ " LEFT JOIN favorites"
						+ " ON songs.id_song = favorites.entity_identifier"
						+ " AND favorites.favorited_type = \"song\"")
						.mapToTable("_id", "genre_songs")
						.mapToTable("id_song", "songs")
						.mapToTable("id_artist", "artists")
						.mapToTable("id_album", "albums");
			}
			case GENRES_ID: {
				String genreId = PelletixContract.Genres.getGenresId(uri);
				return builder.table("genres")
						.where("id_genre=?", genreId);
			}
			case GENRES: {
				return builder.table("genres");
			}
			case PLAYLISTS_WITH_SONGS: {
				return builder.table("playlist_songs LEFT OUTER JOIN songs"
						+ " ON songs.id_song=playlist_songs.id_song"
						+ " LEFT OUTER JOIN artists"
						+ " ON songs.id_artist=artists.id_artist"
						+ " LEFT OUTER JOIN albums"
						+ " ON songs.id_album=albums.id_album"
						+ " LEFT JOIN favorites"
						+ " ON songs.id_song = favorites.entity_identifier"
						+ " AND favorites.favorited_type = \"song\"")
						.mapToTable("_id", "playlist_songs")
						.mapToTable("id_song", "songs")
						.mapToTable("id_artist", "artists")
						.mapToTable("id_album", "albums")
						.mapToTable("favorites_position", "favorites");
			}
			// followed rows join only when both the playlist id and the followed_type playlist
			// match, so unfollowed playlists appear with null followed columns.
			case PLAYLISTS_BY_KEYWORD_WITH_FOLLOWED:
				return builder.table("playlists_by_keywords LEFT OUTER JOIN followed"
						+ " ON playlists_by_keywords.id_playlist=followed.entity_identifier"
						+ " AND followed.followed_type = \"playlist\"")
						.mapToTable("entity_identifier", "followed");
			case PLAYLISTS_WITH_FOLLOWED:
				return builder.table("playlists LEFT OUTER JOIN followed"
						+ " ON playlists.id_playlist=followed.entity_identifier"
						+ " AND followed.followed_type = \"playlist\"")
						.mapToTable("entity_identifier", "followed");
			// For playlists/p1 the filter is id_playlist=? bound to p1.
			case PLAYLISTS_ID: {
				String playlistId = PelletixContract.Playlists.getPlaylistId(uri);
				return builder.table("playlists")
						.where("id_playlist=?", playlistId);
			}
			case PLAYLISTS: {
				return builder.table("playlists");
			}
			// Reads back the URI that insert returns for CALLS: the hash segment is bound as the
			// filter value.
			case CALLS_HASH: {
				String hash = PelletixContract.Calls.getHash(uri);
				return builder.table("calls")
						.where("hash=?", hash);
			}
			case CALLS: {
				return builder.table("calls");
			}
			case OFFLINE_MARKS: {
				return builder.table("offline_marks");
			}
			case GENRES_SONGS: {
				return builder.table("genre_songs");
			}
			case GENRES_ARTISTS: {
				return builder.table("genre_artists");
			}
			case GENRES_ALBUMS: {
				return builder.table("genre_albums");
			}
			case PLAYLISTS_SONGS: {
				return builder.table("playlist_songs")
						.mapToTable("favorites_position", "favorites");
			}
			case FRIENDS: {
				return builder.table("friends");
			}
			// The INNER JOIN to friends drops feed rows whose username has no friends row, unlike
			// the LEFT joins to songs, artists, albums and favorites that follow it.
			case FRIENDS_WITH_SONGS: {
				return builder.table("friends_feed INNER JOIN friends"
						+ " ON friends_feed.username = friends.username"
						+ " LEFT OUTER JOIN songs"
						+ " ON songs.id_song = friends_feed.id_song"
						+ " LEFT OUTER JOIN artists"
						+ " ON songs.id_artist=artists.id_artist"
						+ " LEFT OUTER JOIN albums"
						+ " ON songs.id_album=albums.id_album"
						+ " LEFT JOIN favorites"
						+ " ON songs.id_song = favorites.entity_identifier"
						+ " AND favorites.favorited_type = \"song\"")
						.mapToTable("_id", "friends")
						.mapToTable("_id", "friends_feed")
						.mapToTable("id_song", "songs")
						.mapToTable("id_artist", "artists")
						.mapToTable("id_album", "albums");
			}
			case FRIENDS_FEED: {
				return builder.table("friends_feed");
			}
			case RADIOS: {
				return builder.table("radios");
			}
			case KEYWORDS: {
				return builder.table("keywords");
			}
			case RADIOS_RECOMMENDED: {
				return builder.table("radios_recommended");
			}
			case PLAYLIST_SONGS_DOWNLOADED: {
				return builder.table("playlist_songs_downloaded");
			}
			case PLAYLISTS_BY_KEYWORD: {
				return builder.table("playlists_by_keywords");
			}
			case ARTIST_SONGS: {
				return builder.table("artist_songs")
						.mapToTable("favorites_position", "favorites");
			}
			case ARTIST_ALBUMS: {
				return builder.table("artist_albums");
			}
			case FAVORITES:
				return builder.table("favorites");
			case FOLLOWED:
				return builder.table("followed");
			case SYNC_CALLS:
				return builder.table("sync_calls");
			case HISTORY_SONGS:
				return builder.table("history");
			case MOODS:
                return builder.table("moods");
            case RADIOS_MOODS:
                return builder.table("radios_mood");
            case RECENT_RADIOS:
                return builder.table("radio_recent");
			// query, update and delete throw here for an unmatched URI before any SQL runs.
			default: {
				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
		}
	}

	/**
	 * Updates timestamp column so we know the table has been updated.
	 */
	private void updateTimestamp(int uriMatch, ContentValues values) {
		// Only these codes are stamped. Every other code leaves values unchanged, including the id
		// paths such as SONGS_ID and keyed tables such as CALLS and FRIENDS. Each table behind a
		// listed code must accept a last_modified column, because the value goes into the write.
		switch (uriMatch) {
			case ALBUMS:
			case ARTISTS:
			case SONGS:
			case PLAYLISTS:
			case ALBUMS_SONGS:
			case SIMILAR_ALBUMS:
			case GENRES_SONGS:
			case GENRES_ALBUMS:
			case GENRES_ARTISTS:
			case ARTIST_SONGS:
			case PLAYLIST_SONGS_DOWNLOADED:
			case PLAYLISTS_SONGS:
			case SIMILAR_ARTISTS: {
				// Milliseconds since the epoch, and put replaces any last_modified the caller set.
				// An insert through SONGS that falls back to update is stamped twice, and the
				// second stamp is the one that reaches the row; the caller's ContentValues keeps
				// the key afterwards.
				values.put("last_modified", Long.valueOf(System.currentTimeMillis()));
				break;
			}
		}
	}
}
