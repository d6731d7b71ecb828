/*
 * Defines the fixed names that a content provider and its callers must agree on: one authority, a
 * content URI per data set, MIME type strings, SQL column names and ready-made ORDER BY clauses.
 * Each public nested class pairs a base URI with two type strings and some sort clauses. The base
 * URI is BASE_CONTENT_URI plus one PATH_ segment. Each class inherits its column names from a
 * package-private interface plus BaseColumns. Static helpers build item or variant URIs by
 * appending one more segment, and matching getters read that segment back from position 1. Sort
 * clauses qualify columns with names from Tables, so they only fit queries whose FROM clause uses
 * those table names.
 */
package ro.pelletix.music.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds only static final constants, nested classes and interfaces, so every value is fixed when
 * the class loads and shared by all callers.
 */
public class PelletixContract {
	/**
	 * Must equal the authority the provider is registered under. If they differ, ContentResolver
	 * calls on every URI below find no provider.
	 */
	public static final String CONTENT_AUTHORITY = "ro.pelletix.music";
	
	public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

	/** State values for DatabaseHelper.setFavoriteState. */
	public static final int TRUE = 1;
	public static final int FALSE = 0;
	
	/**
	 * Path segments appended after the authority, visible only in this package and to subclasses.
	 * A path value is not always the table name: history_songs pairs with table history,
	 * recent_radios with radio_recent, and playlists_by_keyword with playlists_by_keywords.
	 */
	protected static final String PATH_SONGS = "songs";
	protected static final String PATH_PLAYLISTS = "playlists";
	protected static final String PATH_ALBUMS = "albums";
	protected static final String PATH_ALBUM_SONGS = "album_songs";
	protected static final String PATH_ARTISTS = "artists";
	protected static final String PATH_GENRE = "genres";
	protected static final String PATH_CALLS = "calls";
	protected static final String PATH_FAVORITES = "favorites";
	protected static final String PATH_HISTORY_SONGS = "history_songs";
	protected static final String PATH_ARTIST_SONGS = "artist_songs";
	protected static final String PATH_ARTIST_ALBUMS = "artist_albums";
	protected static final String PATH_SYNC_CALLS = "sync_calls";
	protected static final String PATH_FEATURED = "featured";
	protected static final String PATH_SIMILAR_ARTISTS = "similar_artists";
	protected static final String PATH_SIMILAR_ALBUMS = "similar_albums";
	/**
	 * Variant suffixes go after a base path. The same suffix string can sit under different bases,
	 * so the base segment is also needed to tell, for example, songs/with_artist from
	 * albums/with_artist.
	 */
	protected static final String PATH_WITH_FAVORITE = "with_favorite";
	/**
	 * Both Playlists and PlaylistsByKeyword append this exact string to form their
	 * followed-variant URI.
	 */
	protected static final String PATH_WITH_FOLLOWED = "with_folloed";
	protected static final String PATH_WITH_ARTIST = "with_artist";
	protected static final String PATH_WITH_ALL = "with_all";
	protected static final String PATH_WITH_ALBUMS = "with_albums";
	protected static final String PATH_WITH_SIMILAR = "with_similar";
	protected static final String PATH_WITH_SONGS = "with_songs";
	protected static final String PATH_GENRE_SONGS = "genre_songs";
	protected static final String PATH_GENRE_ALBUMS = "genre_albums";
	protected static final String PATH_GENRE_ARTISTS = "genre_artists";
	protected static final String PATH_KEYWORDS = "keywords";
	protected static final String PATH_PLAYLISTS_BY_KEYWORD = "playlists_by_keyword";
	protected static final String PATH_FOLLOWED = "followed";
	protected static final String PATH_ARTIST_WITH_FAVORITE = "artist_with_favorite";
	protected static final String PATH_ALBUM_WITH_FAVORITE = "album_with_favorite";
	protected static final String PATH_WITH_SONGS_AND_ARTIST_AND_ALBUM = "with_songs_artist_album";
	protected static final String PATH_WITH_ARTIST_AND_ALBUM = "with_artist_album";
	protected static final String PATH_WITH_ARTIST_AND_ALBUM_ALBUM = "with_artist_album_album";
	protected static final String PATH_WITH_ARTIST_AND_ALBUM_AND_FAVORITE = "with_artist_album_and_favorite";
	protected static final String PATH_RADIO = "radios";
	protected static final String PATH_OFFLIEN_MARKS = "offline_marks";
	protected static final String PATH_PLAYLIST_SONGS = "playlist_songs";
	protected static final String PATH_PLAYLIST_SONGS_DOWNLOADED = "playlist_songs_downloaded";
	protected static final String PATH_RADIO_MOOD = "radios_mood";
	protected static final String PATH_MOODS = "moods";
	protected static final String PATH_RECENT_RADIOS = "recent_radios";
	protected static final String PATH_RADIO_RECOMMENDED = "radios_recommended";
	protected static final String PATH_FRIENDS = "friends";
	protected static final String PATH_FRIENDS_FEED = "friends_feed";
	
	
	public static class Songs implements SongsColumns, BaseColumns{
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_SONGS).build();
		/**
		 * Type for a multi-row result: CURSOR_DIR_BASE_TYPE makes it
		 * vnd.android.cursor.dir/vnd.pelletix.song. CONTENT_ITEM_TYPE is the single-row
		 * counterpart under vnd.android.cursor.item.
		 */
		public static final String CONTENT_TYPE = 
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.song";
		public static final String CONTENT_ITEM_TYPE = 
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.song";
		/**
		 * Each clause is qualified with the table name, for example songs.songs_top ASC, so it
		 * stays unambiguous when a query joins tables that share a column such as _id. It works
		 * only when the query names the table songs.
		 */
		public static final String TOP_SORT = Tables.SONGS +"." + SongsColumns.TOP + " ASC";
		public static final String RECOMMENDED_SORT = Tables.SONGS +"." + SongsColumns.RECOMMENDED + " ASC";
		public static final String SEARCH_SORT = Tables.SONGS +"." + SongsColumns.SEARCH + " ASC";
		public static final String DEFAULT_SORT = Tables.SONGS + "._id ASC";
		/**
		 * COLLATE LOCALIZED is Android's locale-aware SQLite collation, so titles order by the
		 * device locale rather than by raw bytes; this clause also runs descending.
		 */
		public static final String ARTIST_SORT = Tables.SONGS +"." + SongsColumns.ARTIST_POS + " COLLATE LOCALIZED DESC";
		/**
		 * References favorites.favorites_position, so a query using this sort must include the
		 * favorites table; on songs alone SQLite reports no such column.
		 */
		public static final String FAVORITE_SORT = Tables.FAVORITES + "."+FavoritesColumns.POSITION + " ASC";
		public static final String FAVORITE_SORT_BY_TITLE = Tables.SONGS + "."+SongsColumns.TITLE + " COLLATE LOCALIZED ASC";
		/**
		 * Unqualified artists_title, so the query it is used with must expose exactly one column
		 * of that name.
		 */
		public static final String FAVORITE_SORT_BY_ARTIST = ArtistsColumns.TITLE + " COLLATE LOCALIZED ASC";
		
		public static Uri buildSongUri(String songsId){
			return CONTENT_URI.buildUpon().appendPath(songsId).build();
		}
		
		/**
		 * Returns .../songs/with_favorite. It takes no id, so it names a variant view of the set
		 * rather than one row.
		 */
		public static Uri buildWithFavoriteUri(){
			return CONTENT_URI.buildUpon().appendPath(PATH_WITH_FAVORITE).build();
		}
		
		public static Uri buildWithArtistUri(){
			return CONTENT_URI.buildUpon().appendPath(PATH_WITH_ARTIST).build();
		}
		
		public static Uri buildWithArtistAndAlbumAndFavoriteUri(){
			return CONTENT_URI.buildUpon().appendPath(PATH_WITH_ARTIST_AND_ALBUM_AND_FAVORITE).build();
		}
		
		/**
		 * Appends PATH_HISTORY_SONGS under the songs base, giving .../songs/history_songs. This is
		 * a different URI from HistorySongs.CONTENT_URI, which is .../history_songs directly.
		 */
		public static Uri buildWithArtistAndAlbumAndFavoriteAndHistoryUri(){
			return CONTENT_URI.buildUpon().appendPath(PATH_HISTORY_SONGS).build();
		}
		
		/**
		 * Reads the first segment after the base. For .../songs/42, getPathSegments() is [songs,
		 * 42], so this returns the decoded "42". On a variant URI it returns the suffix word
		 * instead. The bare CONTENT_URI has no segment 1, so List.get throws
		 * IndexOutOfBoundsException.
		 */
		public static String getSongId(Uri uri){
			return uri.getPathSegments().get(1);
		}
	}
	
	/**
	 * Artist data set at .../artists, with column names from ArtistsColumns and BaseColumns.
	 */
	public static class Artists implements ArtistsColumns, BaseColumns{
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_ARTISTS).build();
		public static final String CONTENT_TYPE = 
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.artist";
		public static final String CONTENT_ITEM_TYPE = 
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.artist";
		
		/**
		 * Each sort orders by one ranking column of the artists table, ascending. DEFAULT_SORT
		 * uses the row key _id instead.
		 */
		public static final String TOP_SORT = Tables.ARTISTS +"." + ArtistsColumns.TOP + " ASC";
		public static final String RECOMMENDED_SORT = Tables.ARTISTS +"." + ArtistsColumns.RECOMMENDED + " ASC";
		public static final String SEARCH_SORT = Tables.ARTISTS +"." + ArtistsColumns.SEARCH + " ASC";
		public static final String DEFAULT_SORT = Tables.ARTISTS + "._id ASC";
		/**
		 * Same clause as Songs.FAVORITE_SORT, so a query using it must include the favorites
		 * table.
		 */
		public static final String FAVORITE_SORT = Tables.FAVORITES + "."+FavoritesColumns.POSITION + " ASC";
		
		public static Uri buildArtistUri(String artistId){
			return CONTENT_URI.buildUpon().appendPath(artistId).build();
		}
		
		/**
		 * Uses PATH_ARTIST_WITH_FAVORITE rather than the shared PATH_WITH_FAVORITE that Songs
		 * uses, giving .../artists/artist_with_favorite.
		 */
		public static Uri buildWithFavoriteUri(){
			return CONTENT_URI.buildUpon().appendPath(PATH_ARTIST_WITH_FAVORITE).build();
		}
		/**
		 * Gives .../artists/with_similar; Albums appends the same suffix under its own base.
		 */
		public static Uri buildWithSimilarUri(){
			return CONTENT_URI.buildUpon().appendPath(PATH_WITH_SIMILAR).build();
		}
		
		/**
		 * Same segment-1 rule as Songs.getSongId: only URIs from buildArtistUri yield an artist
		 * id.
		 */
		public static String getArtistId(Uri uri){
			return uri.getPathSegments().get(1);
		}
	}
	
	/**
	 * Album data set at .../albums. It also converts textual album configurations into integer
	 * codes.
	 */
	public static class Albums implements AlbumsColumns, BaseColumns{
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_ALBUMS).build();
		public static final String CONTENT_TYPE = 
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.album";
		public static final String CONTENT_ITEM_TYPE = 
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.album";
		
		public static final String TOP_SORT = Tables.ALBUMS +"." + AlbumsColumns.TOP + " ASC";
		public static final String RECOMMENDED_SORT = Tables.ALBUMS +"." + AlbumsColumns.RECOMMENDED + " ASC";
		public static final String SEARCH_SORT = Tables.ALBUMS +"." + AlbumsColumns.SEARCH + " ASC";
		public static final String DEFAULT_SORT = Tables.ALBUMS + "._id ASC";
		/**
		 * HOME_SORT and ARTIST_SORT order by albums_home and albums_artist_sort ascending. This
		 * ARTIST_SORT has no collation and ascends, whereas Songs.ARTIST_SORT uses COLLATE
		 * LOCALIZED DESC.
		 */
		public static final String HOME_SORT = Tables.ALBUMS +"." + AlbumsColumns.HOME + " ASC";
		public static final String ARTIST_SORT = Tables.ALBUMS +"." + AlbumsColumns.ARTIST_POS + " ASC";
		public static final String FAVORITE_SORT = Tables.FAVORITES + "."+FavoritesColumns.POSITION + " ASC";
		
		/**
		 * Integer codes returned by getConfiguration; -1 is returned for any word outside these
		 * three.
		 */
		public static final int CONFIGURATION_ALBUM = 0;
		public static final int CONFIGURATION_COMPILATION = 1;
		public static final int CONFIGURATION_SINGLE = 2;
		
		/**
		 * Matches exact lowercase words: "album" gives 0, "compilation" gives 1 and "single" gives
		 * 2. "Album", null or any other value gives -1; equals is called on the literal, so null
		 * never throws.
		 */
		public static int getConfiguration(String title){
			if("album".equals(title))
				return CONFIGURATION_ALBUM;
			else if("compilation".equals(title))
				return CONFIGURATION_COMPILATION;
			else if("single".equals(title))
				return CONFIGURATION_SINGLE;
			else return -1;
		}
		
		/**
		 * Item URI .../albums/<albumId>; getAlbumId reads the same segment back.
		 */
		public static Uri buildAlbumUri(String albumId){
			return CONTENT_URI.buildUpon().appendPath(albumId).build();
		}
		
		/**
		 * Album variants hang under .../albums as with_artist, album_with_favorite, with_similar
		 * and with_songs, each without an id.
		 */
		public static Uri buildWithArtistUri(){
			return CONTENT_URI.buildUpon().appendPath(PATH_WITH_ARTIST).build();
		}
		
		public static Uri buildWithFavoriteUri(){
			return CONTENT_URI.buildUpon().appendPath(PATH_ALBUM_WITH_FAVORITE).build();
		}
		
		public static Uri buildWithSimilarUri(){
			return CONTENT_URI.buildUpon().appendPath(PATH_WITH_SIMILAR).build();
		}
		
		public static Uri buildWithSongUri(){
			return CONTENT_URI.buildUpon().appendPath(PATH_WITH_SONGS).build();
		}
		
		/**
		 * Returns segment 1. For .../albums/with_songs that is the word with_songs, so only item
		 * URIs give an album id.
		 */
		public static String getAlbumId(Uri uri){
			return uri.getPathSegments().get(1);
		}
	}

	/**
	 * Genre data set at .../genres with columns from GenresColumns. Its only sort is DEFAULT_SORT,
	 * genres._id ASC.
	 */
	public static class Genres implements GenresColumns, BaseColumns{
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_GENRE).build();
		public static final String CONTENT_TYPE = 
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.genre";
		public static final String CONTENT_ITEM_TYPE = 
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.genre";
		public static final String DEFAULT_SORT = Tables.GENRES + "._id ASC";
		
		/**
		 * buildGenresUri("7") gives .../genres/7, and getGenresId returns the same decoded
		 * segment.
		 */
		public static Uri buildGenresUri(String genresId){
			return CONTENT_URI.buildUpon().appendPath(genresId).build();
		}
		
		/**
		 * Variant suffixes with_songs, with_albums and with_artist. Albums and Songs use the same
		 * strings under their own bases.
		 */
		public static Uri buildWithSongUri(){
			return CONTENT_URI.buildUpon().appendPath(PATH_WITH_SONGS).build();
		}
		
		public static Uri buildWithAlbumUri(){
			return CONTENT_URI.buildUpon().appendPath(PATH_WITH_ALBUMS).build();
		}
		
		public static Uri buildWithArtistUri(){
			return CONTENT_URI.buildUpon().appendPath(PATH_WITH_ARTIST).build();
		}
		
		public static String getGenresId(Uri uri){
			return uri.getPathSegments().get(1);
		}
	}
	
	/**
	 * Album-song rows at .../album_songs. No URI helpers are declared here, so this class offers
	 * only CONTENT_URI.
	 */
	public static class AlbumSongs implements AlbumSongsColumns, BaseColumns {
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_ALBUM_SONGS).build();
		public static final String CONTENT_TYPE =
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.albumsongs";
		public static final String CONTENT_ITEM_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.albumsongs";
		
		public static final String DEFAULT_SORT =
				Tables.ALBUM_SONGS + "._id ASC";
		
		/**
		 * Orders by album_songs.album_songs_track ascending; DEFAULT_SORT uses the row _id
		 * instead.
		 */
		public static final String TRACK_SORT = 
				Tables.ALBUM_SONGS + "." + AlbumSongsColumns.TRACK + " ASC";
		
	}
	
	/**
	 * The three ranked genre classes share GenreTopColumns, so each exposes only RANK ("rank")
	 * plus BaseColumns. Each sorts by its own table's rank ascending, for example
	 * genre_albums.rank ASC.
	 */
	public static class GenreAlbums implements GenreTopColumns, BaseColumns{
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_GENRE_ALBUMS).build();
		public static final String CONTENT_TYPE =
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.genrealbums";
		public static final String CONTENT_ITEM_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.genrealbums";
		public static final String DEFAULT_SORT = Tables.GENRE_ALBUMS + ".rank ASC";
	}
	
	public static class GenreArtists implements GenreTopColumns, BaseColumns{
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_GENRE_ARTISTS).build();
		public static final String CONTENT_TYPE =
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.genreartists";
		public static final String CONTENT_ITEM_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.genreartists";
		public static final String DEFAULT_SORT = Tables.GENRE_ARTISTS + ".rank ASC";
	}
	
	public static class GenreSongs implements GenreTopColumns, BaseColumns{
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_GENRE_SONGS).build();
		public static final String CONTENT_TYPE =
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.genresongs";
		public static final String CONTENT_ITEM_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.genresongs";
		public static final String DEFAULT_SORT = Tables.GENRE_SONGS + ".rank ASC";
	}
	
	/**
	 * Artist-album rows at .../artist_albums; ARTIST_POS and ARTIST_TYPE come from
	 * ArtistAlbumsColumns.
	 */
	public static class ArtistsAlbums implements ArtistAlbumsColumns, BaseColumns{
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_ARTIST_ALBUMS).build();
		public static final String CONTENT_TYPE =
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.artistalbums";
		public static final String CONTENT_ITEM_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.artistalbums";
		/**
		 * Expands to artist_albums.artist_pos ASC; the literal matches
		 * ArtistAlbumsColumns.ARTIST_POS.
		 */
		public static final String DEFAULT_SORT = Tables.ARTIST_ALBUMS + ".artist_pos ASC";
		/**
		 * Gives .../artist_albums/with_artist_album_album.
		 */
		public static Uri buildWithArtistAndAlbumUri(){
			return CONTENT_URI.buildUpon().appendPath(PATH_WITH_ARTIST_AND_ALBUM_ALBUM).build();
		}
	}
	
	/**
	 * Artist-song rows at .../artist_songs, sorted by artist_songs.artist_pos ascending.
	 */
	public static class ArtistsSongs implements ArtistSongColumns, BaseColumns{
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_ARTIST_SONGS).build();
		public static final String CONTENT_TYPE =
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.artistsongs";
		public static final String CONTENT_ITEM_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.artistsongs";
		public static final String DEFAULT_SORT = Tables.ARTIST_SONGS + ".artist_pos ASC";
		/**
		 * Gives .../artist_songs/with_songs_artist_album.
		 */
		public static Uri buildWithArtistAndAlbumUri(){
			return CONTENT_URI.buildUpon().appendPath(PATH_WITH_SONGS_AND_ARTIST_AND_ALBUM).build();
		}
	}
	
	/**
	 * Call rows are addressed in URIs by hash rather than by _id: buildHashUri and getHash form
	 * and read .../calls/<hash>.
	 */
	public static class Calls implements CallsColumns, BaseColumns{
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_CALLS).build();
		public static final String CONTENT_TYPE =
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.calls";
		public static final String CONTENT_ITEM_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.calls";
		public static final String DEFAULT_SORT = Tables.CALLS + "._id ASC";
		
		public static Uri buildHashUri(String hash){
			return CONTENT_URI.buildUpon().appendPath(hash).build();
		}
		/**
		 * Reads segment 1, as the other getters do; on CONTENT_URI alone it throws
		 * IndexOutOfBoundsException.
		 */
		public static String getHash(Uri uri){
			return uri.getPathSegments().get(1);
		}
	}
	
	/**
	 * Declares only a URI and two type strings with no sort clause, so a query on it that supplies
	 * no ordering gets rows in SQLite's unspecified order.
	 */
	public static class SyncCalls implements SyncCallsColumns, BaseColumns{
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_SYNC_CALLS).build();
		public static final String CONTENT_TYPE =
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.synccalls";
		public static final String CONTENT_ITEM_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.synccalls";
	}
	
	public static class Favorites implements FavoritesColumns, BaseColumns{
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_FAVORITES).build();
		public static final String CONTENT_TYPE =
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.favorites";
		public static final String CONTENT_ITEM_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.favorites";
		/**
		 * Equivalent to favorites.favorites_position ASC, written with a literal column name.
		 */
		public static final String DEFAULT_SORT = Tables.FAVORITES + ".favorites_position ASC";
		/**
		 * Unqualified, so it suits a query where favorites_position appears only once. COLLATE
		 * LOCALIZED affects ordering only when the compared values are text.
		 */
		public static final String SORT_BY_POSITION = FavoritesColumns.POSITION + " COLLATE LOCALIZED ASC ";
	}
	
	public static class Followed implements FollowedColumns, BaseColumns{
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_FOLLOWED).build();
		public static final String CONTENT_TYPE =
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.followed";
		public static final String CONTENT_ITEM_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.followed";
		/**
		 * Descending, so the largest followed_position comes first; Favorites sorts its position
		 * ascending.
		 */
		public static final String DEFAULT_SORT = Tables.FOLLOWED + "."+FollowedColumns.POSITION + " DESC";
	}
	/**
	 * The URI path is history_songs, but DEFAULT_SORT qualifies with Tables.HISTORY_SONGS, which
	 * is history.
	 */
	public static class HistorySongs implements HistoryColumns, BaseColumns{
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_HISTORY_SONGS).build();
		public static final String CONTENT_TYPE =
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.historysongs";
		public static final String CONTENT_ITEM_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.historysongs";
		public static final String DEFAULT_SORT = Tables.HISTORY_SONGS + ".position ASC";
	}
	
	public static class FriendsFeed implements FriendsFeedColumns, BaseColumns{
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_FRIENDS_FEED).build();
		public static final String CONTENT_TYPE =
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.friendsfeed";
		public static final String CONTENT_ITEM_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.friendsfeed";
		public static final String DEFAULT_SORT = Tables.FRIENDS_FEED + "._id ASC";
		/**
		 * Two keys: newest time first, then rank ascending to break ties. Rows (time 5, rank 2),
		 * (5, 1) and (3, 0) come back as (5, 1), (5, 2), (3, 0).
		 */
		public static final String TIME_RANK_SORT = Tables.FRIENDS_FEED + ".time DESC, " 
				+ Tables.FRIENDS_FEED + ".rank ASC";
	}
	
	/**
	 * SimilarArtists and SimilarAlbums each add one column, id_artist_similar or id_album_similar,
	 * and sort by their own table's _id.
	 */
	public static class SimilarArtists implements SimilarArtistsColumns, BaseColumns{
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_SIMILAR_ARTISTS).build();
		public static final String CONTENT_TYPE =
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.similarartist";
		public static final String CONTENT_ITEM_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.similarartist";
		public static final String DEFAULT_SORT = Tables.SIMILAR_ARTISTS + "._id ASC";
	}
	
	public static class SimilarAlbums implements SimilarAlbumsColumns, BaseColumns{
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_SIMILAR_ALBUMS).build();
		public static final String CONTENT_TYPE =
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.similaralbum";
		public static final String CONTENT_ITEM_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.similaralbum";
		public static final String DEFAULT_SORT = Tables.SIMILAR_ALBUMS + "._id ASC";
	}
	
	public static class Featured implements FeaturedColumns, BaseColumns{
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_FEATURED).build();
		public static final String CONTENT_TYPE =
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.featured";
		public static final String CONTENT_ITEM_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.featured";
		public static final String DEFAULT_SORT = Tables.FEATURED + "._id ASC";
		/**
		 * Gives .../featured/with_all, the only variant this set offers.
		 */
		public static Uri buildWithAllUri(){
			return CONTENT_URI.buildUpon().appendPath(PATH_WITH_ALL).build();
		}
	}
	
	public static class Playlists implements PlaylistsColumns, BaseColumns{
		
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_PLAYLISTS).build();
		public static final String CONTENT_TYPE=
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.playlist";
		public static final String CONTENT_ITEM_TYPE=
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.playlist";
		public static final String HOME_SORT = Tables.PLAYLISTS + "."+PlaylistsColumns.HOME +" ASC";
		public static final String RECOMMENDED_SORT = Tables.PLAYLISTS +"."+PlaylistsColumns.RECOMMENDED +" ASC";
		public static final String TIME_SORT = Tables.PLAYLISTS + "."+PlaylistsColumns.TIME +" DESC";
		/**
		 * Two keys: playlists_editable ascending first, then playlists_time descending within each
		 * editable value. Rows (editable 1, time 9), (0, 2) and (0, 7) sort as (0, 7), (0, 2), (1,
		 * 9).
		 */
		public static final String DEFAULT_SORT = Tables.PLAYLISTS + "."+PlaylistsColumns.EDITABLE + " ASC, " 
				+ Tables.PLAYLISTS + "."+PlaylistsColumns.TIME+" DESC";
		/**
		 * Integer codes returned by getPrivacy; -1 is returned for any other word.
		 */
		public static final int PRIVACY_PUBLIC = 0;
		public static final int PRIVACY_PRIVATE = 1;
		
		/**
		 * Exact, case-sensitive match: "public" gives 0 and "private" gives 1. Anything else, null
		 * included, gives -1, the same fallback as Albums.getConfiguration.
		 */
		public static int getPrivacy(String privacy){
			if("public".equals(privacy))
				return PRIVACY_PUBLIC;
			else if("private".equals(privacy))
				return PRIVACY_PRIVATE;
			else return -1;
		}
				
		/**
		 * Item URI .../playlists/<playlistId>; getPlaylistId reads it back from segment 1.
		 */
		public static Uri buildPlaylistUri(String playlistId){
			return CONTENT_URI.buildUpon().appendPath(playlistId).build();
		}
		
		public static Uri buildWithSongUri(){
			return CONTENT_URI.buildUpon().appendPath(PATH_WITH_SONGS).build();
		}
		
		/**
		 * Appends PATH_WITH_FOLLOWED under the playlists base; PlaylistsByKeyword appends the same
		 * segment under its own base.
		 */
		public static Uri buildWithFollowedUri(){
			return CONTENT_URI.buildUpon().appendPath(PATH_WITH_FOLLOWED).build();
		}
		
		public static String getPlaylistId(Uri uri){
			return uri.getPathSegments().get(1);
		}
	}
	
	/**
	 * Reuses PlaylistsColumns, so its rows are read with the same column names as Playlists. Its
	 * path is playlists_by_keyword, while HOME_SORT qualifies with the table
	 * playlists_by_keywords.
	 */
	public static class PlaylistsByKeyword implements PlaylistsColumns, BaseColumns{
		
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_PLAYLISTS_BY_KEYWORD).build();
		public static final String CONTENT_TYPE=
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.playlistsbykeyword";
		public static final String CONTENT_ITEM_TYPE=
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.playlistsbykeyword";
		public static final String HOME_SORT = Tables.PLAYLISTS_BY_KEYWORD + "."+PlaylistsColumns.HOME +" ASC";
		public static Uri buildWithFollowedUri(){
			return CONTENT_URI.buildUpon().appendPath(PATH_WITH_FOLLOWED).build();
		}
	}
	
	public static class PlaylistSongs implements PlaylistSongColumns, BaseColumns{
		
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_PLAYLIST_SONGS).build();
		public static final String CONTENT_TYPE=
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.playlistsongs";
		public static final String CONTENT_ITEM_TYPE=
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.playlistsongs";
		/**
		 * Orders by playlist_songs.playlist_songs_position ascending, the stored position.
		 */
		public static final String DEFAULT_SORT = Tables.PLAYLISTS_SONGS + "."+PlaylistSongColumns.POSITION + " ASC";
		/**
		 * The title and artist sorts use unqualified songs_title and artists_title. They need a
		 * query that joins those sources to playlist_songs and exposes each name once.
		 */
		public static final String SORT_BY_TITLE = SongsColumns.TITLE +" COLLATE LOCALIZED ASC ";
		public static final String SORT_BY_ARTIST = ArtistsColumns.TITLE + " COLLATE LOCALIZED ASC ";
		
	}

	public static class PlaylistSongsDownloaded implements PlaylistSongDownloadedColumns, BaseColumns{
		
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_PLAYLIST_SONGS_DOWNLOADED).build();
		public static final String CONTENT_TYPE=
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.playlistsongsdownloaded";
		public static final String CONTENT_ITEM_TYPE=
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.playlistsongsdownloaded";
		/**
		 * Table and column share one name, so this expands to
		 * playlist_songs_downloaded.playlist_songs_downloaded ASC.
		 */
		public static final String DEFAULT_SORT = Tables.PLAYLISTS_SONGS_DOWNLOADED + "."+PlaylistSongDownloadedColumns.DOWNLOADED + " ASC";
		
	}
	
	/**
	 * Path and table are both offline_marks; columns come from OfflineMarksColumns and
	 * BaseColumns.
	 */
	public static class OfflineMarks implements OfflineMarksColumns, BaseColumns{
		
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_OFFLIEN_MARKS).build();
		public static final String CONTENT_TYPE =
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.offline_marks";
		public static final String CONTENT_ITEM_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.offline_marks";
		public static final String DEFAULT_SORT = Tables.OFFLINE_MARKS + "._id ASC";
		
	}
	
	public static class Radios implements RadiosColumns, BaseColumns{
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_RADIO).build();
		public static final String CONTENT_TYPE =
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.radio";
		public static final String CONTENT_ITEM_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.radio";
		/**
		 * LABEL_RANK_SORT is radios.radios_label_rank ASC. DEFAULT_SORT uses _ID inherited from
		 * BaseColumns, giving radios._id ASC.
		 */
		public static final String LABEL_RANK_SORT = Tables.RADIOS + "."+RadiosColumns.LABEL_RANK +" ASC";
		public static final String DEFAULT_SORT = Tables.RADIOS + "."+_ID +" ASC";
		/**
		 * A fixed identifier string, not a column name or sort clause.
		 */
		public static final String SMART_RADIO_ID = "smart_radio";
	}
	
	/**
	 * RadiosMood and Moods both call a key column identifier and both sort by rank. A query
	 * joining their tables therefore needs qualified names such as RANK_SORT's radios_mood.rank.
	 */
	public static class RadiosMood implements RadiosMoodColumns, BaseColumns{
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_RADIO_MOOD).build();
		public static final String CONTENT_TYPE =
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.radiosmood";
		public static final String CONTENT_ITEM_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.radiosmood";
		public static final String DEFAULT_SORT = Tables.RADIOS_MOOD + "."+_ID +" ASC";
		public static final String RANK_SORT = Tables.RADIOS_MOOD + "."+RadiosMoodColumns.RANK +" ASC";
	}
	
	public static class Moods implements MoodsColumns, BaseColumns{
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_MOODS).build();
		public static final String CONTENT_TYPE =
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.moods";
		public static final String CONTENT_ITEM_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.moods";
		public static final String DEFAULT_SORT = Tables.MOODS + "."+_ID +" ASC";
		public static final String RANK_SORT = Tables.MOODS + "."+MoodsColumns.RANK +" ASC";
	}
	
	/**
	 * Uses the same radios_ column names as Radios, adds recommended and lacks a home-page column.
	 * Its sorts target the table radios_recommended.
	 */
	public static class RadiosRecommended implements RadiosRecommendedColumns, BaseColumns{
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_RADIO_RECOMMENDED).build();
		public static final String CONTENT_TYPE =
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.radiosrecommended";
		public static final String CONTENT_ITEM_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.radiosrecommended";
		public static final String LABEL_RANK_SORT = Tables.RADIOS_RECOMMENDED + "."+RadiosRecommendedColumns.LABEL_RANK +" ASC";
		public static final String DEFAULT_SORT = Tables.RADIOS_RECOMMENDED + "."+_ID +" ASC";
	}
	
	/**
	 * Path recent_radios, but the table used by the sorts is radio_recent.
	 */
	public static class RecentRadios implements RadiosRecentColumns, BaseColumns{
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_RECENT_RADIOS).build();
		public static final String CONTENT_TYPE =
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.radio";
		public static final String CONTENT_ITEM_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.radio";
		/**
		 * Largest _id first, the reverse of the other _id sorts in this contract.
		 */
		public static final String DEFAULT_SORT = Tables.RADIOS_RECENT + "."+_ID +" DESC";
		public static final String RANK_SORT = Tables.RADIOS_RECENT + "."+RadiosRecentColumns.RANK +" ASC";
	}
	
	/**
	 * Keyword rows with keyword_id and keyword_title; the only sort is keywords._id ascending.
	 */
	public static class Keywords implements KeywordsColumns, BaseColumns{
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_KEYWORDS).build();
		public static final String CONTENT_TYPE =
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.keywords";
		public static final String CONTENT_ITEM_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.keywords";
		public static final String DEFAULT_SORT = Tables.KEYWORDS + "."+_ID +" ASC";
	}

	public static class Friends implements FriendsColumns, BaseColumns{
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_FRIENDS).build();
		public static final String CONTENT_TYPE =
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pelletix.friends";
		public static final String CONTENT_ITEM_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pelletix.friends";
		public static final String DEFAULT_SORT = Tables.FRIENDS + "."+_ID +" ASC";
		
		/**
		 * Item URI .../friends/<friendsId>. This class declares no getter for reading the id back.
		 */
		public static Uri buildFriendsUri(String friendsId){
			return CONTENT_URI.buildUpon().appendPath(friendsId).build();
		}
		
		/**
		 * Gives .../friends/with_songs, the same suffix that Albums, Genres and Playlists use.
		 */
		public static Uri buildWithSongUri(){
			return CONTENT_URI.buildUpon().appendPath(PATH_WITH_SONGS).build();
		}
	}
	

	
	/**
	 * Column-name interfaces are package-private, so other packages reach these constants only
	 * through the public classes that implement them, such as Keywords.KEYWORD_ID. Interface
	 * fields are implicitly public static final.
	 */
	interface KeywordsColumns{
		String KEYWORD_ID = "keyword_id";
		String KEYWORD_TITLE = "keyword_title";
	}
	
	/**
	 * Repeats the radios_ prefixed names of RadiosColumns, so rows from both tables can be read
	 * with identical column strings.
	 */
	interface RadiosRecommendedColumns {
		String RADIO_ID = "radios_identifier"; 
		String TITLE = "radios_title"; 
		String COVER = "radios_cover_url"; 
		String LABEL = "radios_label"; 
		String STREAM_URL = "radios_stream_url"; 
		String UNAVAILABLE = "radios_unavailable"; 
		String IS_LOKAL = "radios_is_lokal"; 
		String IGNORE_ABONAMENT = "radios_ignore_mobile_access";
		String LABEL_RANK = "radios_label_rank";
		String RECOMMENDED = "recommended";
	}
	
	/**
	 * Unprefixed names: identifier, rank and title recur in RadiosMoodColumns and
	 * RadiosRecentColumns.
	 */
	interface MoodsColumns {
		String MOOD_ID = "identifier"; 
		String RANK = "rank"; 
		String COVER = "url"; 
		String TITLE = "title"; 
		String DESCRIPTION = "description"; 
	}
	
	/**
	 * MOOD_ID is mood_identifier here. Moods calls its own key identifier, which is the string
	 * this interface gives RADIO_ID.
	 */
	interface RadiosMoodColumns {
		String MOOD_ID = "mood_identifier"; 
		String RANK = "rank"; 
		String RADIO_ID = "identifier"; 
		String TITLE = "title"; 
		String COVER = "url"; 
		String UNAVAILABLE = "radios_unavailable";
		String IGNORE_ABONAMENT = "radios_ignore_mobile_access";
	}
	
	/**
	 * Unprefixed like MoodsColumns, but COVER maps to cover_url rather than url.
	 */
	interface RadiosRecentColumns {
		String RADIO_ID = "identifier"; 
		String TITLE = "title"; 
		String COVER = "cover_url"; 
		String LABEL = "label"; 
		String STREAM_URL = "stream_url"; 
		String DESCRIPTION = "description";
		String RANK = "rank";
	}
	
	/**
	 * HOME_PAGE appears only here among the radio column sets.
	 */
	interface RadiosColumns {
		String RADIO_ID = "radios_identifier"; 
		String TITLE = "radios_title"; 
		String COVER = "radios_cover_url"; 
		String LABEL = "radios_label"; 
		String STREAM_URL = "radios_stream_url"; 
		String UNAVAILABLE = "radios_unavailable"; 
		String IS_LOKAL = "radios_is_lokal"; 
		String HOME_PAGE = "radios_home_page"; 
		String IGNORE_ABONAMENT = "radios_ignore_mobile_access";
		String LABEL_RANK = "radios_label_rank";
	}
	/**
	 * USERNAME is username, the same string as HistoryColumns.USERNAME.
	 */
	interface FriendsColumns {
		String USERNAME = "username"; 
		String FULL_NAME = "user_full_name"; 
		String COVER = "user_cover"; 
	}
	
	/**
	 * TIME and RANK are the columns FriendsFeed.TIME_RANK_SORT orders by, although that clause
	 * spells them as literals.
	 */
	interface FriendsFeedColumns {
		String PAGE_ID = "page_id"; 
		String TIME = "time"; 
		String RANK = "rank"; 
	}
	
	/**
	 * TIMESTAMP maps to time here, not to last_modified as in TimeRelatedColumns.
	 */
	interface OfflineMarksColumns {
		String HASH = "hash"; 
		String META = "meta"; 
		String TIMESTAMP = "time"; 
		String ID_SONG = "id_song"; 
		String MARK_TYPE = "mark_type"; 
		String SECONDS_LISTENED = "seconds_listened"; 
	}
	
	interface TimeRelatedColumns {
		String TIMESTAMP =  "last_modified"; 
	}
	/**
	 * METHOD is method, the same string CallsColumns.METHOD uses.
	 */
	interface SyncCallsColumns {
		String METHOD = "method";
		String IDENTIFIER = "identifier"; 
		String LAST_UPDATE = "last_update"; 
	}
	interface CallsColumns {
		String HASH = "hash"; 
		String METHOD = "method"; 
		String TIME = "time"; 
	}
	/**
	 * Only RANK; GenreAlbums, GenreArtists and GenreSongs all implement it.
	 */
	interface GenreTopColumns{
		String RANK = "rank";
	}
	
	/**
	 * Prefixed with genres_ except ID_GENRE.
	 */
	interface GenresColumns {
		String ID_GENRE = "id_genre"; 
		String TITLE = "genres_title"; 
		String COVER_URL = "genres_cover_url";
	}
	interface SimilarArtistsColumns {
		String ID_ARTIST_SIMILAR = "id_artist_similar"; 
	}
	interface SimilarAlbumsColumns {
		String ID_ALBUM_SIMILAR = "id_album_similar"; 
	}
	interface FeaturedColumns {
		String DESCRIPTION = "featured_description"; 
		String COVER_URL = "featured_cover_url"; 
	}
	/**
	 * Most names carry a songs_ prefix, which keeps them distinct when songs is joined with
	 * albums, artists or playlists. ID_SONG and ENABLED do not; ID_SONG matches
	 * OfflineMarksColumns.ID_SONG.
	 */
	interface SongsColumns {
		String ID_SONG = "id_song"; 
		String TITLE = "songs_title"; 
		String KEY = "songs_key"; 
		String KEY_URL = "songs_key_url"; 
		String COVER_URL = "songs_cover_url"; 
		String DURATION = "songs_duration";
		String TOP = "songs_top";
		String RECOMMENDED = "songs_recommended";
		String MEDIA_URL = "songs_media_url";
		String ARTIST_POS = "songs_artist_sort";
		String SEARCH = "songs_search";
		String UNAVAILABLE = "songs_unavailable";
		String SYNCED = "songs_synced";
		String PROVIDER = "songs_provider";
		String OFFLINE_SIZE = "songs_offline_size";
		String OFFLINE_PATH = "songs_offline_path";
		String OFFLINE_TYPE = "songs_offline_type";
		String OFFLINE_ENTITY = "songs_offline_ENTITY";
		String OFFLINE_ENTITY_ID = "songs_offline_ENTITY_ID";
		String ENABLED = "enabled";
	}
	
	/**
	 * TRACK is the column AlbumSongs.TRACK_SORT orders by.
	 */
	interface AlbumSongsColumns {
		String TRACK = "album_songs_track"; 
		String MAIN = "album_songs_main"; 
	}
	
	/**
	 * ArtistSongColumns and ArtistAlbumsColumns both map ARTIST_POS to artist_pos.
	 */
	interface ArtistSongColumns {
		String ARTIST_POS = "artist_pos"; 
	}
	
	interface ArtistAlbumsColumns {
		String ARTIST_POS = "artist_pos"; 
		String ARTIST_TYPE = "artist_type"; 
	}
	
	/**
	 * DOWNLOADED uses the same string as the table name Tables.PLAYLISTS_SONGS_DOWNLOADED.
	 */
	interface PlaylistSongDownloadedColumns {
		String DOWNLOADED = "playlist_songs_downloaded"; 
	}

	/**
	 * POSITION is what PlaylistSongs.DEFAULT_SORT orders by.
	 */
	interface PlaylistSongColumns {
		String POSITION = "playlist_songs_position"; 
		String SYNCED = "playlist_songs_synced"; 
		String DELETED = "playlist_songs_deleted"; 
	}
	
	/**
	 * Unprefixed; HistorySongs.DEFAULT_SORT orders by position.
	 */
	interface HistoryColumns {
		String POSITION = "position"; 
		String USERNAME = "username"; 
	}
	
	/**
	 * FollowedColumns and FavoritesColumns share entity_identifier, while their type and position
	 * columns carry distinct prefixes.
	 */
	interface FollowedColumns {
		String TYPE = "followed_type"; 
		String POSITION = "followed_position"; 
		String ENTITY_IDENTIFIER = "entity_identifier"; 
	}
	
	interface FavoritesColumns {
		String TYPE = "favorited_type"; 
		String POSITION = "favorites_position"; 
		String ENTITY_IDENTIFIER = "entity_identifier"; 
	}
	
	/**
	 * Shared by Playlists and PlaylistsByKeyword. Several names lack the playlists_ prefix, and
	 * LAST_UPDATE equals SyncCallsColumns.LAST_UPDATE.
	 */
	interface PlaylistsColumns {
		String ID_PLAYLIST =  "id_playlist"; 
		String RECOMMENDED = "playlists_recommended"; 
		String PRIVACY = "playlists_privacy"; 
		String EDITABLE = "playlists_editable"; 
		String TITLE = "playlists_title"; 
		String COVER_URL ="playlists_cover_url";
		String COUNT_SONGS ="playlists_count_songs";
		String DURATION = "playlists_duration"; 
		String HOME = "playlists_home"; 
		String DELETED = "playlists_deleted";
		String USER_ID = "playlists_user_id";
		String COUNT_FOLLOWERS = "count_followers";
		String PROVIDER = "playlists_provider";
		String KEYWORD = "keyword";
		String UPDATED = "playlists_updated";
		String NEW = "playlists_new";
		String OFFLINE = "playlists_offline";
		String SIZE_MB = "size_mb";
		String SYNCED = "playlists_synced";
		String FULL_NAME = "full_name";
		String TIME = "playlists_time";
		String LAST_UPDATE = "last_update";
		String UNAVAILABLE = "unavailable";
		String CLONED_TO = "cloned_to";
		
	}
	
	/**
	 * TITLE is artists_title, the unqualified name used by Songs.FAVORITE_SORT_BY_ARTIST and
	 * PlaylistSongs.SORT_BY_ARTIST.
	 */
	interface ArtistsColumns {
		String ID_ARTIST =  "id_artist"; 
		String TITLE = "artists_title"; 
		String DESCRITPTION = "artists_description"; 
		String COUNT_SONGS = "artists_count_songs"; 
		String COUNT_ALBUMS = "artists_count_albums";
		String COVER_URL = "artists_cover_url"; 
		String RECOMMENDED = "artists_recommended"; 
		String TOP = "artists_top"; 
		String HOME = "artists_home"; 
		String SEARCH = "artists_search"; 
		String COMPLETED = "artists_completed"; 
		String PROVIDER = "artists_provider";
		String LAST_ALBUM_ON_PELLETIX = "last_album_on_pelletix";
		String UNAVAILABLE = "artists_unavailable";
		String SYNCED = "artists_synced";
	}
	
	/**
	 * ARTIST_POS and HOME are the columns behind Albums.ARTIST_SORT and Albums.HOME_SORT.
	 */
	interface AlbumsColumns {
		String ID_ALBUM = "id_album"; 
		String TITLE = "albums_title"; 
		String RELEASE_DATE = "albums_release_date"; 
		String COVER_URL = "albums_cover_url"; 
		String COUNT_SONGS = "albums_count_songs"; 
		String SEARCH = "albums_search"; 
		String TOP = "albums_top"; 
		String RECOMMENDED = "albums_recommended"; 
		String ARTIST_POS = "albums_artist_sort"; 
		String HOME = "albums_home";
		String COMPLETED = "albums_completed";
		String CONFIGURATION = "albums_configuration";
		String PROVIDER = "albums_provider";
		String UNAVAILABLE = "albums_unavailable";
		String SYNCED = "albums_synced";
	}
	
	/** Table names used to qualify the sort columns above. */
	public static class Tables{
		/**
		 * Every qualified sort clause in this contract prefixes its column with one of these
		 * names, so changing a value here changes each ORDER BY built from it.
		 */
		public static final String SONGS = "songs";
		public static final String PLAYLISTS = "playlists";
		public static final String PLAYLISTS_SONGS = "playlist_songs";
		public static final String PLAYLISTS_BY_KEYWORD = "playlists_by_keywords";
		public static final String ALBUMS = "albums";
		public static final String ARTISTS = "artists";
		public static final String SIMILAR_ARTISTS = "similar_artists";
		public static final String ALBUM_SONGS = "album_songs";
		public static final String GENRES = "genres";
		public static final String GENRE_ARTISTS = "genre_artists";
		public static final String GENRE_ALBUMS = "genre_albums";
		public static final String GENRE_SONGS = "genre_songs";
		public static final String CALLS = "calls";
		public static final String FAVORITES = "favorites";
		public static final String FOLLOWED = "followed";
		public static final String ARTIST_SONGS = "artist_songs";
		public static final String ARTIST_ALBUMS = "artist_albums";
		public static final String FEATURED = "featured";
		public static final String SIMILAR_ALBUMS= "similar_albums";
		/**
		 * history, not history_songs: table and URI path differ here.
		 */
		public static final String HISTORY_SONGS= "history";
		public static final String PLAYLISTS_SONGS_DOWNLOADED= "playlist_songs_downloaded";
		public static final String RADIOS = "radios";
		public static final String OFFLINE_MARKS = "offline_marks";
		public static final String MOODS = "moods";
		public static final String RADIOS_MOOD = "radios_mood";
		/**
		 * radio_recent, while the matching URI path is recent_radios.
		 */
		public static final String RADIOS_RECENT = "radio_recent";
		public static final String RADIOS_RECOMMENDED = "radios_recommended";
		public static final String KEYWORDS = "keywords";
		public static final String FRIENDS = "friends";
		public static final String FRIENDS_FEED = "friends_feed";
	}
	
}
