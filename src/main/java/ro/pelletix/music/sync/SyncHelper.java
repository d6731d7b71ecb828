/*
 * Drives the app's calls to its music API. Each public static method fills a JSONObject of
 * parameters, asks ApiUtils.computeParams to build the request for one ApiMethod, and passes that
 * request with a response handler to ApiHelper.executeGet; the operations it returns are collected
 * into a fresh list. Most methods hand that list, a call key and a caller-supplied hash to
 * ApiHelper.parseCall before applying it, and they broadcast, post a bus event or drive the player
 * only after a successful apply. Paged lists (own and followed playlists, playlist entries,
 * favorites, followed ids) call themselves with the offset advanced by limit until the handler's
 * reported total is reached, and some record a sync time at the end. The only mutable state shared
 * between calls is the startedRadio flag, which stops syncRadio from overlapping itself.
 */
package ro.pelletix.music.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

import ro.pelletix.music.busevents.BatchChangedEvent;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.ConnectionError;
import ro.pelletix.music.busevents.EditablePlaylistChangedEvent;
import ro.pelletix.music.busevents.HomeItemEvent;
import ro.pelletix.music.busevents.OverrideEvent;
import ro.pelletix.music.busevents.PlaylistGetEvent;
import ro.pelletix.music.busevents.PlaylistsBatchEvent;
import ro.pelletix.music.busevents.RadioReceiverEvent;
import ro.pelletix.music.io.AlbumHandler;
import ro.pelletix.music.io.ArtistAlbumsSummaryHandler;
import ro.pelletix.music.io.ArtistForGenresHandler;
import ro.pelletix.music.io.ArtistHandler;
import ro.pelletix.music.io.ArtistSongsHandler;
import ro.pelletix.music.io.ArtistSummaryHandler;
import ro.pelletix.music.io.FavoritesHandler;
import ro.pelletix.music.io.FavoritesIdsHandler;
import ro.pelletix.music.io.FollowedIdsHandler;
import ro.pelletix.music.io.FriendsFeedHandler;
import ro.pelletix.music.io.GenericHandler;
import ro.pelletix.music.io.GenreHandler;
import ro.pelletix.music.io.HistoryHandler;
import ro.pelletix.music.io.HomeItemsHandler;
import ro.pelletix.music.io.HomeLinksHandler;
import ro.pelletix.music.io.MoodHandler;
import ro.pelletix.music.io.OfflineSongMarkHandler;
import ro.pelletix.music.io.PlaylistEntriesHandler;
import ro.pelletix.music.io.PlaylistHandler;
import ro.pelletix.music.io.PlaylistsListHandler;
import ro.pelletix.music.io.QueryOfflineMarks;
import ro.pelletix.music.io.RadioHandler;
import ro.pelletix.music.io.RadioSongsHandler;
import ro.pelletix.music.io.RecommendedAlbumsHandler;
import ro.pelletix.music.io.RecommendedArtistsHandler;
import ro.pelletix.music.io.RecommendedPlaylistsHandler;
import ro.pelletix.music.io.RecommendedSongsHandler;
import ro.pelletix.music.io.SearchTypeHandler;
import ro.pelletix.music.io.SimpleJsonHandler;
import ro.pelletix.music.io.SmartRadioHandler;
import ro.pelletix.music.io.SongMarkHandler;
import ro.pelletix.music.io.TopAlbumsHandler;
import ro.pelletix.music.io.TopArtistsHandler;
import ro.pelletix.music.io.TopSongsHandler;
import ro.pelletix.music.model.ApiSyncDescriptor;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.util.ApiUtils;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

/**
 * These are static helpers for the app's API calls. Each one builds URL parameters, lets a handler
 * turn the response into ContentProviderOperations, applies them to the "ro.pelletix.music" provider,
 * and only then notifies listeners. The caught failures are RemoteException and
 * OperationApplicationException.
 */
public class SyncHelper {

    /**
     * Log tag derived from this class and used by the LogUtils calls below.
     */
    private static final String TAG = LogUtils.makeLogTag(SyncHelper.class);
    public static double middleRequest;
    public static double middleRequestSummary;
    /**
     * Re-entry guard for syncRadio. It is set when a radio fetch starts and cleared when that
     * fetch finishes, so a second call made while one is running returns at once without sending a
     * request.
     */
    private static boolean startedRadio = false;

    /**
     * Fetches one page of a top chart for topClass ("song", "album" or "artist") and stores it.
     * The handler is chosen by class and built with the offset. The parseCall key and the loading
     * broadcast key are both the TOP_ENUMERATE description with topClass appended, so each class
     * has its own loading channel.
     */
    public static void syncTops(String hash, String topClass, int offset, int limit) {
        ContentResolver resolver = Utils.getContext().getContentResolver();
        LogUtils.LOGI(TAG, "Trying to sync top: " + topClass);
        SimpleJsonHandler handler = null;
        // Any class other than these three strings leaves handler null, and that null is passed on
        // to ApiHelper.executeGet unchanged.
        if ("song".equals(topClass)) {
            handler = new TopSongsHandler(offset);
        } else if ("album".equals(topClass)) {
            handler = new TopAlbumsHandler(offset);
        } else if ("artist".equals(topClass)) {
            handler = new TopArtistsHandler(offset);
        }
        LogUtils.LOGI(TAG, "Sync top " + topClass);
        LogUtils.LOGE(TAG, "PLAN TOPS " + topClass);

        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        // These keys are what the request carries; they go to ApiUtils.computeParams together with
        // TOP_ENUMERATE to build the request object.
        JSONObject urlParameters = new JSONObject();
        urlParameters.put("class", topClass);
        urlParameters.put("offset", offset);
        urlParameters.put("limit", limit);

        JSONObject params = ApiUtils.computeParams(ApiMethod.TOP_ENUMERATE, urlParameters);
        // Whatever ApiHelper.executeGet returns for these params and this handler is appended to a
        // list created for this call only, so operations from different pages never mix.
        batch.addAll(ApiHelper.executeGet(params, handler));
        // The last argument is offset == 0, which is true only for the first page: offset 0 gives
        // true and offset 50 gives false.
        ApiHelper.parseCall(ApiMethod.TOP_ENUMERATE.getDescription() + topClass, hash, batch, offset == 0);
        try {
            // The apply comes before the broadcast and the event, so listeners that react by
            // querying the provider find this page already written.
            resolver.applyBatch("ro.pelletix.music", batch);
            Utils.sendLoadingBroadcast(ApiMethod.TOP_ENUMERATE.getDescription() + topClass, "ro.pelletix.music.action.ended", null);
            // Only the song chart posts a HomeItemEvent; album and artist pages are signalled by
            // the loading broadcast alone.
            if ("song".equals(topClass))
                BusProvider.getInstance().post(new HomeItemEvent(ApiMethod.TOP_ENUMERATE.getDescription()));
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as syncTops, for recommendations, with a fourth class, "playlist". Any other class
     * again leaves the handler null. No bus event is posted; completion is signalled only by the
     * loading broadcast keyed by the description plus the class.
     */
    public static void syncRecommendations(String hash, String recommendedClass,
                                           int offset, int limit) {
        ContentResolver resolver = Utils.getContext().getContentResolver();

        LogUtils.LOGI(TAG, "Trying to sync recommended: " + recommendedClass);
        SimpleJsonHandler handler = null;
        if ("song".equals(recommendedClass)) {
            handler = new RecommendedSongsHandler(offset);
        } else if ("album".equals(recommendedClass)) {
            handler = new RecommendedAlbumsHandler(offset);
        } else if ("artist".equals(recommendedClass)) {
            handler = new RecommendedArtistsHandler(offset);
        } else if ("playlist".equals(recommendedClass)) {
            handler = new RecommendedPlaylistsHandler(offset);
        }
        LogUtils.LOGI(TAG, "Sync recommendation " + recommendedClass);

        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        JSONObject urlParameters = new JSONObject();
        urlParameters.put("class", recommendedClass);
        urlParameters.put("offset", offset);
        urlParameters.put("limit", limit);
        JSONObject params = ApiUtils.computeParams(ApiMethod.RECOMMENDATION_ENUMERATE, urlParameters);
        batch.addAll(ApiHelper.executeGet(params, handler));
        // offset == 0 marks the first page to parseCall, as in syncTops.
        ApiHelper.parseCall(ApiMethod.RECOMMENDATION_ENUMERATE.getDescription() + recommendedClass,
                hash, batch, offset == 0);
        try {
            resolver.applyBatch("ro.pelletix.music", batch);
            Utils.sendLoadingBroadcast(ApiMethod.RECOMMENDATION_ENUMERATE.getDescription() + recommendedClass, "ro.pelletix.music.action.ended", null);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the home links with no method-specific parameters, because computeParams gets null.
     * parseCall always gets false as its last argument. After the apply, a HomeItemEvent tagged
     * with the HOME_LINKS description is posted.
     */
    public static void syncHomeLinks(String hash) {

        ContentResolver resolver = Utils.getContext().getContentResolver();
        SimpleJsonHandler handler = new HomeLinksHandler();
        LogUtils.LOGI(TAG, "Sync what's new!");

        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        JSONObject params = ApiUtils.computeParams(ApiMethod.HOME_LINKS, null);
        batch.addAll(ApiHelper.executeGet(params, handler));
        ApiHelper.parseCall(ApiMethod.HOME_LINKS.getDescription(), hash, batch, false);
        try {
            resolver.applyBatch("ro.pelletix.music", batch);
            BusProvider.getInstance().post(new HomeItemEvent(ApiMethod.HOME_LINKS.getDescription()));
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one page of home items for _class, and the handler is built with _class. Unlike the
     * top and recommendation helpers, parseCall gets false even when offset is 0. Completion is a
     * HomeItemEvent tagged with the HOME_ITEMS description, the same tag for every class.
     */
    public static void syncHomeItems(String hash, String _class,
                                     int offset, int limit) {

        ContentResolver resolver = Utils.getContext().getContentResolver();
        SimpleJsonHandler handler = new HomeItemsHandler(_class);
        LogUtils.LOGI(TAG, "Sync home items!");

        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        JSONObject urlParameters = new JSONObject();
        urlParameters.put("class", _class);
        urlParameters.put("limit", limit);
        urlParameters.put("offset", offset);
        JSONObject params = ApiUtils.computeParams(ApiMethod.HOME_ITEMS, urlParameters);
        batch.addAll(ApiHelper.executeGet(params, handler));
        ApiHelper.parseCall(ApiMethod.HOME_ITEMS.getDescription(), hash, batch, false);
        try {
            resolver.applyBatch("ro.pelletix.music", batch);
            BusProvider.getInstance().post(new HomeItemEvent(ApiMethod.HOME_ITEMS.getDescription()));
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads an artist page by name. ArtistHandler stores it, and the ARTIST_PAGE loading broadcast
     * announces that it is ready.
     */
    public static void syncArtist(String hash, String name,
                                  boolean noSongs) {
        ContentResolver resolver = Utils.getContext().getContentResolver();

        LogUtils.LOGI(TAG, "Trying to sync artist!");
        SimpleJsonHandler handler = new ArtistHandler();
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        JSONObject urlParameters = new JSONObject();
        urlParameters.put("name", name);
        // no_songs is sent as a JSON boolean, not as a string.
        urlParameters.put("no_songs", noSongs);
        JSONObject params = ApiUtils.computeParams(ApiMethod.ARTIST_PAGE, urlParameters);

        batch.addAll(ApiHelper.executeGet(params, handler));
        ApiHelper.parseCall(ApiMethod.ARTIST_PAGE.getDescription(), hash, batch, false);
        try {
            resolver.applyBatch("ro.pelletix.music", batch);
            Utils.sendLoadingBroadcast(ApiMethod.ARTIST_PAGE.getDescription(), "ro.pelletix.music.action.ended", null);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads an artist's songs. next_page_id is always sent as an empty string, and callers cannot
     * pass a page id. number_of_entries is sent only when justASummary is false: (count 30,
     * summary false) sends 30, and (summary true) sends no count at all. parseCall gets true as
     * its last argument on every call.
     */
    public static void syncArtistSongs(String hash, String name,
                                       int count, boolean justASummary, boolean excludeSongs) {
        ContentResolver resolver = Utils.getContext().getContentResolver();
        LogUtils.LOGI(TAG, "Trying to sync artist songs!");
        SimpleJsonHandler handler = new ArtistSongsHandler();
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        JSONObject urlParameters = new JSONObject();
        urlParameters.put("name", name);
        urlParameters.put("next_page_id", "");
        urlParameters.put("just_a_summary", justASummary);
        urlParameters.put("exclude_songs", excludeSongs);
        if (!justASummary) urlParameters.put("number_of_entries", count);
        JSONObject params = ApiUtils.computeParams(ApiMethod.ARTIST_SONGS, urlParameters);

        batch.addAll(ApiHelper.executeGet(params, handler));
        ApiHelper.parseCall(ApiMethod.ARTIST_SONGS.getDescription(), hash, batch, true);
        try {
            resolver.applyBatch("ro.pelletix.music", batch);
            Utils.sendLoadingBroadcast(ApiMethod.ARTIST_SONGS.getDescription(), "ro.pelletix.music.action.ended", null);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches shuffled songs for an artist and reuses ArtistSongsHandler. A limit of 0 leaves the
     * limit key out of the request; any other value, negative ones included, is sent as it is.
     */
    public static void syncArtistShuffleSongs(String hash, String name,
                                              int limit) {
        ContentResolver resolver = Utils.getContext().getContentResolver();
        LogUtils.LOGI(TAG, "Trying to sync artist shuffle songs!");
        SimpleJsonHandler handler = new ArtistSongsHandler();
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        JSONObject urlParameters = new JSONObject();
        urlParameters.put("name", name);
        if (limit != 0) {
            urlParameters.put("limit", limit);
        }
        JSONObject params = ApiUtils.computeParams(ApiMethod.ARTIST_SHUFFLE_SONGS, urlParameters);
        batch.addAll(ApiHelper.executeGet(params, handler));
        ApiHelper.parseCall(ApiMethod.ARTIST_SHUFFLE_SONGS.getDescription(), hash, batch, true);
        try {
            resolver.applyBatch("ro.pelletix.music", batch);
            Utils.sendLoadingBroadcast(ApiMethod.ARTIST_SHUFFLE_SONGS.getDescription(),
                    "ro.pelletix.music.action.ended", null);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a page of an artist's albums for one configuration, and include_entries is always
     * false. The handler is built after all the keys are set, from the same urlParameters object,
     * so it receives name, configuration, limit and offset.
     */
    public static void syncArtistSummaryPageAlbums(String hash, String name,
                                                   String configuration, int offset, int limit) {
        ContentResolver resolver = Utils.getContext().getContentResolver();
        LogUtils.LOGI(TAG, "Trying to sync artist summary page albums!");
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        JSONObject urlParameters = new JSONObject();
        urlParameters.put("name", name);
        urlParameters.put("configuration", configuration);
        urlParameters.put("limit", limit);
        urlParameters.put("offset", offset);
        urlParameters.put("include_entries", false);
        JSONObject params = ApiUtils.computeParams(ApiMethod.ARTIST_SUMMARY_PAGE_ALBUMS, urlParameters);
        SimpleJsonHandler handler = new ArtistAlbumsSummaryHandler(urlParameters);
        batch.addAll(ApiHelper.executeGet(params, handler));
        ApiHelper.parseCall(ApiMethod.ARTIST_SUMMARY_PAGE_ALBUMS.getDescription(), hash, batch, true);
        try {
            resolver.applyBatch("ro.pelletix.music", batch);
            Utils.sendLoadingBroadcast(ApiMethod.ARTIST_SUMMARY_PAGE_ALBUMS.getDescription(), "ro.pelletix.music.action.ended", null);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads an artist's summary by name and signals completion with the ARTIST_SUMMARY loading
     * broadcast.
     */
    public static void syncArtistSummary(String hash, String name) {
        ContentResolver resolver = Utils.getContext().getContentResolver();
        LogUtils.LOGI(TAG, "Trying to sync artist summary!");
        SimpleJsonHandler handler = new ArtistSummaryHandler();
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        JSONObject urlParameters = new JSONObject();
        urlParameters.put("name", name);
        JSONObject params = ApiUtils.computeParams(ApiMethod.ARTIST_SUMMARY, urlParameters);
        batch.addAll(ApiHelper.executeGet(params, handler));
        ApiHelper.parseCall(ApiMethod.ARTIST_SUMMARY.getDescription(), hash, batch, true);
        try {
            resolver.applyBatch("ro.pelletix.music", batch);
            Utils.sendLoadingBroadcast(ApiMethod.ARTIST_SUMMARY.getDescription(), "ro.pelletix.music.action.ended", null);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages through the user's own playlists by calling itself. Each call stores one page, adds
     * limit to offset, and recurses while the handler's entries count is at least the new offset.
     * With 45 entries and limit 20, offsets 0, 20 and 40 are fetched; after the third page the
     * offset becomes 60, and 45 < 60 ends the chain. With exactly 40 entries, offset 40 is still
     * fetched because 40 >= 40. A count of 0 stops at once, with no sync time saved and no event
     * posted.
     */
    public static void syncPlaylistsMine(int offset, int limit, ApiSyncDescriptor apiSyncDescriptor) {
        ContentResolver resolver = Utils.getContext().getContentResolver();
        LogUtils.LOGI(TAG, "Trying to sync playlists list!");
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        JSONObject urlParameters = new JSONObject();
        urlParameters.put("limit", limit);
        urlParameters.put("offset", offset);
        JSONObject params = ApiUtils.computeParams(ApiMethod.PLAYLIST_ENUMERATE, urlParameters);
        // The same handler type serves followed playlists with true as its second argument; here
        // it gets false.
        PlaylistsListHandler handler = new PlaylistsListHandler(urlParameters, false);

        batch.addAll(ApiHelper.executeGet(params, handler));
        // The playlists update timestamp is set on every page, before the apply and whatever its
        // outcome.
        UserUtils.setPlaylistsUpdateTimestamp();
        try {
            resolver.applyBatch("ro.pelletix.music", batch);

            // The new offset is both where the next request starts and the threshold compared with
            // the handler's total.
            offset += limit;
            if (handler.getEntriesCount() != 0) {
                if (handler.getEntriesCount() >= offset)
                    syncPlaylistsMine(offset, limit, apiSyncDescriptor);
                else {
                    // Only the last page records the sync. The descriptor's API sync time is used;
                    // when that is 0, the descriptor's server time takes its place. The value is
                    // saved under the descriptor's method description with an empty key.
                    long syncTime = apiSyncDescriptor.getApiSyncTime();
                    if (syncTime == 0)
                        syncTime = apiSyncDescriptor.getServerTime();
                    ApiUtils.saveApiSync(apiSyncDescriptor.getApiMethodDesc(), "", syncTime);
                    // A PlaylistsBatchEvent tagged "playlists_mine" is posted once per chain,
                    // after the final page.
                    BusProvider.getInstance().post(new PlaylistsBatchEvent("playlists_mine"));
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same paging rule as syncPlaylistsMine, for followed playlists: store a page, add
     * limit to offset, recurse while the entries count is at least the new offset. There is no
     * sync descriptor, so the end time comes from the device clock.
     */
    public static void syncPlaylistsFollowed(int offset, int limit) {
        ContentResolver resolver = Utils.getContext().getContentResolver();
        LogUtils.LOGI(TAG, "Trying to sync playlists followed!");
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        JSONObject urlParameters = new JSONObject();
        urlParameters.put("limit", limit);
        urlParameters.put("offset", offset);
        PlaylistsListHandler handler = new PlaylistsListHandler(urlParameters, true);
        JSONObject params = ApiUtils.computeParams(ApiMethod.PLAYLIST_ENUMERATE_FOLLOWED, urlParameters);

        batch.addAll(ApiHelper.executeGet(params, handler));
        UserUtils.setPlaylistsUpdateTimestamp();
        try {
            resolver.applyBatch("ro.pelletix.music", batch);
            offset += limit;
            if (handler.getEntriesCount() != 0) {
                if (handler.getEntriesCount() >= offset)
                    syncPlaylistsFollowed(offset, limit);
                else {
                    // Device time in whole seconds, from integer division of milliseconds by 1000:
                    // 5,999 ms gives 5.
                    long syncTime = System.currentTimeMillis() / 1000;
                    ApiUtils.saveApiSync(ApiMethod.PLAYLIST_ENUMERATE_FOLLOWED.getDescription(), "", syncTime);
                    // A PlaylistsBatchEvent tagged "playlists_followed" is posted only after the
                    // last page, and only when the count was non-zero.
                    BusProvider.getInstance().post(new PlaylistsBatchEvent("playlists_followed"));
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one playlist by identifier and stores it through PlaylistHandler. parseCall is not
     * called, and nothing is broadcast or posted afterwards.
     */
    public static void syncPlaylist(String playlistId) {
        ContentResolver resolver = Utils.getContext().getContentResolver();
        LogUtils.LOGI(TAG, "Trying to sync playlists id: " + playlistId + "!");
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        JSONObject urlParameters = new JSONObject();
        urlParameters.put("identifier", playlistId);
        JSONObject params = ApiUtils.computeParams(ApiMethod.PLAYLIST_GET, urlParameters);
        SimpleJsonHandler handler = new PlaylistHandler(urlParameters);
        batch.addAll(ApiHelper.executeGet(params, handler));
        try {
            resolver.applyBatch("ro.pelletix.music", batch);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches listening history with no parameters, stores it, and sends the HISTORY_GET loading
     * broadcast. parseCall is not called here.
     */
    public static void syncHistory(String hash) {
        ContentResolver resolver = Utils.getContext().getContentResolver();
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        JSONObject params = ApiUtils.computeParams(ApiMethod.HISTORY_GET, null);
        SimpleJsonHandler handler = new HistoryHandler();
        batch.addAll(ApiHelper.executeGet(params, handler));
        try {
            resolver.applyBatch("ro.pelletix.music", batch);
            Utils.sendLoadingBroadcast(ApiMethod.HISTORY_GET.getDescription(), "ro.pelletix.music.action.ended", null);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages through a playlist's songs by recursion, and the SyncService playlist-in-progress flag
     * stays set until the chain ends. Each call stores one page, adds limit to offset, and
     * recurses while the handler's song entries count is non-zero and at least the new offset.
     * With 25 songs and limit 10, offsets 0, 10 and 20 are fetched; then offset 30 exceeds 25 and
     * the chain ends. title and songsCount pass unchanged through every call.
     */
    public static void syncPlaylistEntries(String playlistId, int offset, int limit, String title, int songsCount) {
        ContentResolver resolver = Utils.getContext().getContentResolver();
        LogUtils.LOGI(TAG, "Trying to sync playlists id: " + playlistId + "!");
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        JSONObject urlParameters = new JSONObject();
        urlParameters.put("identifier", playlistId);
        urlParameters.put("offset", offset);
        urlParameters.put("limit", limit);
        JSONObject params = ApiUtils.computeParams(ApiMethod.PLAYLIST_GET_ENTRIES, urlParameters);

        // title and songs_count are put after computeParams has already been called. They reach
        // PlaylistEntriesHandler through the same urlParameters object.
        urlParameters.put("title", title);
        urlParameters.put("songs_count", songsCount);
        PlaylistEntriesHandler handler = new PlaylistEntriesHandler(urlParameters);
        batch.addAll(ApiHelper.executeGet(params, handler));
        // The playlist's sync time is recorded only on the first page, in device seconds, keyed by
        // the playlist id. Later pages leave it alone.
        if (offset == 0)
            ApiHelper.parseSyncCall(ApiMethod.PLAYLIST_GET_ENTRIES.getDescription(), playlistId, System.currentTimeMillis() / 1000);
        try {
            resolver.applyBatch("ro.pelletix.music", batch);
            offset += limit;
            if (handler.getSongEntriesCount() != 0 &&
                    handler.getSongEntriesCount() >= offset) {
                syncPlaylistEntries(playlistId, offset, limit, title, songsCount);
            } else {
                // The chain ends here whether the total was reached or reported as 0. The
                // in-progress flag is cleared, and a single BatchChangedEvent for "playlist_song"
                // tells listeners the entries are stored.
                SyncService.setIsSyncPlaylistInProgress(false);
                BusProvider.getInstance().post(new BatchChangedEvent("playlist_song"));
            }
        } catch (RemoteException e) {
            // On failure the chain stops and displayError clears the in-progress flag, so a failed
            // page does not leave the playlist sync marked as running. No BatchChangedEvent is
            // posted in that case.
            displayError(e);
        } catch (OperationApplicationException e) {
            displayError(e);
        }
    }

    /**
     * Shared failure path for syncPlaylistEntries. It prints the exception and clears the
     * SyncService playlist sync flag.
     */
    private static void displayError(Exception e) {
        e.printStackTrace();
        SyncService.setIsSyncPlaylistInProgress(false);
    }

    /**
     * Sends songIds to a playlist, applies what GenericHandler returns, and posts a
     * PlaylistGetEvent only after a successful apply.
     */
    public static void appendToPlaylist(String hash, String playlistId,
                                        ArrayList<String> songIds, boolean newPlaylist) {
        ContentResolver resolver = Utils.getContext().getContentResolver();

        LogUtils.LOGI(TAG, "Trying to add song ids: " + songIds + " to playlist id: " + playlistId + "!");
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        JSONObject urlParameters = new JSONObject();
        // The playlist id goes under "name", and the song ids go as a JSON array under
        // "identifier". newPlaylist and the name as "title" let GenericHandler give a playlist
        // made on the phone the server's id.
        urlParameters.put("name", playlistId);
        // The class is fixed to "song", so this helper only appends songs.
        urlParameters.put("class", "song");
        // songIds is wrapped in a JSONArray, so each id stays a separate element in list order.
        urlParameters.put("identifier", new JSONArray(songIds));
        urlParameters.put("newPlaylist", newPlaylist);
        urlParameters.put("title", playlistId);
        JSONObject params = ApiUtils.computeParams(ApiMethod.PLAYLIST_APPEND, urlParameters);
        SimpleJsonHandler handler = new GenericHandler(ApiMethod.PLAYLIST_APPEND, urlParameters);
        batch.addAll(ApiHelper.executeGet(params, handler));
        ApiHelper.parseCall(ApiMethod.PLAYLIST_APPEND.getDescription(), hash, batch, false);
        try {
            resolver.applyBatch("ro.pelletix.music", batch);
            BusProvider.getInstance().post(new PlaylistGetEvent());
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one entry, identified by sign, from the playlist named playlistName. No event or
     * broadcast follows, so callers see the change only through the provider.
     */
    public static void removeFromPlaylist(String sessionHash, String playlistName,
                                          String sign) {
        ContentResolver resolver = Utils.getContext().getContentResolver();

        LogUtils.LOGI(TAG, "Trying to remove song id: " + sign + " from playlist id: " + playlistName + "!");
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        JSONObject urlParameters = new JSONObject();
        urlParameters.put("name", playlistName);
        urlParameters.put("identifier", sign);
        JSONObject params = ApiUtils.computeParams(ApiMethod.PLAYLIST_REMOVE, urlParameters);
        SimpleJsonHandler handler = new GenericHandler(ApiMethod.PLAYLIST_REMOVE, urlParameters);
        batch.addAll(ApiHelper.executeGet(params, handler));
        ApiHelper.parseCall(ApiMethod.PLAYLIST_REMOVE.getDescription(), sessionHash, batch, false);
        try {
            resolver.applyBatch("ro.pelletix.music", batch);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a playlist by name and applies whatever operations GenericHandler returns for
     * PLAYLIST_DELETE. Nothing is posted afterwards.
     */
    public static void deletePlaylist(String hash, String playlistName) {
        ContentResolver resolver = Utils.getContext().getContentResolver();

        LogUtils.LOGI(TAG, "Trying to remove playlist id: " + playlistName + "!");
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        JSONObject urlParameters = new JSONObject();
        urlParameters.put("name", playlistName);
        JSONObject params = ApiUtils.computeParams(ApiMethod.PLAYLIST_DELETE, urlParameters);
        SimpleJsonHandler handler = new GenericHandler(ApiMethod.PLAYLIST_DELETE, urlParameters);
        batch.addAll(ApiHelper.executeGet(params, handler));

        ApiHelper.parseCall(ApiMethod.PLAYLIST_DELETE.getDescription(), hash, batch, false);
        try {
            resolver.applyBatch("ro.pelletix.music", batch);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renames a playlist; the new title is sent as new_title next to the playlist name. No event
     * follows.
     */
    public static void renamePlaylist(String hash, String playlistName, String title) {
        ContentResolver resolver = Utils.getContext().getContentResolver();

        LogUtils.LOGI(TAG, "Trying to rename playlist id: " + playlistName + "!");
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        JSONObject urlParameters = new JSONObject();
        urlParameters.put("name", playlistName);
        urlParameters.put("new_title", title);
        JSONObject params = ApiUtils.computeParams(ApiMethod.PLAYLIST_RENAME, urlParameters);

        SimpleJsonHandler handler = new GenericHandler(ApiMethod.PLAYLIST_RENAME, urlParameters);
        batch.addAll(ApiHelper.executeGet(params, handler));
        ApiHelper.parseCall(ApiMethod.PLAYLIST_RENAME.getDescription(), hash, batch, false);
        try {
            resolver.applyBatch("ro.pelletix.music", batch);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads a locally stored playlist's songs under title. The local id used to read those songs
     * depends on overwrite: true uses the title itself, and false uses Utils.md5(title). With
     * title "Road", overwrite true reads the songs stored under id "Road", while false reads them
     * under the md5 of "Road". overwrite is also sent to the server as overwrite_if_exists.
     */
    public static void savePlaylist(String hash, String title, boolean overwrite) {
        ContentResolver resolver = Utils.getContext().getContentResolver();

        LogUtils.LOGI(TAG, "Trying to save playlist: " + title + "!");

        String playlistId = title;
        if (!overwrite) {
            playlistId = Utils.md5(title);
        }

        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        JSONObject urlParameters = new JSONObject();
        urlParameters.put("title", title);
        // The entries are read from DatabaseHelper at call time, so the local rows must already
        // exist under playlistId when this method runs.
        urlParameters.put("entries", DatabaseHelper.getApiPlaylistSongs(playlistId));
        urlParameters.put("overwrite_if_exists", overwrite);
        JSONObject params = ApiUtils.computeParams(ApiMethod.PLAYLIST_SAVE, urlParameters);

        SimpleJsonHandler handler = new GenericHandler(ApiMethod.PLAYLIST_SAVE, urlParameters);
        batch.addAll(ApiHelper.executeGet(params, handler));
        ApiHelper.parseCall(ApiMethod.PLAYLIST_SAVE.getDescription(), hash, batch, false);
        try {
            resolver.applyBatch("ro.pelletix.music", batch);
            // A title containing "History" always triggers the edit event. A title containing
            // "Favorite" triggers it only when the batch held at least one operation. Matching is
            // a case-sensitive substring test, so "My History 2" matches and "history" does not.
            if (title.contains("History") || (title.contains("Favorite") && batch.size() > 0)) {
                EditablePlaylistChangedEvent playlistEditedEvent = new EditablePlaylistChangedEvent(EditablePlaylistChangedEvent.EditableType.ADDED_AND_DOWNLOAD);
                // The playlist id is looked up by title after the apply, so the lookup sees what
                // the batch has just written.
                playlistEditedEvent.setPlaylistIdentifier((String) DatabaseHelper.getPlaylistByTitle(title).get("id_playlist"));
                BusProvider.getInstance().post(playlistEditedEvent);
            }
            // OverrideEvent is posted after every successful apply, whether or not the edit event
            // above was sent. It tells an open playlist screen that a new playlist took the
            // server's id in place of its local one.
            BusProvider.getInstance().post(new OverrideEvent(
                    (String) DatabaseHelper.getPlaylistByTitle(title).
                            get("id_playlist"), !overwrite));
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to copy playlistId, sending copyPlaylistId as temp_playlist_id.
     * GenericHandler receives both ids through urlParameters.
     */
    public static void duplicatePlaylist(String hash, String playlistId, String copyPlaylistId) {
        ContentResolver resolver = Utils.getContext().getContentResolver();
        LogUtils.LOGI(TAG, "Trying to clone a playlist: " + playlistId + "!");
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        JSONObject urlParameters = new JSONObject();
        urlParameters.put("playlist_id", playlistId);
        urlParameters.put("temp_playlist_id", copyPlaylistId);
        JSONObject params = ApiUtils.computeParams(ApiMethod.PLAYLIST_DUPLICATE, urlParameters);
        SimpleJsonHandler handler = new GenericHandler(ApiMethod.PLAYLIST_DUPLICATE, urlParameters);
        batch.addAll(ApiHelper.executeGet(params, handler));

        ApiHelper.parseCall(ApiMethod.PLAYLIST_DUPLICATE.getDescription(), hash, batch, false);
        try {
            resolver.applyBatch("ro.pelletix.music", batch);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a playlist's privacy to the given string, sent as it is with no check here. No event
     * follows.
     */
    public static void setPlaylistPrivacy(String hash, String playlistName, String privacy) {
        ContentResolver resolver = Utils.getContext().getContentResolver();
        LogUtils.LOGI(TAG, "Trying to set new privacy: " + privacy + " for playlist id " + playlistName + "!");
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        JSONObject urlParameters = new JSONObject();
        urlParameters.put("name", playlistName);
        urlParameters.put("privacy", privacy);
        JSONObject params = ApiUtils.computeParams(ApiMethod.PLAYLIST_SET_PRIVACY, urlParameters);
        SimpleJsonHandler handler = new GenericHandler(ApiMethod.PLAYLIST_SET_PRIVACY, urlParameters);
        batch.addAll(ApiHelper.executeGet(params, handler));
        ApiHelper.parseCall(ApiMethod.PLAYLIST_SET_PRIVACY.getDescription(), hash, batch, false);
        try {
            resolver.applyBatch("ro.pelletix.music", batch);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages through one class of favorites and reports success. Each call stores a page, adds
     * limit to offset, and recurses while the handler's total is non-zero and at least the new
     * offset. The deepest call's result is returned up the chain. With 30 favorites and limit 25,
     * offsets 0 and 25 are fetched, then 50 > 30 stops, and true comes back if both applies
     * succeeded.
     */
    public static boolean syncFavorites(String classType, int offset, int limit) {
        LogUtils.LOGI(TAG, "Trying to sync favorites class: " + classType + "!");
        JSONObject urlParameters = new JSONObject();
        urlParameters.put("class", classType);
        urlParameters.put("offset", offset);
        urlParameters.put("limit", limit);

        JSONObject params = ApiUtils.computeParams(ApiMethod.FAVORITE_ENUMERATE, urlParameters);
        FavoritesHandler handler = new FavoritesHandler(classType, offset);
        ArrayList<ContentProviderOperation> batch =
                new ArrayList<ContentProviderOperation>();
        batch.addAll(ApiHelper.executeGet(params, handler));
        boolean syncState = true;
        try {
            Utils.getContext().getContentResolver().
                    applyBatch("ro.pelletix.music", batch);
            offset = offset + limit;
            if (handler.getAllFavoritesCount() != 0 &&
                    handler.getAllFavoritesCount() >= offset) {
                syncState = syncFavorites(classType, offset, limit);
            }
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
            syncState = false;
        }
        return syncState;
    }

    /**
     * Uses the same paging and success rule as syncFavorites, but fetches only ids and hands the
     * descriptor to the handler. An empty page skips applyBatch yet still advances and may
     * recurse, so a page that yields no operations does not end the chain.
     */
    public static boolean syncFavoritesIds(String classType, int offset, int limit, ApiSyncDescriptor apiSyncDescriptor) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        JSONObject urlParameters = new JSONObject();
        urlParameters.put("class", classType);
        urlParameters.put("offset", offset);
        urlParameters.put("limit", limit);
        JSONObject params = ApiUtils.computeParams(ApiMethod.FAVORITE_ENUMERATE_IDS, urlParameters);

        FavoritesIdsHandler handler = new FavoritesIdsHandler(classType, offset, apiSyncDescriptor);
        batch.addAll(ApiHelper.executeGet(params, handler));
        boolean syncState = true;
        try {
            if (!batch.isEmpty()) {
                Utils.getContext().getContentResolver().
                        applyBatch("ro.pelletix.music", batch);
            }
            offset += limit;
            if (handler.getAllFavoritesCount() != 0 && handler.getAllFavoritesCount() >= offset) {
                syncState = syncFavoritesIds(classType, offset, limit, apiSyncDescriptor);
            }
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
            syncState = false;
        }
        return syncState;
    }


    /**
     * Pages through followed playlist ids. The stop test differs from the other pagers: it
     * recurses only while the new offset is strictly below the count. With 40 ids and limit 20,
     * offsets 0 and 20 are fetched, and 40 < 40 ends the chain, so no trailing request is made
     * when the count is a multiple of limit. Returns false if any page's apply fails.
     */
    public static boolean syncFollowedIds(int offset, int limit, ApiSyncDescriptor apiSyncDescriptor) {
        ContentResolver resolver = Utils.getContext().getContentResolver();
        ArrayList<ContentProviderOperation> historyBatch = new ArrayList<ContentProviderOperation>();

        JSONObject urlParameters = new JSONObject();
        urlParameters.put("offset", offset);
        urlParameters.put("limit", limit);
        JSONObject parameters = ApiUtils.computeParams(ApiMethod.PLAYLIST_FOLLOW_ENUMERATE_IDS, urlParameters);
        FollowedIdsHandler handler = new FollowedIdsHandler(offset, apiSyncDescriptor);
        historyBatch.addAll(ApiHelper.executeGet(parameters, handler));
        boolean fetchComplete = true;
        try {
            resolver.applyBatch("ro.pelletix.music", historyBatch);
            offset += limit;
            if (handler.getCountEntries() != 0 && offset < handler.getCountEntries()) {
                fetchComplete = syncFollowedIds(offset, limit, apiSyncDescriptor);
            }
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
            fetchComplete = false;
        }
        return fetchComplete;
    }

    /**
     * Removes a favorite of classType by identifier. The batch is applied only when it holds
     * operations, and no event or broadcast follows.
     */
    public static void syncFavoriteRemove(String classType, String identifier) {
        ContentResolver resolver = Utils.getContext().getContentResolver();
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        JSONObject urlParameters = new JSONObject();
        urlParameters.put("class", classType);
        urlParameters.put("identifier", identifier);
        JSONObject parameters = ApiUtils.computeParams(ApiMethod.FAVORITE_REMOVE, urlParameters);

        SimpleJsonHandler handler = new GenericHandler(ApiMethod.FAVORITE_REMOVE, urlParameters);
        batch.addAll(ApiHelper.executeGet(parameters, handler));
        try {
            if (!batch.isEmpty()) {
                resolver.applyBatch("ro.pelletix.music", batch);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a favorite in the same way, skipping the apply when GenericHandler produced no
     * operations.
     */
    public static void syncFavoriteAdd(String classType, String identifier) {
        ContentResolver resolver = Utils.getContext().getContentResolver();
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        JSONObject urlParameters = new JSONObject();
        urlParameters.put("class", classType);
        urlParameters.put("identifier", identifier);
        JSONObject parameters = ApiUtils.computeParams(ApiMethod.FAVORITE_ADD, urlParameters);

        SimpleJsonHandler handler = new GenericHandler(ApiMethod.FAVORITE_ADD, urlParameters);
        batch.addAll(ApiHelper.executeGet(parameters, handler));
        try {
            if (!batch.isEmpty()) {
                resolver.applyBatch("ro.pelletix.music", batch);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads an album by identifier, with only passed through unchanged, then sends the
     * ALBUM_GET_ALBUM loading broadcast after the apply.
     */
    public static void syncAlbumGet(String hash, String identifier, String only) {
        ContentResolver resolver = Utils.getContext().getContentResolver();
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        JSONObject urlParameters = new JSONObject();
        urlParameters.put("identifier", identifier);
        urlParameters.put("only", only);
        JSONObject params = ApiUtils.computeParams(ApiMethod.ALBUM_GET_ALBUM, urlParameters);
        SimpleJsonHandler handler = new AlbumHandler();
        batch.addAll(ApiHelper.executeGet(params, handler));
        ApiHelper.parseCall(ApiMethod.ALBUM_GET_ALBUM.getDescription(), hash, batch, false);
        try {
            resolver.applyBatch("ro.pelletix.music", batch);
            Utils.sendLoadingBroadcast(ApiMethod.ALBUM_GET_ALBUM.getDescription(), "ro.pelletix.music.action.ended", null);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a song by id, stores it, and then opens it as a single in PlayerController with
     * false as the second argument. quality and device_id are sent as empty strings.
     */
    public static void getSong(String sessionHash, String songId) {
        ContentResolver resolver = Utils.getContext().getContentResolver();
        LogUtils.LOGI(TAG, "Trying to get song id: " + songId);
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();

        JSONObject urlParameters = new JSONObject();
        urlParameters.put("name", songId);
        // A null or empty id is logged under its own tag, but the request still goes out with that
        // id.
        if (songId == null || songId.equals("")) {
            LogUtils.LOGE("NAME_NULL_GET", songId);
        }
        urlParameters.put("url_type", "android");
        urlParameters.put("quality", "");
        urlParameters.put("device_id", "");

        JSONObject params = ApiUtils.computeParams(ApiMethod.SONG_GET, urlParameters);
        SimpleJsonHandler handler = new GenericHandler(ApiMethod.SONG_GET, urlParameters);
        batch.addAll(ApiHelper.executeGet(params, handler));

        ApiHelper.parseCall(ApiMethod.SONG_GET.getDescription(), sessionHash, batch, false);
        try {
            resolver.applyBatch("ro.pelletix.music", batch);
            Utils.sendLoadingBroadcast(ApiMethod.SONG_GET.getDescription(), "ro.pelletix.music.action.ended", null);
            // The player is opened only after the apply succeeds, so the song's stored data is
            // written before playback is asked for.
            PlayerController.getInstance().openSingle(songId, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one search for one result class. The parseCall key and the loading broadcast both use
     * the SEARCH_TYPE description plus type, so listeners can tell the classes apart, and offset
     * == 0 marks the first page. The handler gets the offset and the full parameter object.
     */
    public static void searchType(String hash, String type,
                                  String query, int offset, int limit) {
        ContentResolver resolver = Utils.getContext().getContentResolver();
        LogUtils.LOGI(TAG, "Trying to search for class '" + type + "' query '" + query + "'.");
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        JSONObject urlParameters = new JSONObject();
        urlParameters.put("class", type);
        urlParameters.put("query", query);
        urlParameters.put("offset", offset);
        urlParameters.put("limit", limit);

        JSONObject params = ApiUtils.computeParams(ApiMethod.SEARCH_TYPE, urlParameters);
        SimpleJsonHandler handler = new SearchTypeHandler(offset, urlParameters);
        batch.addAll(ApiHelper.executeGet(params, handler));
        ApiHelper.parseCall(ApiMethod.SEARCH_TYPE.getDescription() + type, hash, batch, offset == 0);
        try {
            resolver.applyBatch("ro.pelletix.music", batch);
            Utils.sendLoadingBroadcast(ApiMethod.SEARCH_TYPE.getDescription() + type, "ro.pelletix.music.action.ended", null);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the genre list in one request with fixed paging and artists excluded. GenreHandler
     * gets null here, while syncGenre passes its parameters to the same handler.
     */
    public static void syncGenres(String hash) {

        ContentResolver resolver = Utils.getContext().getContentResolver();
        LogUtils.LOGI(TAG, "Trying sync genres! ");

        JSONObject urlParameters = new JSONObject();
        urlParameters.put("offset", 0);
        // No later page is requested, so this call asks for at most 99 genres.
        urlParameters.put("limit", 99);
        urlParameters.put("artists_included", false);

        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        JSONObject params = ApiUtils.computeParams(ApiMethod.GENRE_GET_ALL, urlParameters);
        SimpleJsonHandler handler = new GenreHandler(null);
        batch.addAll(ApiHelper.executeGet(params, handler));
        ApiHelper.parseCall(ApiMethod.GENRE_GET_ALL.getDescription(), hash, batch, false);
        try {
            resolver.applyBatch("ro.pelletix.music", batch);
            Utils.sendLoadingBroadcast(ApiMethod.GENRE_GET_ALL.getDescription(), "ro.pelletix.music.action.ended", null);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches radio genres with an empty parameter object. RadioHandler gets the RADIO_GENRES
     * description and "radionext"; the live radios helper passes "radiostream" instead. No
     * completion signal is sent.
     */
    public static void syncRadioGenres(String hash) {

        ContentResolver resolver = Utils.getContext().getContentResolver();
        LogUtils.LOGI(TAG, "Trying sync genres! ");

        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        JSONObject urlParameters = new JSONObject();
        JSONObject params = ApiUtils.computeParams(ApiMethod.RADIO_GENRES, urlParameters);
        SimpleJsonHandler handler = new RadioHandler(ApiMethod.RADIO_GENRES.getDescription(), "radionext");
        batch.addAll(ApiHelper.executeGet(params, handler));
        ApiHelper.parseCall(ApiMethod.RADIO_GENRES.getDescription(), hash, batch, false);
        try {
            resolver.applyBatch("ro.pelletix.music", batch);

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the radio home page and posts a RadioReceiverEvent after a successful apply. Here
     * RadioHandler takes only the description.
     */
    public static void syncRadioHomePage(String hash) {

        ContentResolver resolver = Utils.getContext().getContentResolver();
        LogUtils.LOGI(TAG, "Trying sync radio home page! ");
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        JSONObject urlParameters = new JSONObject();
        JSONObject params = ApiUtils.computeParams(ApiMethod.RADIO_HOMEPAGE, urlParameters);
        SimpleJsonHandler handler = new RadioHandler(ApiMethod.RADIO_HOMEPAGE.getDescription());
        batch.addAll(ApiHelper.executeGet(params, handler));
        ApiHelper.parseCall(ApiMethod.RADIO_HOMEPAGE.getDescription(), hash, batch, false);
        try {
            resolver.applyBatch("ro.pelletix.music", batch);
            BusProvider.getInstance().post(new RadioReceiverEvent());

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches mood radios with empty parameters into MoodHandler. No broadcast or event follows
     * the apply.
     */
    public static void syncMoodRadios(String hash) {

        ContentResolver resolver = Utils.getContext().getContentResolver();
        LogUtils.LOGI(TAG, "Trying sync moods! ");

        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        JSONObject urlParameters = new JSONObject();
        JSONObject params = ApiUtils.computeParams(ApiMethod.RADIO_MOOD, urlParameters);
        SimpleJsonHandler handler = new MoodHandler();
        batch.addAll(ApiHelper.executeGet(params, handler));
        ApiHelper.parseCall(ApiMethod.RADIO_MOOD.getDescription(), hash, batch, false);
        try {
            resolver.applyBatch("ro.pelletix.music", batch);

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other helpers, this one hands its results over in memory. After executeGet, the
     * handler's getData result goes into a Bundle under "results.key" and is sent as a local
     * broadcast with the parsed action. The operation list is filled but not passed to the
     * provider, so listeners get the results only from the bundle.
     */
    public static void syncRecommendationForGenres(String hash, String[] selectedGenres, int offset, int limit) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        JSONObject urlParameters = new JSONObject();
        urlParameters.put("genres", selectedGenres);
        urlParameters.put("offset", offset);
        urlParameters.put("limit", limit);
        JSONObject params = ApiUtils.computeParams(ApiMethod.RECOMMENDATION_ARTISTS_FOR_GENRE, urlParameters);
        SimpleJsonHandler handler = new ArtistForGenresHandler(urlParameters);
        batch.addAll(ApiHelper.executeGet(params, handler));
        Bundle b = new Bundle();
        // The cast holds because handler was created as an ArtistForGenresHandler just above.
        b.putSerializable("results.key", ((ArtistForGenresHandler) handler).getData());
        Utils.sendLocalBroadcast(ApiMethod.RECOMMENDATION_ARTISTS_FOR_GENRE.getDescription(), "ro.pelletix.music.action.parsed", b);
    }

    /**
     * Fetches live radio streams; RadioHandler gets "radiostream" as its second argument. No
     * completion signal is sent.
     */
    public static void syncLiveRadios(String hash) {
        ContentResolver resolver = Utils.getContext().getContentResolver();
        LogUtils.LOGI(TAG, "Trying sync live radios! ");
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        JSONObject urlParameters = new JSONObject();
        JSONObject params = ApiUtils.computeParams(ApiMethod.RADIO_LIVES, urlParameters);
        SimpleJsonHandler handler = new RadioHandler(ApiMethod.RADIO_LIVES.getDescription(), "radiostream");
        batch.addAll(ApiHelper.executeGet(params, handler));
        ApiHelper.parseCall(ApiMethod.RADIO_LIVES.getDescription(), hash, batch, false);
        try {
            resolver.applyBatch("ro.pelletix.music", batch);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the personalized radio with empty parameters into SmartRadioHandler. No completion
     * signal is sent.
     */
    public static void syncSmartRadio(String hash) {
        ContentResolver resolver = Utils.getContext().getContentResolver();
        LogUtils.LOGI(TAG, "Trying sync smart radio! ");
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        JSONObject urlParameters = new JSONObject();
        JSONObject params = ApiUtils.computeParams(ApiMethod.RADIO_PERSONALIZED, urlParameters);
        SimpleJsonHandler handler = new SmartRadioHandler();
        batch.addAll(ApiHelper.executeGet(params, handler));
        ApiHelper.parseCall(ApiMethod.RADIO_PERSONALIZED.getDescription(), hash, batch, false);
        try {
            resolver.applyBatch("ro.pelletix.music", batch);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads one page of a genre's items of classType. The parseCall key and the broadcast key are
     * the GENRE_PAGE description plus classType, and offset == 0 marks the first page, as in
     * syncTops.
     */
    public static void syncGenre(String hash, String identifier,
                                 String classType, int offset, int limit) {
        ContentResolver resolver = Utils.getContext().getContentResolver();

        LogUtils.LOGI(TAG, "Trying to sync genres for class '" + classType + "' name '" + identifier +
                "' offset '" + offset + "'limit'" + limit + "'.");
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        JSONObject urlParameters = new JSONObject();
        urlParameters.put("genre", identifier);
        urlParameters.put("offset", offset);
        urlParameters.put("limit", limit);
        urlParameters.put("class", classType);

        JSONObject params = ApiUtils.computeParams(ApiMethod.GENRE_PAGE, urlParameters);
        SimpleJsonHandler handler = new GenreHandler(urlParameters);
        batch.addAll(ApiHelper.executeGet(params, handler));
        ApiHelper.parseCall(ApiMethod.GENRE_PAGE.getDescription() + classType, hash, batch, offset == 0);
        try {
            resolver.applyBatch("ro.pelletix.music", batch);
            Utils.sendLoadingBroadcast(ApiMethod.GENRE_PAGE.getDescription() + classType, "ro.pelletix.music.action.ended", null);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a radio. It fetches the next songs for a genre, a seed song, or both, stores them,
     * and opens the radio in PlayerController with the values the handler parsed. A null or empty
     * identifier or songId is left out of the request, so a call with both empty sends no selector
     * at all.
     */
    public static void syncRadio(String hash, String identifier, String songId, boolean fromStart) {
        // While the flag is true, the whole body is skipped, so overlapping calls are dropped
        // rather than queued.
        if (!startedRadio) {
            startedRadio = true;
            ContentResolver resolver = Utils.getContext().getContentResolver();
            LogUtils.LOGI(TAG, "Trying sync radio! ");
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
            JSONObject urlParameters = new JSONObject();
            if (identifier != null && !"".equals(identifier)) {
                urlParameters.put("genre", identifier);
            }
            if (songId != null && !"".equals(songId)) {
                urlParameters.put("song_id", songId);
            }
            JSONObject params = ApiUtils.computeParams(ApiMethod.RADIO_NEXT, urlParameters);
            RadioSongsHandler handler = new RadioSongsHandler();
            batch.addAll(ApiHelper.executeGet(params, handler));
            ApiHelper.parseCall(ApiMethod.RADIO_NEXT.getDescription(), hash, batch, false);
            try {
                resolver.applyBatch("ro.pelletix.music", batch);
                Utils.sendLoadingBroadcast(ApiMethod.RADIO_NEXT.getDescription(), "ro.pelletix.music.action.ended", null);
                // The song id, access value and radio key come from the handler's parse of the
                // response, not from the songId argument. Only the genre identifier comes from the
                // caller.
                PlayerController.getInstance().openRadio(identifier, handler.getSongId(), fromStart, handler.getPelletixRadioAccess(), handler.getRadioKey());
            } catch (RemoteException | OperationApplicationException e) {
                LogUtils.LOGE(TAG, "Error: " + e);
                BusProvider.getInstance().post(new ConnectionError(e.getMessage()));
            }
            // The flag is cleared after both the success path and the caught-failure path, so a
            // later call can start a radio again.
            startedRadio = false;
        }
    }

    /**
     * Reports a listen of one song. Absent values are marked by -1 for msRoundTrip and carrierCode
     * and by null or empty for strings, and each absent value leaves its key out of the request.
     * Without an identifier nothing is sent; instead the inputs are logged to Crashlytics as a
     * non-fatal Throwable.
     */
    public static void syncSongMark(String hash, String identifier, int seconds,
                                    String markType, long msRoundTrip, String networkType, int carrierCode,
                                    String deviceModel,
                                    String deviceManufacturer, String mediaType, String radioKey) {
        JSONObject urlParameters = new JSONObject(), metadata;
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        ContentResolver resolver = Utils.getContext().getContentResolver();
        if (identifier != null && !"".equals(identifier)) {
            urlParameters.put("name", identifier);
            urlParameters.put("seconds_listened", seconds);
            if (markType != null && !"".equals(markType)) {
                urlParameters.put("mark_type", markType);
            }
            if (msRoundTrip != -1 )
                urlParameters.put("ms_roundtrip", msRoundTrip);

            if (networkType != null && !networkType.isEmpty())
                urlParameters.put("network_type", networkType);

            if (carrierCode!= -1)
                urlParameters.put("carrier", carrierCode);

            if (deviceModel != null && !deviceModel.isEmpty())
                urlParameters.put("device_model", deviceModel);

            if (deviceManufacturer != null && !deviceManufacturer.isEmpty())
                urlParameters.put("device_manufacturer", deviceManufacturer);

            // Quality is "lo" only when all three hold: the network is not good, the audio quality
            // setting is NORMAL, and mediaType is "android". A poor network with NORMAL quality
            // but mediaType "android_offline" still reports "hi".
            if(!Utils.isNetworkGood() && UserUtils.getAudioQuality()==UserUtils.AudioQuality.NORMAL && "android".equals(mediaType))
                urlParameters.put("quality", "lo");
            else
                urlParameters.put("quality", "hi");

            if(mediaType!=null)
                urlParameters.put("media_type", mediaType);

            // meta is sent on every mark. It always holds the listen-on-demand permission, and it
            // holds the radio key only when radioKey is non-null; the indented put below is not
            // under that if.
            metadata=new JSONObject();
            metadata.put("listen_on_demand", UserUtils.getListenOnDemandPermission());
            if (radioKey != null) metadata.put("radio", radioKey);
                urlParameters.put("meta", metadata);

            // private is always sent as false.
            urlParameters.put("private", false);

            JSONObject params = ApiUtils.computeParams(ApiMethod.SONG_MARK, urlParameters);
            // The hash goes to SongMarkHandler, and parseCall is not called here.
            SongMarkHandler handler = new SongMarkHandler(hash);
            batch.addAll(ApiHelper.executeGet(params, handler));
            try {
                resolver.applyBatch("ro.pelletix.music", batch);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        } else {
            String error = "SONG MARK sync error - songId= " + identifier + " device_model=" + deviceModel + " device_manufacturer="+deviceManufacturer + " mark_type"+markType + " media_type" + mediaType+ " network_type"+networkType+ " seconds_listened" + seconds;
            Crashlytics.logException(new Throwable(error));
        }
    }

    /**
     * Uploads all stored offline listens in one request. Rows are read in ascending _id order,
     * each becomes a mark object wrapped as {"params": mark}, and all the marks are sent together.
     * When the cursor is null or the table is empty, no request is made.
     */
    public static void syncOfflineSongMark() {
        LogUtils.LOGI(TAG, "Trying sync offline song marks! [songID]: ");
        ContentResolver resolver = Utils.getContext().getContentResolver();
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        // Columns are read by position from QueryOfflineMarks.PROJECTION: 1 is the name, 2 the
        // seconds listened, 3 the mark type, 4 the time, and 6 the meta as JSON text. Reordering
        // that projection changes what is sent here.
        Cursor cursor = Utils.getContext().getContentResolver().query(PelletixContract.OfflineMarks.CONTENT_URI, QueryOfflineMarks.PROJECTION, null, null, "offline_marks._id ASC");
        JSONArray offlineMarks = new JSONArray();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
               do {
                    // Create the mark
                    JSONObject mark = new JSONObject();
                   JSONObject params= new JSONObject();
                    mark.put("name", cursor.getString(1));
                    mark.put("seconds_listened", cursor.getInt(2));
                    mark.put("mark_type", cursor.getString(3));
                    mark.put("time", cursor.getString(4));
                    mark.put("meta", new JSONObject(cursor.getString(6)));
                    // Media type and quality are fixed for offline marks rather than taken from
                    // the row.
                    mark.put("media_type", "android_offline");
                    mark.put("quality", "hi");
                    params.put("params", mark);
                    offlineMarks.put(params);
                } while (cursor.moveToNext());
            }
            // The cursor is closed once all rows are read, before any network call is made.
            cursor.close();
        }
        // Only a non-empty list reaches the server. The body nests as {"params": {"marks":
        // [{"params": mark}, ...]}}.
        if (offlineMarks.length() > 0) {
            JSONObject urlParameters = new JSONObject();
            JSONObject params = new JSONObject();
            params.put("marks", offlineMarks);
            urlParameters.put("params", params);

            JSONObject requestParameters = ApiUtils.computeParams(ApiMethod.SONG_OFFLINE_MARK, urlParameters);
            OfflineSongMarkHandler handler = new OfflineSongMarkHandler();
            batch.addAll(ApiHelper.executeGet(requestParameters, handler));
            try {
                resolver.applyBatch("ro.pelletix.music", batch);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
            }
        } else {
            LogUtils.LOGI(TAG, "No offline song marks!");
        }
    }


    /**
     * Asks the server to change a password. The user's hash is sent as a parameter, while
     * callFingerprint is what parseCall receives as its hash argument. Both passwords are passed
     * in already hashed and sent as md5ed_old_password and md5ed_new_password; applyBatch is not
     * called in this method.
     */
    public static void changeUserPassword(String callFingerprint, String hash, String userName,
                                          String oldPasswordHash, String newPasswordHash) {
        LogUtils.LOGI(TAG, "Trying to change user: '" + userName + "' password.");
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        JSONObject urlParameters = new JSONObject();
        urlParameters.put("hash", hash);
        urlParameters.put("username", userName);
        urlParameters.put("md5ed_old_password", oldPasswordHash);
        urlParameters.put("md5ed_new_password", newPasswordHash);

        JSONObject params = ApiUtils.computeParams(ApiMethod.USER_CHANGE_PASSWORD, urlParameters);
        SimpleJsonHandler handler = new GenericHandler(ApiMethod.USER_CHANGE_PASSWORD, urlParameters);
        batch.addAll(ApiHelper.executeGet(params, handler));
        ApiHelper.parseCall(ApiMethod.USER_CHANGE_PASSWORD.getDescription(), callFingerprint, batch, false);
    }

    /**
     * Registers the device for push with its token, device id and player id. The operations
     * returned by executeGet are discarded.
     */
    public static void registerDevice(String deviceToken, String deviceId, String onesignalPlayerId) {
        LogUtils.LOGI(TAG, "Trying to register device with token: '" + deviceToken);
        JSONObject urlParameters = new JSONObject();
        urlParameters.put("token", deviceToken);
        urlParameters.put("device_id", deviceId);
        urlParameters.put("player_id", onesignalPlayerId);
        LogUtils.LOGE("ONE_SIGNAL_TOKEN", deviceToken);
        LogUtils.LOGE("ONE_SIGNAL_DEVICE_ID", deviceId);
        LogUtils.LOGE("ONE_SIGNAL_PLAYER_ID", onesignalPlayerId);

        JSONObject params = ApiUtils.computeParams(ApiMethod.PUSH_REGISTER, urlParameters);
        ApiHelper.executeGet(params, new GenericHandler(ApiMethod.PUSH_REGISTER, urlParameters));
    }

    /**
     * Sends the chosen keywords, copied into a JSON array in list order; an empty list sends an
     * empty array. The returned operations are discarded.
     */
    public static void sendSelectedKeywords(List<String> selected) {

        JSONObject urlParameters = new JSONObject();
        JSONArray keywords = new JSONArray();
        for (String s : selected) {
            keywords.put(s);
        }
        urlParameters.put("keywords", keywords);
        JSONObject params = ApiUtils.computeParams(ApiMethod.DISCOVER_ADD_GETTING_STARTED_KEYWORDS, urlParameters);
        ApiHelper.executeGet(params, new GenericHandler(ApiMethod.DISCOVER_ADD_GETTING_STARTED_KEYWORDS, urlParameters));
    }


    /**
     * Fetches one page of the friends feed. The token and the next id are each sent only when
     * non-empty, so a call with neither asks for the feed with no paging id. The next id comes
     * from the caller, and this method does not recurse.
     */
    public static void syncFriendsFeed(String facebookToken, String nextId) {
        // The log records only whether a token is present, never its value.
        LogUtils.LOGI(TAG, "[Trying to sync friends feed]" +
                " [Facebook token set]: " + (facebookToken != null && !"".equals(facebookToken)) + " [Next id]: " + nextId);
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        ContentResolver resolver = Utils.getContext().getContentResolver();
        JSONObject urlParameters = new JSONObject();
        if (facebookToken != null && !"".equals(facebookToken)) {
            urlParameters.put("facebook_access_token", facebookToken);
        }
        if (nextId != null && !"".equals(nextId)) {
            urlParameters.put("next_id", nextId);
        }
        JSONObject params = ApiUtils.computeParams(ApiMethod.FEED_ENUMERATE, urlParameters);
        SimpleJsonHandler handler = new FriendsFeedHandler();
        batch.addAll(ApiHelper.executeGet(params, handler));

        try {
            resolver.applyBatch("ro.pelletix.music", batch);
            Utils.sendLoadingBroadcast(ApiMethod.FEED_ENUMERATE.getDescription(), "ro.pelletix.music.action.ended", null);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters a device token for a username. The operations returned by executeGet are
     * discarded.
     */
    public static void unregisterDevice(String username, String deviceToken, String deviceId) {

        LogUtils.LOGI(TAG, "Trying to unregister device with token: '"
                + deviceToken + "' for username: " + username);
        JSONObject urlParameters = new JSONObject();
        urlParameters.put("username", username);
        urlParameters.put("token", deviceToken);
        urlParameters.put("device_id", deviceId);

        JSONObject params = ApiUtils.computeParams(ApiMethod.PUSH_UNREGISTER, urlParameters);
        ApiHelper.executeGet(params, new GenericHandler(ApiMethod.PUSH_UNREGISTER, urlParameters));
    }

    /**
     * Reports a push by its id without waiting on any result, and the returned operations are
     * discarded.
     */
    public static void syncPushMark(String pushId) {

        LogUtils.LOGI(TAG, "Trying to push mark device with pushId: '"
                + pushId);
        JSONObject urlParameters = new JSONObject();
        urlParameters.put("push_id", pushId);

        JSONObject params = ApiUtils.computeParams(ApiMethod.PUSH_MARK, urlParameters);
        ApiHelper.executeGet(params, new GenericHandler(ApiMethod.PUSH_MARK, urlParameters));
    }

}
