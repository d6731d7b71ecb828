/*
 * Turns app actions into requests for SyncService. Most methods build an Intent with an ApiMethod,
 * a call ID made by Utils.md5 over the method's description and key arguments, and an optional
 * params Bundle, then start the service through Utils.getContext(). Playlist and favourite actions
 * first change local rows through the content provider, marking them unsynced or flagged, and post
 * bus events so screens refresh before the server answers. Some list and page calls also send a
 * "started" loading broadcast keyed by the method description. Changing a playlist's follow state
 * goes straight to PelletixApiHelper with a callback instead of the service, and rolls back the
 * local row when the server refuses.
 */
package ro.pelletix.music.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.EditablePlaylistChangedEvent;
import ro.pelletix.music.busevents.PlaylistSongModifiedEvent;
import ro.pelletix.music.model.ApiSyncDescriptor;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.api.PelletixApiHelper;
import ro.pelletix.music.sync.download.extra.DownloadQueueManager;
import ro.pelletix.music.sync.download.extra.DownloadServiceHelper;
import ro.pelletix.music.sync.responses.PlaylistFollow;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.TimeTracker;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

/**
 * Holds no instance state; every method is static and reaches the app through Utils.getContext(),
 * so callers need no instance and the class has nothing to set up or tear down.
 */
public class SyncServiceHelper {

    /**
     * Log tag for the error logs written when a batch insert fails or the follow request fails.
     */
    private static final String TAG = "SyncServiceHelper";

    /**
     * Requests one page of tops for a class. The call ID covers description, type, offset and
     * limit, so each page gets its own ID: type "song" with offset 0 and limit 20 hashes the
     * description followed by "song020".
     */
    public static void trySyncTops(String type, int offset, int limit) {
        // The loading key is the description plus type with no paging, so every page of one type
        // is announced under the same key.
        Utils.sendLoadingBroadcast(ApiMethod.TOP_ENUMERATE.getDescription() + type, "ro.pelletix.music.action.started", null);
        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.TOP_ENUMERATE.getDescription() + type + offset + limit));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.TOP_ENUMERATE);

        Bundle params = new Bundle();
        params.putString("class", type);
        params.putInt("offset", offset);
        params.putInt("limit", limit);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);
    }

    /**
     * Same request shape as trySyncTops, but without a loading broadcast, so no "started" event is
     * sent for recommendations.
     */
    public static void trySyncRecommendations(String type, int offSet, int limit) {

        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.RECOMMENDATION_ENUMERATE.getDescription() + type + offSet + limit));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.RECOMMENDATION_ENUMERATE);

        Bundle params = new Bundle();
        params.putString("class", type);
        params.putInt("offset", offSet);
        params.putInt("limit", limit);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);
    }

    /**
     * Takes no arguments, so the call ID is the same on every call and no CALL_PARAMS extra is
     * attached.
     */
    public static void trySyncHomeLinks() {

        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.HOME_LINKS.getDescription()));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.HOME_LINKS);
        Utils.getContext().startService(intent);
    }

    /**
     * The call ID hashes only the description and type, so calls for one type with different
     * offset or limit get the same ID while the params still carry the paging values.
     */
    public static void trySyncHomeItems(String type, int offSet, int limit) {

        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.HOME_ITEMS.getDescription() + type));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.HOME_ITEMS);

        Bundle params = new Bundle();
        params.putString("class", type);
        params.putInt("offset", offSet);
        params.putInt("limit", limit);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);
    }

    /**
     * Asks for an artist page with no_songs set to true; the songs come from trySyncArtistSongs.
     * The loading key is the bare description, without the name.
     */
    public static void trySyncArtist(String name) {

        Utils.sendLoadingBroadcast(ApiMethod.ARTIST_PAGE.getDescription(), "ro.pelletix.music.action.started", null);

        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.ARTIST_PAGE.getDescription() + name));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.ARTIST_PAGE);

        Bundle params = new Bundle();
        params.putString("name", name);
        params.putBoolean("no_songs", true);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);
    }

    /**
     * mode is sent as exclude_songs and summary as just_a_summary. numberOfEntries is sent but
     * left out of the call ID, so name "X" with mode false and summary true hashes the description
     * followed by "Xfalsetrue" whatever the entry count.
     */
    public static void trySyncArtistSongs(String name, boolean mode, boolean summary, int numberOfEntries) {

        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.ARTIST_SONGS.getDescription() + name + mode + summary));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.ARTIST_SONGS);

        Bundle params = new Bundle();
        params.putString("name", name);
        params.putInt("number_of_entries", numberOfEntries);
        params.putBoolean("just_a_summary", summary);
        params.putBoolean("exclude_songs", mode);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);
    }

    /**
     * The started broadcast is skipped in offline mode. rate travels under the key
     * "configuration", and include_entries is always false here.
     */
    public static void trySyncArtistSummaryPageAlbums(String name, String rate, int offset, int limit) {

        if (!UserUtils.isOfflineMode())
            Utils.sendLoadingBroadcast(ApiMethod.ARTIST_SUMMARY_PAGE_ALBUMS.getDescription(), "ro.pelletix.music.action.started", null);

        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        // Only name and limit enter the call ID; offset and rate do not, so two offsets with the
        // same limit share an ID.
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.ARTIST_SUMMARY_PAGE_ALBUMS.getDescription() + name + limit));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.ARTIST_SUMMARY_PAGE_ALBUMS);

        Bundle params = new Bundle();
        params.putString("name", name);
        params.putString("configuration", rate);
        params.putInt("offset", offset);
        params.putInt("limit", limit);
        params.putBoolean("include_entries", false);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);
    }

    /**
     * Sends just the artist name; no loading broadcast and no paging.
     */
    public static void trySyncArtistSummary(String name) {

        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.ARTIST_SUMMARY.getDescription() + name));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.ARTIST_SUMMARY);

        Bundle params = new Bundle();
        params.putString("name", name);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);
    }

    /**
     * The call ID is the description alone, so every page of the user's own playlists shares one
     * ID. The ApiSyncDescriptor goes into the Bundle with putSerializable, which needs the type to
     * implement Serializable.
     */
    public static void trySyncPlaylistsMine(int offset, int limit, ApiSyncDescriptor sync) {

        if (!UserUtils.isOfflineMode())
            Utils.sendLoadingBroadcast(ApiMethod.PLAYLIST_ENUMERATE.getDescription(), "ro.pelletix.music.action.started", null);

        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.PLAYLIST_ENUMERATE.getDescription()));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.PLAYLIST_ENUMERATE);

        Bundle params = new Bundle();
        params.putInt("offset", offset);
        params.putInt("limit", limit);
        params.putSerializable("api_sync", sync);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);
    }

    /**
     * Same shape as trySyncPlaylistsMine but without a sync descriptor; the ID likewise ignores
     * offset and limit.
     */
    public static void trySyncPlaylistsFollowed(int offset, int limit) {

        if (!UserUtils.isOfflineMode())
            Utils.sendLoadingBroadcast(ApiMethod.PLAYLIST_ENUMERATE_FOLLOWED.getDescription(), "ro.pelletix.music.action.started", null);

        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.PLAYLIST_ENUMERATE_FOLLOWED.getDescription()));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.PLAYLIST_ENUMERATE_FOLLOWED);

        Bundle params = new Bundle();
        params.putInt("offset", offset);
        params.putInt("limit", limit);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);
    }

    /**
     * Fetches one playlist by identifier; the ID is the description plus that identifier, and the
     * loading broadcast is skipped in offline mode.
     */
    public static void trySyncPlaylist(String id) {

        if (!UserUtils.isOfflineMode())
            Utils.sendLoadingBroadcast(ApiMethod.PLAYLIST_GET.getDescription(), "ro.pelletix.music.action.started", null);

        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.PLAYLIST_GET.getDescription() + id));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.PLAYLIST_GET);
        Bundle params = new Bundle();
        params.putString("identifier", id);
        // Writes the identifier to the debug log on every call.
        LogUtils.LOGD("XXX", "Playlist identifier " + id);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);
    }

    /**
     * No params: history is fetched for whatever user the service works with.
     */
    public static void trySyncHistory() {

        if (!UserUtils.isOfflineMode())
            Utils.sendLoadingBroadcast(ApiMethod.HISTORY_GET.getDescription(), "ro.pelletix.music.action.started", null);

        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.HISTORY_GET.getDescription()));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.HISTORY_GET);
        Utils.getContext().startService(intent);
    }

    /**
     * title and songs_count go to the service as params but stay out of the call ID, which covers
     * identifier, offset and limit only.
     */
    public static void trySyncPlaylistEntries(String identifier, int offset, int limit, String title, int songs_count) {

        if (!UserUtils.isOfflineMode())
            Utils.sendLoadingBroadcast(ApiMethod.PLAYLIST_GET_ENTRIES.getDescription(), "ro.pelletix.music.action.started", null);

        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.PLAYLIST_GET_ENTRIES.getDescription() + identifier + offset + limit));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.PLAYLIST_GET_ENTRIES);

        Bundle params = new Bundle();
        params.putString("identifier", identifier);
        params.putString("title", title);
        params.putInt("offset", offset);
        params.putInt("limit", limit);
        params.putInt("songs_count", songs_count);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);
    }

    /**
     * Adds songs to an existing playlist: starts the server call first, then writes the local
     * rows, updates the stored count and posts an ADDED event. identifiers must hold at least one
     * entry, since the call ID reads identifiers.get(0).
     */
    public static void trySyncPlaylistAppend(String name, ArrayList<String> identifiers) {

        // Read before the new rows are inserted, so the count is not doubled: 5 stored songs plus
        // 3 identifiers gives 8.
        int songs_count = DatabaseHelper.getPlaylistSongCount(name) + identifiers.size();
        // A name longer than 20 characters is looked up as a playlist id. If a row is found, its
        // title is used for the call ID and the service params, as the server finds a playlist
        // made on the phone by its title. The local rows, the count update and the event keep the
        // argument as passed.
        String title = name;
        if (name.length() > 20) {
            JSONObject obj = DatabaseHelper.getPlaylistById(name);
            if (obj != null) {
                title = obj.getString("playlists_title");
            }
        }

        // The service starts before the local batch is applied, so the server request does not
        // wait on the local write.
        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.PLAYLIST_APPEND.getDescription() + title + identifiers.get(0)));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.PLAYLIST_APPEND);
        Bundle params = new Bundle();
        params.putString("name", title);
        params.putStringArrayList("identifier", identifiers);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);

        // One builder reference is reused; each build() produces a separate operation in ops.
        ContentProviderOperation.Builder builder = null;
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // Every identifier adds one PlaylistSongs row flagged unsynced, plus a
        // PlaylistSongsDownloaded row flagged 1 when the playlist is downloaded.
        // isPlaylistDownloaded is queried again for each identifier.
        for (String identifier : identifiers) {
            builder = ContentProviderOperation.newInsert(PelletixContract.PlaylistSongs.CONTENT_URI);
            builder.withValue("id_playlist", name);
            builder.withValue("id_song", identifier);
            builder.withValue("playlist_songs_synced", 0);

            ops.add(builder.build());

            // the song is added in a playlist which is marked as offline, so
            // this song should be marked in download queue as well
            if (DatabaseHelper.isPlaylistDownloaded(name)) {
                builder = ContentProviderOperation.newInsert(PelletixContract.PlaylistSongsDownloaded.CONTENT_URI);
                builder.withValue("id_playlist", name);
                builder.withValue("id_song", identifier);
                builder.withValue("playlist_songs_downloaded", 1);
                ops.add(builder.build());
            }
        }

        // All rows go in through one applyBatch call. An exception is only logged, and the count
        // update and event below still run.
        try {
            Utils.getContext().getContentResolver().applyBatch("ro.pelletix.music", ops);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "[trySyncPlaylistAppend]", e);
        }

        // Stores the count worked out at the top of the method, not a recount of the rows.
        ContentValues cv = new ContentValues();
        cv.put("playlists_count_songs", songs_count);
        // Matched by id_playlist, using the argument as passed.
        Utils.getContext().getContentResolver().update(PelletixContract.Playlists.CONTENT_URI, cv, "id_playlist"
                + " =?", new String[]{name});
        // The event carries the argument as passed, which may be an ID rather than a title.
        BusProvider.getInstance().post(new PlaylistSongModifiedEvent(name, PlaylistSongModifiedEvent.ModifiedType.ADDED));
    }


    /**
     * Creates a new playlist with its songs locally, then asks the server to append them with
     * newPlaylist set. The local playlist ID is Utils.md5(name), so every song row carries the
     * same hash as its parent row.
     */
    public static void trySyncPlaylistCreateAndAppendSongs(String name, ArrayList<String> identifiers) {

        /*
         * createPlaylist&songs - create new playlist and add songs to it
         */
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // The playlist insert is added to ops first, so in the batch it comes before its song
        // rows.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(PelletixContract.Playlists.CONTENT_URI);
        builder.withValue("playlists_title", name);
        builder.withValue("id_playlist", Utils.md5(name));
        // UserUtils.loadUser() must return a user here; the method reads it twice with no null
        // check.
        builder.withValue("playlists_user_id", UserUtils.loadUser().getUsername());
        builder.withValue("full_name", UserUtils.loadUser().getFullName());
        // The count is the number of identifiers.
        builder.withValue("playlists_count_songs", identifiers.size());
        builder.withValue("playlists_cover_url", "");
        builder.withValue("playlists_time", System.currentTimeMillis());
        builder.withValue("playlists_synced", 0);
        builder.withValue("playlists_new", 1);
        ops.add(builder.build());

        for (String id : identifiers) {
            builder = ContentProviderOperation.newInsert(PelletixContract.PlaylistSongs.CONTENT_URI);
            // Recomputed on each pass; it yields the same value as the parent row's id_playlist.
            builder.withValue("id_playlist", Utils.md5(name));
            builder.withValue("id_song", id);
            builder.withValue("playlist_songs_synced", 0);
            ops.add(builder.build());
        }

        // In offline mode, download entries for the new ID and its songs are written before the
        // batch is applied.
        if (UserUtils.isOfflineMode()) {
            DatabaseHelper.insertDeletePlaylistSongDownload(Utils.md5(name), identifiers);
        }

        // Failure is only logged; the event and service call below still go out.
        try {
            Utils.getContext().getContentResolver().applyBatch("ro.pelletix.music", ops);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "[trySyncPlaylistCreateAndAppendSongs]", e);
        }

        // Posted after the batch and before the service starts, so listeners see the local rows
        // without waiting for the server.
        BusProvider.getInstance().post(new EditablePlaylistChangedEvent(EditablePlaylistChangedEvent.EditableType.ADDED));

        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        // The call ID uses the plain name and the first identifier, so identifiers must not be
        // empty.
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.PLAYLIST_APPEND.getDescription() + name + identifiers.get(0)));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.PLAYLIST_APPEND);
        Bundle params = new Bundle();
        // The server gets the title, not the local hash, plus class "song" and newPlaylist true.
        params.putString("name", name);
        params.putString("class", "song");
        params.putStringArrayList("identifier", identifiers);
        params.putBoolean("newPlaylist", true);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);
    }

    /**
     * Removes one song row from a playlist locally, then resaves the whole playlist on the server
     * and posts a DELETED event.
     */
    public static void trySyncPlaylistRemoveSong(String playlist, int id_songs_playlist) {
        ContentValues cv = new ContentValues();
        // Stored count minus one: a playlist holding 8 becomes 7. Nothing keeps the value from
        // going below zero.
        int songs_count = DatabaseHelper.getPlaylistSongCount(playlist) - 1;

        cv.put("playlists_count_songs", songs_count);
        Utils.getContext().getContentResolver().update(PelletixContract.Playlists.CONTENT_URI, cv, "id_playlist"
                + " =?", new String[]{playlist});

        // The song row is flagged deleted and unsynced rather than removed, matched by both the
        // playlist and the row's own _id.
        ContentValues cv2 = new ContentValues();
        cv2.put("playlist_songs_deleted", 1);
        cv2.put("playlist_songs_synced", 0);
        Utils.getContext().getContentResolver().update(PelletixContract.PlaylistSongs.CONTENT_URI, cv2, "id_playlist=? AND "
                + "_id=?", new String[]{playlist, Integer.toString(id_songs_playlist)});

        // Sends PLAYLIST_SAVE with overwrite_if_exists true, passing the playlist argument as the
        // title.
        SyncServiceHelper.trySyncPlaylistSave(playlist);
        BusProvider.getInstance().post(new PlaylistSongModifiedEvent(playlist, PlaylistSongModifiedEvent.ModifiedType.DELETED));
    }

    /**
     * Deletes a playlist: stops or dequeues its download, removes its songs, flags the playlist
     * row deleted, clears its offline count, posts an event and queues the server delete.
     */
    public static void trySyncPlaylistDelete(String name) {

        // If the playlist is in the download queue delete it.
        if (DownloadServiceHelper.isDownloadServiceRunning() && DownloadQueueManager.contains(name)
                && DownloadQueueManager.getIndexOfPlaylistInQueue(name) == 0) {
            // Only the playlist at index 0 of a running download service is cancelled; a playlist
            // further back is taken out of the queue in the else branch.
            DownloadServiceHelper.cancelCurrentDownload(name);
        } else if (DownloadQueueManager.contains(name)) {
            DownloadQueueManager.removeFromQueue(name);
        }


        // The playlist row is kept and flagged deleted and not new, while its song rows below are
        // hard-deleted.
        ContentResolver resolver = Utils.getContext().getContentResolver();
        ContentValues deleteCv = new ContentValues();
        deleteCv.put("playlists_deleted", 1);
        deleteCv.put("playlists_new", 0);

        // delete playlist also from the local download queue
        // so that the playlist won't download
        resolver.delete(PelletixContract.PlaylistSongs.CONTENT_URI, "id_playlist"
                + "=?", new String[]{name});
        DatabaseHelper.insertDeletePlaylistSongDownload(name, null);
        // Runs after the song rows are gone, so the row is flagged only once nothing refers to it
        // locally.
        resolver.update(PelletixContract.Playlists.CONTENT_URI, deleteCv, "id_playlist" + "=?", new String[]{name});
        UserUtils.deleteOfflinePlaylistCount(name);
        // The DELETED event carries the playlist identifier, unlike the ADDED and RENAME events in
        // this class.
        EditablePlaylistChangedEvent editablePlaylistChangedEvent = new EditablePlaylistChangedEvent(EditablePlaylistChangedEvent.EditableType.DELETED);
        editablePlaylistChangedEvent.setPlaylistIdentifier(name);
        BusProvider.getInstance().post(editablePlaylistChangedEvent);
        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.PLAYLIST_DELETE.getDescription() + name));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.PLAYLIST_DELETE);
        Bundle params = new Bundle();
        params.putString("name", name);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);
    }

    /**
     * Renames locally first, flagging the row unsynced. The call ID hashes the description and the
     * playlist argument, not the new title, so renames of one playlist share an ID.
     */
    public static void trySyncPlaylistRename(String name, String title) {
        ContentValues playlistUpdater = new ContentValues();
        playlistUpdater.put("playlists_synced", 0);
        playlistUpdater.put("playlists_title", title);
        ContentResolver resolver = Utils.getContext().getContentResolver();
        resolver.update(PelletixContract.Playlists.CONTENT_URI, playlistUpdater, "id_playlist" + "=?", new String[]{name});

        BusProvider.getInstance().post(new EditablePlaylistChangedEvent(EditablePlaylistChangedEvent.EditableType.RENAME));

        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.PLAYLIST_RENAME.getDescription() + name));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.PLAYLIST_RENAME);
        Bundle params = new Bundle();
        params.putString("name", name);
        params.putString("new_title", title);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);
    }

    /**
     * Public entry for an empty playlist; it delegates with a song count of 0.
     */
    public static void trySyncPlaylistAdd(String name) {
        trySyncPlaylistAdd(name, 0);
    }

    /**
     * Does nothing at all when no user is loaded: no row, no event and no service call. Otherwise
     * it inserts an editable, new, unsynced row whose ID is Utils.md5(name) and whose count is
     * songs.
     */
    private static void trySyncPlaylistAdd(String name, int songs) {
        if (UserUtils.loadUser() != null) {
            ContentValues playlistsContentValues = new ContentValues();
            playlistsContentValues.put("playlists_title", name);
            playlistsContentValues.put("id_playlist", Utils.md5(name));
            playlistsContentValues.put("playlists_user_id", UserUtils.loadUser().getUsername());
            playlistsContentValues.put("full_name", UserUtils.loadUser().getFullName());
            playlistsContentValues.put("playlists_count_songs", songs);
            playlistsContentValues.put("playlists_cover_url", "");
            playlistsContentValues.put("playlists_time", System.currentTimeMillis());
            playlistsContentValues.put("playlists_synced", 0);
            playlistsContentValues.put("playlists_editable", 1);
            playlistsContentValues.put("playlists_new", 1);
            Utils.getContext().getContentResolver().insert(PelletixContract.Playlists.CONTENT_URI, playlistsContentValues);

            Intent intent = new Intent(Utils.getContext(), SyncService.class);
            // The event is posted after the row insert and before the service is started.
            BusProvider.getInstance().post(new EditablePlaylistChangedEvent(EditablePlaylistChangedEvent.EditableType.ADDED));
            intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.PLAYLIST_SAVE.getDescription() + name));
            intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.PLAYLIST_SAVE);
            Bundle params = new Bundle();
            params.putString("title", name);
            // false here, unlike trySyncPlaylistSave, which sends true.
            params.putBoolean("overwrite_if_exists", false);
            intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
            Utils.getContext().startService(intent);
        }
    }

    /**
     * Asks the server to save a playlist by title, replacing it if it exists. Nothing local is
     * written.
     */
    public static void trySyncPlaylistSave(String title) {
        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.PLAYLIST_SAVE.getDescription() + title));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.PLAYLIST_SAVE);
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putBoolean("overwrite_if_exists", true);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);
    }

    /**
     * Copies a playlist. A null id or an unknown playlist makes the method return without doing
     * anything. The copy's local ID is Utils.md5 of the source title, and its count and cover URL
     * come from the source row.
     */
    public static void trySyncPlaylistDuplicate(String id, boolean offline) {

        if (id != null) {
            JSONObject obj = DatabaseHelper.getPlaylistById(id);
            if (obj != null) {
                String tempoId = Utils.md5(obj.getString("playlists_title"));
                ContentValues playlistsContentValues = new ContentValues();
                playlistsContentValues.put("playlists_title", obj.getString("playlists_title"));
                playlistsContentValues.put("id_playlist", tempoId);
                playlistsContentValues.put("playlists_user_id", UserUtils.loadUser().getUsername());
                playlistsContentValues.put("full_name", UserUtils.loadUser().getFullName());
                playlistsContentValues.put("playlists_count_songs", obj.getInt("playlists_count_songs"));
                playlistsContentValues.put("playlists_cover_url", obj.getString("playlists_cover_url"));
                playlistsContentValues.put("playlists_time", System.currentTimeMillis());
                playlistsContentValues.put("playlists_synced", 0);
                playlistsContentValues.put("playlists_new", 1);

                Utils.getContext().getContentResolver().insert(PelletixContract.Playlists.CONTENT_URI, playlistsContentValues);

                // Songs come from the stored API response for the source playlist; song rows are
                // written only when its "entries" value is a JSONArray.
                JSONObject response = DatabaseHelper.getApiPlaylistSongs(id);
                Object identifiers = response.get("entries");
                if (identifiers instanceof JSONArray) {
                    JSONArray songIds = response.getJSONArray("entries");
                    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                    ArrayList<ContentProviderOperation> offlinePlaylistSongDownload = new ArrayList<ContentProviderOperation>();
                    ContentProviderOperation.Builder builder = null;

                    // Each entry's "identifier" becomes a PlaylistSongs row under the copy's ID,
                    // flagged unsynced.
                    for (int i = 0; i < songIds.length(); i++) {

                        builder = ContentProviderOperation.newInsert(PelletixContract.PlaylistSongs.CONTENT_URI);
                        JSONObject song = songIds.getJSONObject(i);
                        builder.withValue("playlist_songs_synced", 0);
                        builder.withValue("id_song", song.getString("identifier"));
                        builder.withValue("id_playlist", tempoId);
                        operations.add(builder.build());

                    }

                    // A failed batch is logged; the service call below still makes the copy on the
                    // server.
                    try {
                        Utils.getContext().getContentResolver().applyBatch("ro.pelletix.music", operations);
                    } catch (Throwable t) {
                        LogUtils.LOGE(TAG, "[trySyncPlaylistDuplicate]", t);
                    }
                }

                // Reached whether or not song rows were written. The server gets the source ID,
                // the local copy ID and the offline flag.
                Intent intent = new Intent(Utils.getContext(), SyncService.class);
                intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.PLAYLIST_DUPLICATE.getDescription() + id));
                intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.PLAYLIST_DUPLICATE);
                Bundle params = new Bundle();
                params.putString("playlist_id", id);
                params.putString("temp_playlist_id", tempoId);
                params.putBoolean("offlineSync", offline);
                intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
                Utils.getContext().startService(intent);
            }
        }
    }

    /**
     * Stores the raw state locally and flags the row unsynced. The server gets "private" for state
     * 1 and "public" for any other value, so 0 and 2 both map to "public".
     */
    public static void trySyncPlaylistPrivacy(String name, final int state) {
        ContentValues cv = new ContentValues();
        cv.put("playlists_synced", 0);
        cv.put("playlists_privacy", state);
        ContentResolver resolver = Utils.getContext().getContentResolver();
        resolver.update(PelletixContract.Playlists.CONTENT_URI, cv, "id_playlist" + "=?", new String[]{name});

        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        // state is part of the ID, so setting private then public gives two different IDs: name
        // "p" yields the description followed by "p1" or "p0".
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.PLAYLIST_SET_PRIVACY.getDescription() + name + state));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.PLAYLIST_SET_PRIVACY);
        Bundle params = new Bundle();
        params.putString("name", name);
        params.putString("privacy", state == 1 ? "private" : "public");
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);
    }

    /**
     * Requests one page of favourites of a class; the ID covers description, type, offset and
     * limit.
     */
    public static void trySyncFavorites(String type, int off, int limit) {

        if (UserUtils.isOfflineMode())
            Utils.sendLoadingBroadcast(ApiMethod.FAVORITE_ENUMERATE.getDescription() + type, "ro.pelletix.music.action.started", null);

        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.FAVORITE_ENUMERATE.getDescription() + type + off + limit));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.FAVORITE_ENUMERATE);

        Bundle params = new Bundle();
        params.putString("class", type);
        params.putInt("offset", off);
        params.putInt("limit", limit);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);
    }

    /**
     * Like trySyncFavorites but for favourite IDs, with an ApiSyncDescriptor attached through
     * putSerializable.
     */
    public static void trySyncFavoritesIds(String type, int off, int limit, ApiSyncDescriptor sync) {

        if (UserUtils.isOfflineMode())
            Utils.sendLoadingBroadcast(ApiMethod.FAVORITE_ENUMERATE_IDS.getDescription() + type, "ro.pelletix.music.action.started", null);

        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.FAVORITE_ENUMERATE_IDS.getDescription() + type + off + limit));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.FAVORITE_ENUMERATE_IDS);

        Bundle params = new Bundle();
        params.putString("class", type);
        params.putInt("offset", off);
        params.putInt("limit", limit);
        params.putSerializable("api_sync", sync);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);
    }

    /**
     * Pages of followed-playlist IDs. No class is involved, so the ID covers only description,
     * offset and limit.
     */
    public static void trySyncFollowedIds(int off, int limit, ApiSyncDescriptor sync) {

        if (UserUtils.isOfflineMode())
            Utils.sendLoadingBroadcast(ApiMethod.PLAYLIST_FOLLOW_ENUMERATE_IDS.getDescription(), "ro.pelletix.music.action.started", null);

        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID",
                Utils.md5(ApiMethod.PLAYLIST_FOLLOW_ENUMERATE_IDS.getDescription() + off + limit));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.PLAYLIST_FOLLOW_ENUMERATE_IDS);

        Bundle params = new Bundle();
        params.putInt("offset", off);
        params.putInt("limit", limit);
        params.putSerializable("api_sync", sync);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);
    }

    /**
     * The followed row changes locally first, and goes back when the server refuses the change
     * (result false). The page that asked gets the server's answer too.
     */
    public static void trySyncPlaylistFollowState(final String id, final boolean follow, final Callback<PlaylistFollow> page) {
        // Written before the request, so the screen shows the new state at once.
        DatabaseHelper.addFollowToDb(id, "playlist", follow);
        // The helper receives the playlist id and the negation of follow; the callback wraps page
        // so the caller is always told.
        PelletixApiHelper.getInstance().setFollowPlaylist(new Callback<PlaylistFollow>() {
            @Override
            public void onResponse(Response<PlaylistFollow> response, Retrofit retrofit) {
                // Rolls back only when a body arrived with result false; a null body leaves the
                // local change as it is.
                if (response.body() != null && !response.body().getResult()) {
                    DatabaseHelper.addFollowToDb(id, "playlist", !follow);
                }
                // Called for every response, whether or not a rollback happened. page must not be
                // null.
                page.onResponse(response, retrofit);
            }

            @Override
            public void onFailure(Throwable t) {
                // On failure the local change is kept; the error is logged and passed to page.
                LogUtils.LOGE(TAG, "[trySyncPlaylistFollowState]", t);
                page.onFailure(t);
            }
        }, id, !follow);
    }

    /**
     * Marks a favourite locally on a pool thread and starts the server call without waiting, so
     * the local write and the service request run in no fixed order.
     */
    public static void trySyncFavoriteAdd(final String type, final String id) {

        // Mark the favorite locally before the server call is made.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                DatabaseHelper.setFavoriteState(id, type, PelletixContract.TRUE);
                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                (Void[]) null);

        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        // The literal "true" makes the add ID differ from the remove ID for the same class and
        // item.
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.FAVORITE_ADD.getDescription() + type + id
                + "true"));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.FAVORITE_ADD);
        Bundle params = new Bundle();
        params.putString("class", type);
        params.putString("identifier", id);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);

    }

    /**
     * Mirror of trySyncFavoriteAdd: the local flag is set to FALSE on a pool thread and
     * FAVORITE_REMOVE is queued right away.
     */
    public static void trySyncFavoriteRemove(final String type, final String id) {

        // Unmark the favorite locally before the server call is made.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                DatabaseHelper.setFavoriteState(id, type, PelletixContract.FALSE);
                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                (Void[]) null);

        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        // The literal "false" keeps this ID apart from the add ID for the same class and item.
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.FAVORITE_REMOVE.getDescription() + type + id
                + "false"));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.FAVORITE_REMOVE);
        Bundle params = new Bundle();
        params.putString("class", type);
        params.putString("identifier", id);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);

    }

    /**
     * The ID uses the album name only; identifier travels as "only" and does not change the ID.
     */
    public static void trySyncAlbumGet(String name, String identifier) {

        Utils.sendLoadingBroadcast(ApiMethod.ALBUM_GET_ALBUM.getDescription(), "ro.pelletix.music.action.started", null);

        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.ALBUM_GET_ALBUM.getDescription() + name));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.ALBUM_GET_ALBUM);
        Bundle params = new Bundle();
        params.putString("album_name", name);
        params.putString("only", identifier);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);
    }

    /**
     * Saves the current quicklist as a playlist: one PlaylistSongs row per track under
     * Utils.md5(name), then the playlist row and a server save with that count.
     */
    public static void trySyncQuicklistSave(String name) {
        ContentValues cv = new ContentValues();
        ContentResolver resolver = Utils.getContext().getContentResolver();
        String id = Utils.md5(name);
        // The size is read once, so tracks added to the quicklist during the loop are not saved.
        final int size = Quicklist.getInstance().getSize();
        LogUtils.LOGE("SAVE QUICKLIST", "Songs are saved in quicklist!!! " + size);
        // One ContentValues is reused; each pass overwrites the same three keys before the insert.
        for (int i = 0; i < size; i++) {
            cv.put("playlist_songs_synced", 0);
            cv.put("id_playlist", id);
            cv.put("id_song", Quicklist.getInstance().getTrack(i));
            resolver.insert(PelletixContract.PlaylistSongs.CONTENT_URI, cv);
        }
        // With no user loaded this adds nothing, and the song rows written above stay without a
        // playlist row.
        trySyncPlaylistAdd(name, size);
    }

    /**
     * Like trySyncQuicklistSave but for a given list, returning the local ID Utils.md5(title) so
     * the caller can find the rows. An empty list gives a playlist with a count of 0.
     */
    public static String trySyncPlaylistSpecialSave(String title, List<String> identifiers) {
        ContentValues cv = new ContentValues();
        ContentResolver resolver = Utils.getContext().getContentResolver();
        String id = Utils.md5(title);
        final int size = identifiers.size();
        for (String identifier : identifiers) {
            cv.put("playlist_songs_synced", 0);
            cv.put("id_playlist", id);
            cv.put("id_song", identifier);
            resolver.insert(PelletixContract.PlaylistSongs.CONTENT_URI, cv);
        }
        trySyncPlaylistAdd(title, size);
        return id;
    }

    /**
     * Creates a playlist holding one song and returns its local ID, Utils.md5(name); the count
     * passed on is always 1.
     */
    public static String trySyncPlaylistAddAppend(String name, String song) {
        ContentValues cv = new ContentValues();
        ContentResolver resolver = Utils.getContext().getContentResolver();
        String id = Utils.md5(name);
        int size = 1;
        cv.put("playlist_songs_synced", 0);
        cv.put("id_playlist", id);
        cv.put("id_song", song);
        resolver.insert(PelletixContract.PlaylistSongs.CONTENT_URI, cv);
        trySyncPlaylistAdd(name, size);
        return id;
    }

    /**
     * No params and a constant ID, so repeated calls share one ID.
     */
    public static void trySyncGenres() {
        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.GENRE_GET_ALL.getDescription()));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.GENRE_GET_ALL);
        Utils.getContext().startService(intent);
    }

    /**
     * The ID joins type, identifier, offset and limit in that order; the loading key is the
     * description plus type.
     */
    public static void trySyncGenre(String identifier, String type, int offset, int limit) {
        Utils.sendLoadingBroadcast(ApiMethod.GENRE_PAGE.getDescription() + type, "ro.pelletix.music.action.started", null);
        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.GENRE_PAGE.getDescription() + type + identifier + offset + limit));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.GENRE_PAGE);
        Bundle params = new Bundle();
        params.putString("class", type);
        params.putInt("offset", offset);
        params.putInt("limit", limit);
        params.putString("genre", identifier);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);
    }

    /**
     * The ID is constant, so every next-radio request shares one. hash is sent as "genre", mark as
     * "song_id" and stop as "forced".
     */
    public static void tryNextRadio(String hash, String mark, boolean stop) {
        Utils.sendLoadingBroadcast(ApiMethod.RADIO_NEXT.getDescription(), "ro.pelletix.music.action.started", null);
        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.RADIO_NEXT.getDescription()));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.RADIO_NEXT);
        Bundle params = new Bundle();
        params.putString("genre", hash);
        params.putString("song_id", mark);
        params.putBoolean("forced", stop);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);
    }

    /**
     * The genres array goes into the params, but the ID is the description alone, so different
     * genre lists share an ID.
     */
    public static void trySyncRecommendationForGenres(String[] genres, int offset, int limit) {

        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.RECOMMENDATION_ARTISTS_FOR_GENRE.getDescription()));
        Bundle params = new Bundle();
        params.putStringArray("genres", genres);
        params.putInt("offset", offset);
        params.putInt("limit", limit);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.RECOMMENDATION_ARTISTS_FOR_GENRE);
        Utils.getContext().startService(intent);
    }

    /**
     * The song id travels under the key "name".
     */
    public static void trySongGet(String id) {

        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.SONG_GET.getDescription() + id));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.SONG_GET);
        Bundle params = new Bundle();
        params.putString("name", id);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);
    }

    /**
     * The ID covers type, query, offset and limit, so each query and page gets its own.
     */
    public static void trySearchType(String type, String query, int offset, int limit) {

        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.SEARCH_TYPE.getDescription() + type + query + offset + limit));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.SEARCH_TYPE);

        Bundle params = new Bundle();
        params.putString("class", type);
        params.putString("query", query);
        params.putInt("offset", offset);
        params.putInt("limit", limit);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);
    }

    /**
     * Reports a listen. The ID is built from the ApiMethod constant's string form, not
     * getDescription(), plus songId, seconds and mark type. The round-trip time is read from
     * TimeTracker when this is called.
     */
    public static void trySongMark(String hash, String songId, int time, String marktype, String connection_type, String mediaType,
                                   String radio) {

        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.SONG_MARK + songId + time + marktype));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.SONG_MARK);

        Bundle params = new Bundle();
        params.putString("hash", hash);
        params.putString("songId", songId);
        params.putInt("secListened", time);
        params.putString("markType", marktype);
        params.putLong("msRoundtrip", TimeTracker.getmRoundTrip());
        params.putString("networkType", connection_type);
        params.putString("mediaType", mediaType);
        params.putString("radio", radio);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);
    }

    /**
     * No params; the ID hashes the constant's string form followed by an empty string.
     */
    public static void tryOfflineSongMarks() {
        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.SONG_OFFLINE_MARK + ""));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.SONG_OFFLINE_MARK);
        Utils.getContext().startService(intent);
    }

    /**
     * The four values are passed to the service as given; this method does no hashing of the
     * passwords itself.
     */
    public static void tryUserChangePassword(String hash, String username, String oldPassword, String newPassword) {

        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.USER_CHANGE_PASSWORD + hash + username + oldPassword
                + newPassword));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.USER_CHANGE_PASSWORD);
        Bundle params = new Bundle();
        params.putString("hash", hash);
        params.putString("username", username);
        params.putString("md5ed_old_password", oldPassword);
        params.putString("md5ed_new_password", newPassword);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);
    }

    /**
     * Each of facebookToken and id is added only when non-null and non-empty, and the params extra
     * is attached only if at least one was added.
     */
    public static void trySyncFeed(String facebookToken, String id) {

        Utils.sendLoadingBroadcast(ApiMethod.FEED_ENUMERATE.getDescription(), "ro.pelletix.music.action.started", null);
        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        Bundle params = new Bundle();
        if (facebookToken != null && !"".equals(facebookToken))
            params.putString("facebook_token", facebookToken);
        if (id != null && !"".equals(id))
            params.putString("next_id", id);
        if (!params.isEmpty())
            intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        // Unlike the other methods, the ID here is not a hash of the method and its arguments.
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", "");
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.FEED_ENUMERATE);
        Utils.getContext().startService(intent);
    }

    /**
     * The ID is the constant's string form plus the push ID, so each push gets its own mark
     * request.
     */
    public static void tryPushMark(String pushId) {

        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.PUSH_MARK + pushId));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.PUSH_MARK);
        Bundle params = new Bundle();
        params.putString("pushid", pushId);
        intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
        Utils.getContext().startService(intent);
    }

    /**
     * No params and a constant ID, so repeated calls share one ID.
     */
    public static void trySyncRadioHomePage() {

        Intent intent = new Intent(Utils.getContext(), SyncService.class);
        intent.putExtra("ro.pelletix.music.extra.CALL_ID", Utils.md5(ApiMethod.RADIO_HOMEPAGE.getDescription()));
        intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.RADIO_HOMEPAGE);
        Utils.getContext().startService(intent);
    }
}
