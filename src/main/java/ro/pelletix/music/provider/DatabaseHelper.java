package ro.pelletix.music.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

import ro.pelletix.music.PelletixApplication;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.FollowEvent;
import ro.pelletix.music.io.QueryRadios;
import ro.pelletix.music.io.QuerySongs;
import ro.pelletix.music.model.Radio;
import ro.pelletix.music.model.SongMin;
import ro.pelletix.music.model.User;
import ro.pelletix.music.model.retrofit.Keyword;
import ro.pelletix.music.model.retrofit.Playlist;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.UserUtils;

/**
 * Static reads and writes over the ro.pelletix.music provider. Rows come back as JSON objects
 * keyed by column name: NULL columns read as "", except entity_identifier (from the followed or
 * favorites join), which is left out when there is no such row, and favorites_position, which is
 * a boolean telling whether the entity is a favorite.
 */
public final class DatabaseHelper {

	private static final String TAG = LogUtils.makeLogTag(DatabaseHelper.class);

	/** SQLite allows 999 bound arguments per statement. */
	private static final int MAX_ARGS = 500;

	private DatabaseHelper() {
	}

	private static ContentResolver resolver() {
		return PelletixApplication.getInstance().getContentResolver();
	}

	// Entity rows

	public static JSONObject getSongById(String songId) {
		return getRow(PelletixContract.Songs.buildWithArtistAndAlbumAndFavoriteUri(), "songs.id_song=?", songId);
	}

	/** The album joined with its artist (artists_title...) and favorite state. */
	public static JSONObject getAlbumById(String albumId) {
		return getRow(PelletixContract.Albums.buildWithArtistUri(), "albums.id_album=?", albumId);
	}

	public static JSONObject getArtistById(String artistId) {
		return getRow(PelletixContract.Artists.buildWithFavoriteUri(), "artists.id_artist=?", artistId);
	}

	/** A playlist not marked deleted, with entity_identifier present when it is followed. */
	public static JSONObject getPlaylistById(String playlistId) {
		return getRow(PelletixContract.Playlists.buildWithFollowedUri(),
				"playlists.id_playlist=? AND playlists.playlists_deleted=?", playlistId, "0");
	}

	/**
	 * The current user's playlist of that title (any user's when none is loaded), deleted or not;
	 * a live one is preferred.
	 */
	public static JSONObject getPlaylistByTitle(String title) {
		User user = UserUtils.loadUser();
		String selection = "playlists.playlists_title=?";
		String[] args = {title};
		if (user != null) {
			selection += " AND playlists.playlists_user_id=?";
			args = new String[]{title, user.getUsername()};
		}
		Cursor c = resolver().query(PelletixContract.Playlists.buildWithFollowedUri(), null, selection, args,
				"playlists.playlists_deleted ASC, playlists.playlists_time DESC");
		return firstRow(c);
	}

	public static Radio getRadioById(String radioId) {
		Cursor c = resolver().query(PelletixContract.Radios.CONTENT_URI, QueryRadios.PROJECTION,
				"radios.radios_identifier=?", new String[]{radioId}, null);
		if (c == null) {
			return null;
		}
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			return new Radio(c.getString(QueryRadios.COVER), c.getString(QueryRadios.RADIO_ID),
					c.getString(QueryRadios.STREAM_URL), c.getString(QueryRadios.TITLE),
					c.getString(QueryRadios.LABEL), c.getInt(QueryRadios.IS_FREE) == 1,
					c.getInt(QueryRadios.UNAVAILABLE) == 1, c.getInt(QueryRadios.IS_LOKAL) == 1);
		} finally {
			c.close();
		}
	}

	public static String getGenreTitleById(String genreId) {
		String[] titles = getStrings(PelletixContract.Genres.CONTENT_URI, "genres_title", "id_genre=?", genreId);
		return titles.length > 0 ? titles[0] : null;
	}

	/**
	 * The songs of the given ids that are stored, in the order of ids (repeats included).
	 */
	public static ArrayList<SongMin> getSongMinsByIds(String[] songIds) {
		Map<String, SongMin> songs = new HashMap<String, SongMin>();
		for (int start = 0; start < songIds.length; start += MAX_ARGS) {
			int end = Math.min(songIds.length, start + MAX_ARGS);
			StringBuilder in = new StringBuilder();
			for (int i = start; i < end; i++) {
				in.append(i == start ? "?" : ",?");
			}
			String[] args = new String[end - start];
			System.arraycopy(songIds, start, args, 0, args.length);
			Cursor c = resolver().query(PelletixContract.Songs.buildWithArtistAndAlbumAndFavoriteUri(),
					QuerySongs.PROJECTION_ARTIST_ALBUM_FAVORITE, "songs.id_song IN (" + in + ")", args, null);
			if (c == null) {
				continue;
			}
			while (c.moveToNext()) {
				String id = c.getString(QuerySongs.SONG_ID);
				songs.put(id, new SongMin(id, c.getString(QuerySongs.TITLE), c.getString(QuerySongs.COVER),
						c.getString(QuerySongs.ARTIST_ID), c.getString(QuerySongs.ARTIST_TITLE),
						c.getString(QuerySongs.ALBUM_ID), null, c.getInt(QuerySongs.DURATION),
						c.getString(QuerySongs.OFFLINE_PATH), c.getString(QuerySongs.MEDIA_URL),
						c.getString(QuerySongs.KEY), null, !c.isNull(QuerySongs.FAVORITE), false,
						c.getInt(QuerySongs.UNAVAILABLE) == 1, c.getInt(QuerySongs.ENABLED) == 1));
			}
			c.close();
		}
		ArrayList<SongMin> result = new ArrayList<SongMin>();
		for (String id : songIds) {
			if (songs.containsKey(id)) {
				result.add(songs.get(id));
			}
		}
		return result;
	}

	public static String getSongOfflinePath(String songId) {
		String[] paths = getStrings(PelletixContract.Songs.CONTENT_URI, "songs_offline_path", "id_song=?", songId);
		return paths.length > 0 ? paths[0] : null;
	}

	public static void setSongEnabled(String songId, boolean enabled) {
		ContentValues values = new ContentValues();
		values.put("enabled", enabled ? 1 : 0);
		resolver().update(PelletixContract.Songs.CONTENT_URI, values, "id_song=?", new String[]{songId});
	}

	// Playlists

	/** The titles of the current user's playlists that are not deleted. */
	public static String[] getCurrentUsersPlaylistNames() {
		User user = UserUtils.loadUser();
		if (user == null) {
			return new String[0];
		}
		return getStrings(PelletixContract.Playlists.CONTENT_URI, "playlists_title",
				"playlists_user_id=? AND playlists_deleted=?", user.getUsername(), "0");
	}

	/** The playlist's stored song count (playlists_count_songs), 0 when it is not stored. */
	public static int getPlaylistSongCount(String playlistId) {
		String[] counts = getStrings(PelletixContract.Playlists.CONTENT_URI, "playlists_count_songs",
				"id_playlist=?", playlistId);
		return counts.length > 0 && counts[0] != null ? Integer.parseInt(counts[0]) : 0;
	}

	/** The number of song rows stored for the playlist. */
	public static int getSongsCountInPlaylist(String playlistId) {
		Cursor c = resolver().query(PelletixContract.PlaylistSongs.CONTENT_URI, new String[]{"id_song"},
				"id_playlist=? AND playlist_songs_deleted=?", new String[]{playlistId, "0"}, null);
		if (c == null) {
			return 0;
		}
		int count = c.getCount();
		c.close();
		return count;
	}

	/** The playlist's songs, in order, as the save call sends them: {"entries":[{"identifier":id}]}. */
	public static JSONObject getApiPlaylistSongs(String playlistId) {
		JSONArray entries = new JSONArray();
		Cursor c = resolver().query(PelletixContract.PlaylistSongs.CONTENT_URI, new String[]{"id_song"},
				"id_playlist=? AND playlist_songs_deleted=?", new String[]{playlistId, "0"},
				PelletixContract.PlaylistSongs.DEFAULT_SORT);
		if (c != null) {
			while (c.moveToNext()) {
				entries.put(new JSONObject().put("identifier", c.getString(0)));
			}
			c.close();
		}
		return new JSONObject().put("entries", entries);
	}

	/** The playlist ids that hold the song. */
	public static String[] getPlaylistIdsBySong(String songId) {
		return getStrings(PelletixContract.PlaylistSongs.CONTENT_URI, "id_playlist",
				"id_song=? AND playlist_songs_deleted=?", songId, "0");
	}

	/**
	 * Moves the playlist's song at oldPosition (read back through a float) to newPosition.
	 */
	public static void updatePlaylistSongPosition(String playlistId, double oldPosition, double newPosition) {
		ContentValues values = new ContentValues();
		values.put("playlist_songs_position", newPosition);
		resolver().update(PelletixContract.PlaylistSongs.CONTENT_URI, values,
				"id_playlist=? AND ABS(playlist_songs_position - ?) <= CAST(? AS REAL)",
				new String[]{playlistId, String.valueOf(oldPosition),
						String.valueOf(Math.ulp((float) oldPosition))});
	}

	/** Follows (adds to the followed table) or unfollows an entity locally. */
	public static void addFollowToDb(String entityId, String type, boolean follow) {
		if (follow) {
			ContentValues values = new ContentValues();
			values.put("entity_identifier", entityId);
			values.put("followed_type", type);
			values.put("followed_position", (int) (System.currentTimeMillis() / 1000));
			resolver().insert(PelletixContract.Followed.CONTENT_URI, values);
		} else {
			resolver().delete(PelletixContract.Followed.CONTENT_URI, "entity_identifier=? AND followed_type=?",
					new String[]{entityId, type});
		}
		BusProvider.getInstance().post(new FollowEvent());
	}

	public static boolean isPlaylistFollowed(String playlistId) {
		return getStrings(PelletixContract.Followed.CONTENT_URI, "entity_identifier",
				"entity_identifier=? AND followed_type=?", playlistId, "playlist").length > 0;
	}

	/** Saves the playlists; with home, also their order as the home rank. */
	public static void savePlaylists(List<Playlist> playlists, boolean home) {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		for (int i = 0; i < playlists.size(); i++) {
			ContentProviderOperation.Builder builder = playlistInsert(PelletixContract.Playlists.CONTENT_URI,
					playlists.get(i));
			if (home) {
				builder.withValue("playlists_home", i);
			}
			batch.add(builder.build());
		}
		applyBatch(batch);
	}

	/** Replaces the playlists cached for the keyword; their order is kept as the home rank. */
	public static void savePlaylistsByKeyword(List<Playlist> playlists, String keyword) {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		batch.add(ContentProviderOperation.newDelete(PelletixContract.PlaylistsByKeyword.CONTENT_URI)
				.withSelection("keyword=?", new String[]{keyword}).build());
		for (int i = 0; i < playlists.size(); i++) {
			batch.add(playlistInsert(PelletixContract.PlaylistsByKeyword.CONTENT_URI, playlists.get(i))
					.withValue("keyword", keyword)
					.withValue("playlists_home", i)
					.build());
		}
		applyBatch(batch);
	}

	// Offline

	public static boolean isPlaylistDownloaded(String playlistId) {
		return getStrings(PelletixContract.PlaylistSongsDownloaded.CONTENT_URI, "id_song",
				"id_playlist=?", playlistId).length > 0;
	}

	/**
	 * Replaces the playlist's songs marked for download with the given ones; null only clears
	 * them.
	 */
	public static void insertDeletePlaylistSongDownload(String playlistId, List<String> songIds) {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		batch.add(ContentProviderOperation.newDelete(PelletixContract.PlaylistSongsDownloaded.CONTENT_URI)
				.withSelection("id_playlist=?", new String[]{playlistId}).build());
		if (songIds != null) {
			for (String songId : songIds) {
				batch.add(ContentProviderOperation.newInsert(PelletixContract.PlaylistSongsDownloaded.CONTENT_URI)
						.withValue("id_playlist", playlistId)
						.withValue("id_song", songId)
						.withValue("playlist_songs_downloaded", 1)
						.build());
			}
		}
		applyBatch(batch);
	}

	public static void deleteSongFromPLaylistDownloaded(String playlistId, String songId) {
		resolver().delete(PelletixContract.PlaylistSongsDownloaded.CONTENT_URI, "id_playlist=? AND id_song=?",
				new String[]{playlistId, songId});
	}

	/** The ids of the downloaded playlists that hold the song. */
	public static String[] getPlaylistDownloadedIdsBySong(String songId) {
		return getStrings(PelletixContract.PlaylistSongsDownloaded.CONTENT_URI, "id_playlist", "id_song=?", songId);
	}

	public static boolean isSongInOtherPlaylistDownloaded(String songId) {
		return getPlaylistDownloadedIdsBySong(songId).length > 0;
	}

	/** Whether the song's offline file was downloaded for this playlist. */
	public static boolean isPlaylistOfflineSong(String playlistId, String songId) {
		return getStrings(PelletixContract.Songs.CONTENT_URI, "id_song",
				"id_song=? AND songs_offline_ENTITY_ID=?", songId, playlistId).length > 0;
	}

	/** The ids of the playlist's songs that have an offline file. */
	public static String[] getPlaylistOfflineSongIds(String playlistId) {
		return getStrings(PelletixContract.Playlists.buildWithSongUri(), "songs.id_song",
				"playlist_songs.id_playlist=? AND playlist_songs.playlist_songs_deleted=?"
						+ " AND songs_offline_path IS NOT NULL AND songs_offline_path<>?",
				playlistId, "0", "");
	}

	public static int getOfflineSongs(String playlistId) {
		return getPlaylistOfflineSongIds(playlistId).length;
	}

	public static int getOfflineSongsCount(String playlistId) {
		return getOfflineSongs(playlistId);
	}

	// Favorites

	public static boolean isEntityInFavorite(String entityId, String type) {
		return getStrings(PelletixContract.Favorites.CONTENT_URI, "entity_identifier",
				"entity_identifier=? AND favorited_type=?", entityId, type).length > 0;
	}

	/** Marks (PelletixContract.TRUE) or unmarks (FALSE) the entity as a favorite. */
	public static void setFavoriteState(String entityId, String type, int state) {
		if (state == PelletixContract.TRUE) {
			ContentValues values = new ContentValues();
			values.put("entity_identifier", entityId);
			values.put("favorited_type", type);
			values.put("favorites_position", (int) (System.currentTimeMillis() / 1000));
			resolver().insert(PelletixContract.Favorites.CONTENT_URI, values);
		} else {
			resolver().delete(PelletixContract.Favorites.CONTENT_URI, "entity_identifier=? AND favorited_type=?",
					new String[]{entityId, type});
		}
	}

	// Discover

	/** Replaces the stored keywords. */
	public static void saveKeywords(List<Keyword> keywords) {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		batch.add(ContentProviderOperation.newDelete(PelletixContract.Keywords.CONTENT_URI).build());
		for (Keyword keyword : keywords) {
			batch.add(ContentProviderOperation.newInsert(PelletixContract.Keywords.CONTENT_URI)
					.withValue("keyword_id", keyword.getId())
					.withValue("keyword_title", keyword.getTitle())
					.build());
		}
		applyBatch(batch);
	}

	/**
	 * Stores the discover radios as the home page radios. The description goes in
	 * radios_label_rank, the column the home page loader reads it from.
	 */
	public static void saveRadios(List<ro.pelletix.music.model.retrofit.Radio> radios) {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		batch.add(ContentProviderOperation.newUpdate(PelletixContract.Radios.CONTENT_URI)
				.withSelection("radios_home_page=?", new String[]{"1"})
				.withValue("radios_home_page", 0)
				.build());
		for (ro.pelletix.music.model.retrofit.Radio radio : radios) {
			batch.add(ContentProviderOperation.newInsert(PelletixContract.Radios.CONTENT_URI)
					.withValue("radios_identifier", radio.getIdentifier())
					.withValue("radios_title", radio.getTitle())
					.withValue("radios_cover_url", radio.getCoverUrl())
					.withValue("radios_label", radio.getRadioClass())
					.withValue("radios_label_rank", radio.getDescription())
					.withValue("radios_is_lokal", radio.isLokal() ? 1 : 0)
					.withValue("radios_unavailable", radio.isUnavailable() ? 1 : 0)
					.withValue("radios_home_page", 1)
					.build());
		}
		applyBatch(batch);
	}

	// Sync bookkeeping

	/** The stored sync time (epoch seconds) of method for identifier, 0 when none is stored. */
	public static int getSyncCallTime(String method, String identifier) {
		String[] times = getStrings(PelletixContract.SyncCalls.CONTENT_URI, "last_update",
				"method=? AND identifier=?", method, identifier);
		return times.length > 0 && times[0] != null ? (int) Long.parseLong(times[0]) : 0;
	}

	public static void storeSyncCallTime(String method, String identifier, long time) {
		ContentValues values = new ContentValues();
		values.put("method", method);
		values.put("identifier", identifier);
		values.put("last_update", time);
		resolver().insert(PelletixContract.SyncCalls.CONTENT_URI, values);
	}

	// Clearing

	/**
	 * Deletes the user's data. Without removeOffline, songs with an offline file (and the
	 * albums, artists and download marks they need) are kept.
	 */
	public static void clearDatabase(boolean removeOffline) {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		Uri[] uris = {PelletixContract.Featured.CONTENT_URI, PelletixContract.SimilarArtists.CONTENT_URI,
				PelletixContract.SimilarAlbums.CONTENT_URI, PelletixContract.AlbumSongs.CONTENT_URI,
				PelletixContract.GenreSongs.CONTENT_URI, PelletixContract.GenreAlbums.CONTENT_URI,
				PelletixContract.GenreArtists.CONTENT_URI, PelletixContract.Genres.CONTENT_URI,
				PelletixContract.ArtistsSongs.CONTENT_URI, PelletixContract.ArtistsAlbums.CONTENT_URI,
				PelletixContract.Calls.CONTENT_URI, PelletixContract.SyncCalls.CONTENT_URI,
				PelletixContract.Favorites.CONTENT_URI, PelletixContract.Followed.CONTENT_URI,
				PelletixContract.HistorySongs.CONTENT_URI, PelletixContract.FriendsFeed.CONTENT_URI,
				PelletixContract.Friends.CONTENT_URI, PelletixContract.Playlists.CONTENT_URI,
				PelletixContract.PlaylistsByKeyword.CONTENT_URI, PelletixContract.PlaylistSongs.CONTENT_URI,
				PelletixContract.OfflineMarks.CONTENT_URI, PelletixContract.Radios.CONTENT_URI,
				PelletixContract.RadiosMood.CONTENT_URI, PelletixContract.Moods.CONTENT_URI,
				PelletixContract.RadiosRecommended.CONTENT_URI, PelletixContract.RecentRadios.CONTENT_URI,
				PelletixContract.Keywords.CONTENT_URI};
		for (Uri uri : uris) {
			batch.add(ContentProviderOperation.newDelete(uri).build());
		}
		if (removeOffline) {
			batch.add(ContentProviderOperation.newDelete(PelletixContract.Songs.CONTENT_URI).build());
			batch.add(ContentProviderOperation.newDelete(PelletixContract.Albums.CONTENT_URI).build());
			batch.add(ContentProviderOperation.newDelete(PelletixContract.Artists.CONTENT_URI).build());
			batch.add(ContentProviderOperation.newDelete(PelletixContract.PlaylistSongsDownloaded.CONTENT_URI).build());
		} else {
			batch.add(ContentProviderOperation.newDelete(PelletixContract.Songs.CONTENT_URI)
					.withSelection("songs_offline_path IS NULL OR songs_offline_path=?", new String[]{""})
					.build());
		}
		applyBatch(batch);
	}

	/**
	 * Drops what depends on the plan: the record of past calls, so every list is fetched again,
	 * and the cached featured items and radios.
	 */
	public static void clearForPlanChange() {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		Uri[] uris = {PelletixContract.Calls.CONTENT_URI, PelletixContract.Featured.CONTENT_URI,
				PelletixContract.Radios.CONTENT_URI, PelletixContract.RadiosRecommended.CONTENT_URI,
				PelletixContract.RadiosMood.CONTENT_URI, PelletixContract.Moods.CONTENT_URI,
				PelletixContract.RecentRadios.CONTENT_URI};
		for (Uri uri : uris) {
			batch.add(ContentProviderOperation.newDelete(uri).build());
		}
		applyBatch(batch);
	}

	// Helpers

	private static ContentProviderOperation.Builder playlistInsert(Uri uri, Playlist playlist) {
		return ContentProviderOperation.newInsert(uri)
				.withValue("id_playlist", playlist.getIdentifier())
				.withValue("playlists_title", playlist.getTitle())
				.withValue("playlists_cover_url", playlist.getCoverUrl())
				.withValue("playlists_user_id", playlist.getUsername())
				.withValue("playlists_count_songs", playlist.getSongsCount())
				.withValue("playlists_duration", playlist.getDuration())
				.withValue("playlists_provider", playlist.getProvider())
				.withValue("size_mb", (int) playlist.getSizeMB())
				.withValue("full_name", playlist.getFullName())
				.withValue("cloned_to", playlist.getClonedTo())
				.withValue("count_followers", playlist.getCountFollowers())
				.withValue("last_update", playlist.getLastUpdate())
				.withValue("unavailable", playlist.isUnavailable() ? 1 : 0);
	}

	private static JSONObject getRow(Uri uri, String selection, String... selectionArgs) {
		return firstRow(resolver().query(uri, null, selection, selectionArgs, null));
	}

	private static JSONObject firstRow(Cursor c) {
		if (c == null) {
			return null;
		}
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			JSONObject row = new JSONObject();
			// A joined table may repeat a column name; a NULL never replaces a value already read.
			// A NULL id (id_album...) names no row, a NULL full_name no owner: each is left out, so has(...) reads it as missing.
			for (int i = 0; i < c.getColumnCount(); i++) {
				String name = c.getColumnName(i);
				if ("favorites_position".equals(name)) {
					row.put(name, !c.isNull(i) || (row.has(name) && row.getBoolean(name)));
				} else if (c.isNull(i)) {
					if (!row.has(name) && !"entity_identifier".equals(name) && !name.startsWith("id_")
							&& !"full_name".equals(name)) {
						row.put(name, "");
					}
				} else if (c.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
					row.put(name, c.getLong(i));
				} else if (c.getType(i) == Cursor.FIELD_TYPE_FLOAT) {
					row.put(name, c.getDouble(i));
				} else {
					row.put(name, c.getString(i));
				}
			}
			return row;
		} finally {
			c.close();
		}
	}

	/** One column of the matching rows, distinct, in row order. */
	private static String[] getStrings(Uri uri, String column, String selection, String... selectionArgs) {
		Set<String> values = new LinkedHashSet<String>();
		Cursor c = resolver().query(uri, new String[]{column}, selection, selectionArgs, null);
		if (c != null) {
			while (c.moveToNext()) {
				values.add(c.getString(0));
			}
			c.close();
		}
		return values.toArray(new String[values.size()]);
	}

	private static void applyBatch(ArrayList<ContentProviderOperation> batch) {
		try {
			resolver().applyBatch(PelletixContract.CONTENT_AUTHORITY, batch);
		} catch (Exception e) {
			LogUtils.LOGE(TAG, "Batch failed", e);
		}
	}
}
