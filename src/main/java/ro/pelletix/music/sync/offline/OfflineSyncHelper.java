/*
 * Pushes locally pending library changes to the server. syncOfflineChanges reads rows from the
 * content provider that are flagged unsynced, deleted or new, and maps each to a model object or a
 * playlist id. It then hands each to a SyncServiceHelper try call chosen by its flags. Every
 * reader queries through Utils.getContext() and returns an empty list when the cursor is null or
 * has no rows. The column index constants in QueryOffline must stay in step with their projection
 * arrays.
 */
package ro.pelletix.music.sync.offline;

import android.content.ContentResolver;
import android.database.Cursor;

import java.util.ArrayList;

import ro.pelletix.music.model.Album;
import ro.pelletix.music.model.Artist;
import ro.pelletix.music.model.Playlist;
import ro.pelletix.music.model.Song;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.Utils;

public class OfflineSyncHelper {

    /**
     * The steps run in a fixed order. Playlist song saves go first, then playlist deletes, adds,
     * renames and privacy, then song, artist and album favorites, then one playlist resync per
     * playlist with changed songs, and finally offline song marks and genres.
     */
    public static void syncOfflineChanges() {

        LogUtils.LOGI(OfflineSyncHelper.class.getSimpleName(), "Offline Sync STARTED!");
        // Only this step catches exceptions. An exception from any later reader or
        // SyncServiceHelper call propagates out and stops the remaining steps.
        syncPlaylistOfflineSongChanges();
        syncPlaylistEntries();
        syncSongEntries();
        syncArtistEntries();
        syncAlbumEntries();
        syncPlaylistSongEntries();

        SyncServiceHelper.tryOfflineSongMarks();
        SyncServiceHelper.trySyncGenres();
    }

    /**
     * Syncs new, modified or deleted playlists
     */
    private static void syncPlaylistEntries() {
        ArrayList<Playlist> playlistEntries = getUnsyncedPlaylists();

        for (Playlist entry : playlistEntries) {
            // Flags are checked in priority order, so a row both deleted and new (deleted=1,
            // new=1) sends only the delete. A new row sends only its title, not its id.
            if (entry.isDeleted()) {
                SyncServiceHelper.trySyncPlaylistDelete(entry.getId());
            } else if (entry.isCreatedOffline()) {
                SyncServiceHelper.trySyncPlaylistAdd(entry.getTitle());
            } else if(!entry.isSynced()){
                SyncServiceHelper.trySyncPlaylistRename(entry.getId(), entry.getTitle());
                SyncServiceHelper.trySyncPlaylistPrivacy(entry.getId(), entry.getPrivacy());
            }
        }
    }

    /**
     * Syncs favorite changes of unsynced songs
     */
    private static void syncSongEntries() {
        // The current favorite state is sent, not the change itself: a favorite song triggers an
        // add, any other song a remove.
        ArrayList<Song> songEntries = getUnsycnedSongs();

        for (Song entry : songEntries) {
            // The query already selects songs_synced=0, so this check passes for every returned
            // row; the same holds in the artist and album loops.
            if (!entry.isSynced()) {
                if (entry.isFavorite()) {
                    SyncServiceHelper.trySyncFavoriteAdd("song", entry.getId());
                } else {
                    SyncServiceHelper.trySyncFavoriteRemove("song", entry.getId());
                }
            }
        }
    }

    /**
     * Syncs favorite changes of unsynced artists
     */
    private static void syncArtistEntries() {
        ArrayList<Artist> artistEntries = getUnsyncedArtists();

        for (Artist entry : artistEntries) {
            if (!entry.isSynced()) {
                if (entry.isFavorite()) {
                    // Same mapping as songs, with the type string "artist" and the artist id.
                    SyncServiceHelper.trySyncFavoriteAdd("artist", entry.getId());
                } else {
                    SyncServiceHelper.trySyncFavoriteRemove("artist", entry.getId());
                }
            }
        }
    }

    /**
     * Syncs favorite changes of unsynced albums
     */
    private static void syncAlbumEntries() {
        ArrayList<Album> albumEntries = getUnsyncedAlbums();

        for (Album entry : albumEntries) {
            if (!entry.isSynced()) {
                if (entry.isFavorite()) {
                    // Same mapping as songs, with the type string "album" and the album id.
                    SyncServiceHelper.trySyncFavoriteAdd("album", entry.getId());
                } else {
                    SyncServiceHelper.trySyncFavoriteRemove("album", entry.getId());
                }
            }
        }

    }

    /**
     * Uses the same query as syncPlaylistOfflineSongChanges, so each playlist with changed songs
     * gets a save at the start of the run and trySyncPlaylist here near the end.
     */
    private static void syncPlaylistSongEntries() {
        ArrayList<String> playlistEntries = getPlaylistsWithUnsyncedSongs();

        for (String entry : playlistEntries) {
            SyncServiceHelper.trySyncPlaylist(entry);
        }
    }

    /**
     * An exception from the query or any save call ends this step without logging, and
     * syncOfflineChanges moves on to the next step.
     */
    private static void syncPlaylistOfflineSongChanges() {

        try {
            //Resync playlists with modified song entries
            ArrayList<String> playlistEntries = getPlaylistsWithUnsyncedSongs();

            for (String entry : playlistEntries) {
                SyncServiceHelper.trySyncPlaylistSave(entry);
            }
        } catch (Exception xc) {

        }
    }

    /**
     * Returns the playlists that are deleted, new or not synced
     *
     * @return list of playlists to synchronize
     */
    private static ArrayList<Playlist> getUnsyncedPlaylists() {

        ContentResolver musicResolver = Utils.getContext().getContentResolver();


        LogUtils.LOGI("OfflineSyncHelper", "Checking for unsynced playlists!");


        // Selects rows with deleted=1, synced=0 or new=1. Lower playlists_editable values come
        // first, then the newest playlists_time, which sets the order of the server calls in
        // syncPlaylistEntries.
        Cursor musicCursor = musicResolver
                .query(PelletixContract.Playlists.CONTENT_URI, QueryOffline.PLAYLIST_PROJECTION, "playlists_deleted=? OR playlists_synced =? OR playlists_new =?",
                        new String[]{"1", "0", "1"}, "playlists.playlists_editable ASC, playlists.playlists_time DESC");

        ArrayList<Playlist> playlistEntries = new ArrayList<Playlist>();

        // An empty cursor is closed here and skipped, because the do-while below assumes
        // moveToFirst landed on a row.
        if (musicCursor != null) {
            if (musicCursor.getCount() == 0)
                musicCursor.close();
            else {
                //get columns
                int idColumn = QueryOffline.PLAYLIST_ID;
                int syncedColumn = QueryOffline.PLAYLIST_SYNCED;
                int deletedColumn = QueryOffline.PLAYLIST_DELETED;
                int createdColumn = QueryOffline.PLAYLIST_NEW;
                int titleColumn = QueryOffline.PLAYLIST_TITLE;
                int privacyColumn = QueryOffline.PLAYLIST_PRIVACY;

                //add
                musicCursor.moveToFirst();
                do {
                    Playlist playlistEntry = new Playlist();

                    playlistEntry.setId(musicCursor.getString(idColumn));
                    // Integer flag columns become booleans by a nonzero test, for example 1 gives
                    // true and 0 gives false.
                    playlistEntry.setCreatedOffline(musicCursor.getInt(createdColumn) != 0);
                    playlistEntry.setDeleted(musicCursor.getInt(deletedColumn) != 0);
                    playlistEntry.setSynced(musicCursor.getInt(syncedColumn) != 0);
                    playlistEntry.setTitle(musicCursor.getString(titleColumn));
                    // Privacy stays the raw integer and is passed unchanged to
                    // trySyncPlaylistPrivacy.
                    playlistEntry.setPrivacy(musicCursor.getInt(privacyColumn));

                    LogUtils.LOGI("Playlist: ", playlistEntry.getTitle() + " new: " + playlistEntry.isCreatedOffline() +
                                                        " deleted: " + playlistEntry.isDeleted() +
                                                        " synced: " + playlistEntry.isSynced());
                    playlistEntries.add(playlistEntry);
                }
                while (musicCursor.moveToNext());
                musicCursor.close();
            }
        }


        LogUtils.LOGI("OfflineSyncHelper", playlistEntries.size() + " unsynced playlists found!");

        return playlistEntries;
    }

    private static ArrayList<Song> getUnsycnedSongs() {

        ContentResolver musicResolver = Utils.getContext().getContentResolver();


        LogUtils.LOGI("OfflineSyncHelper", "Checking for unsynced songs!");

        // Songs come from the favorites-joined URI so favorites_position can be projected; only
        // songs_synced=0 rows are read, in id order.
        Cursor musicCursor = musicResolver
                .query(PelletixContract.Songs.buildWithFavoriteUri(), QueryOffline.SONG_PROJECTION, "songs_synced=?",
                        new String[]{"0"}, "songs._id ASC");

        ArrayList<Song> songEntries = new ArrayList<Song>();

        if (musicCursor != null) {
            if (musicCursor.getCount() == 0)
                musicCursor.close();
            else {
                //get columns
                int idColumn = QueryOffline.SONG_ID;
                int syncedColumn = QueryOffline.SONG_SYNCED;
                int starredColumn = QueryOffline.SONG_FAVORITE;

                //add
                musicCursor.moveToFirst();
                do {
                    Song songEntry = new Song();

                    songEntry.setId(musicCursor.getString(idColumn));
                    songEntry.setSynced(musicCursor.getInt(syncedColumn) != 0);
                    // Any nonzero favorites_position counts as favorite: 3 leads to a favorite
                    // add, 0 to a remove.
                    songEntry.setFavorite(musicCursor.getInt(starredColumn) != 0);

                    songEntries.add(songEntry);
                }
                while (musicCursor.moveToNext());
                musicCursor.close();
            }
        }


        LogUtils.LOGI("OfflineSyncHelper", songEntries.size() + " unsynced songs found!");

        return songEntries;
    }

    private static ArrayList<Artist> getUnsyncedArtists() {

        ContentResolver musicResolver = Utils.getContext().getContentResolver();


        LogUtils.LOGI("OfflineSyncHelper", "Checking for unsynced artists!");

        // Mirrors the song reader: the favorites-joined artist URI, artists_synced=0 rows, id
        // order, and the same nonzero favorite test.
        Cursor musicCursor = musicResolver
                .query(PelletixContract.Artists.buildWithFavoriteUri(), QueryOffline.ARTIST_PROJECTION, "artists_synced=?",
                        new String[]{"0"}, "artists._id ASC");

        ArrayList<Artist> artistEntries = new ArrayList<Artist>();

        if (musicCursor != null) {
            if (musicCursor.getCount() == 0)
                musicCursor.close();
            else {
                //get columns
                int idColumn = QueryOffline.ARTIST_ID;
                int syncedColumn = QueryOffline.ARTIST_SYNCED;
                int starredColumn = QueryOffline.ARTIST_FAVORITE;

                //add
                musicCursor.moveToFirst();
                do {
                    Artist artistEntry = new Artist();

                    artistEntry.setId(musicCursor.getString(idColumn));
                    artistEntry.setSynced(musicCursor.getInt(syncedColumn) != 0);
                    artistEntry.setFavorite(musicCursor.getInt(starredColumn) != 0);

                    artistEntries.add(artistEntry);
                }
                while (musicCursor.moveToNext());
                musicCursor.close();
            }
        }


        LogUtils.LOGI("OfflineSyncHelper", artistEntries.size() + " unsynced artists found!");

        return artistEntries;
    }

    private static ArrayList<Album> getUnsyncedAlbums() {

        ContentResolver musicResolver = Utils.getContext().getContentResolver();


        LogUtils.LOGI("OfflineSyncHelper", "Checking for unsynced albums!");

        // favorites_position is projected from buildWithArtistUri here, so that join must expose
        // the column for the query to succeed.
        Cursor musicCursor = musicResolver
                .query(PelletixContract.Albums.buildWithArtistUri(), QueryOffline.ALBUM_PROJECTION, "albums_synced=?",
                        new String[]{"0"}, "albums._id ASC");

        ArrayList<Album> albumEntries = new ArrayList<Album>();

        if (musicCursor != null) {
            if (musicCursor.getCount() == 0)
                musicCursor.close();
            else {
                //get columns
                int idColumn = QueryOffline.ALBUM_ID;
                int syncedColumn = QueryOffline.ALBUM_SYNCED;
                int starredColumn = QueryOffline.ALBUM_FAVORITE;

                //add
                musicCursor.moveToFirst();
                do {
                    Album albumEntry = new Album();

                    albumEntry.setId(musicCursor.getString(idColumn));
                    albumEntry.setSynced(musicCursor.getInt(syncedColumn) != 0);
                    albumEntry.setFavorite(musicCursor.getInt(starredColumn) != 0);

                    albumEntries.add(albumEntry);
                }
                while (musicCursor.moveToNext());
                musicCursor.close();
            }
        }


        LogUtils.LOGI("OfflineSyncHelper", albumEntries.size() + " unsynced albums found!");

        return albumEntries;
    }

    private static ArrayList<String> getPlaylistsWithUnsyncedSongs() {
        ContentResolver musicResolver = Utils.getContext().getContentResolver();


        LogUtils.LOGI("OfflineSyncHelper", "Checking for unsynced playlist songs and generatting playlist id strings!");


        // The selection closes the provider's parenthesis to group rows by playlist
        Cursor musicCursor = musicResolver.query(PelletixContract.PlaylistSongs.CONTENT_URI, QueryOffline.PLAYLIST_SONGS_PROJECTION,
                "playlist_songs_synced=? OR playlist_songs_deleted=?) GROUP BY (id_playlist", new String[]{"0", "1"}, "playlist_songs.playlist_songs_position ASC");


        ArrayList<String> playlistEntries = new ArrayList<String>();

        if (musicCursor != null) {
            if (musicCursor.getCount() == 0)
                musicCursor.close();
            else {
                //get columns
                int idPlaylistColumn = QueryOffline.PLAYLIST_SONG_PLAYLIST;

                //add
                musicCursor.moveToFirst();
                do {
                    String idPlaylist = musicCursor.getString(idPlaylistColumn);

                    //Only playlist ids shorter than 20 characters are collected
                    if (idPlaylist.length() < 20) {
                        LogUtils.LOGI(OfflineSyncHelper.class.getSimpleName(), "PlaylistSongs: " + idPlaylist);
                        playlistEntries.add(idPlaylist);
                    }

                }
                while (musicCursor.moveToNext());
                musicCursor.close();
            }
        }


        LogUtils.LOGI("OfflineSyncHelper", playlistEntries.size() + " unsynced playlists with modified songs found!");

        return playlistEntries;
    }

    /**
     * Each index is a position in the matching projection array passed to query. Reordering an
     * array without updating its indexes makes the readers read the wrong columns.
     */
    private interface QueryOffline {

        /**
         * Column indices tied to PLAYLIST_PROJECTION.
         */
        static final int PLAYLIST_ID = 0;
        static final int PLAYLIST_SYNCED = 1;
        static final int PLAYLIST_DELETED = 2;
        static final int PLAYLIST_NEW = 3;
        static final int PLAYLIST_TITLE = 4;
        static final int PLAYLIST_PRIVACY = 5;

        String[] PLAYLIST_PROJECTION = {
                "id_playlist",
                "playlists_synced",
                "playlists_deleted",
                "playlists_new",
                "playlists_title",
                "playlists_privacy"
        };

        /**
         * Column indices tied to SONG_PROJECTION.
         */
        static final int SONG_ID = 0;
        static final int SONG_SYNCED = 1;
        static final int SONG_FAVORITE = 2;

        /**
         * favorites_position at index 2 feeds SONG_FAVORITE; the artist and album projections put
         * the same column at the same index.
         */
        String[] SONG_PROJECTION = {
                "id_song",
                "songs_synced",
                "favorites_position"
        };

        /**
         * Column indices tied to ARTIST_PROJECTION.
         */
        static final int ARTIST_ID = 0;
        static final int ARTIST_SYNCED = 1;
        static final int ARTIST_FAVORITE = 2;

        String[] ARTIST_PROJECTION = {
                "id_artist",
                "artists_synced",
                "favorites_position"
        };

        /**
         * Column indices tied to ALBUM_PROJECTION.
         */
        static final int ALBUM_ID = 0;
        static final int ALBUM_SYNCED = 1;
        static final int ALBUM_FAVORITE = 2;

        String[] ALBUM_PROJECTION = {
                "id_album",
                "albums_synced",
                "favorites_position"
        };

        /**
         * Column indices tied to PLAYLIST_SONGS_PROJECTION.
         */
        static final int PLAYLIST_SONG_PLAYLIST = 2;

        /**
         * id_playlist sits at index 2, matching PLAYLIST_SONG_PLAYLIST. The two flag columns
         * before it are projected but never read by getPlaylistsWithUnsyncedSongs.
         */
        String[] PLAYLIST_SONGS_PROJECTION = {
                "playlist_songs_synced",
                "playlist_songs_deleted",
                "id_playlist"
        };


    }
}
