/*
 * Runs the app's API calls, which arrive as started-service intents, on a background
 * HandlerThread. onStartCommand queues each intent in mUserCalls, dropping any queued intent with
 * the same call id, and wakes ServiceHandler. The handler drains the queue in batches. Login and
 * user calls run directly on the handler thread; every other method is wrapped in a Runnable and
 * sent to a fresh small thread pool, and the batch waits up to 60 seconds for that pool.
 * mUserCalls is shared between the main thread and the handler thread and is copied and changed
 * under its own monitor. When a batch leaves the queue empty, a stopSelf task is posted on the
 * main thread 10 seconds out, and any new start command cancels it.
 */
package ro.pelletix.music.sync;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ro.pelletix.music.R;
import ro.pelletix.music.busevents.BatchChangedEvent;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.ConnectionError;
import ro.pelletix.music.busevents.FavoritesStateChangedEvent;
import ro.pelletix.music.busevents.LoginFailedEvent;
import ro.pelletix.music.busevents.LoginFailedVodafoneEvent;
import ro.pelletix.music.model.ApiSyncDescriptor;
import ro.pelletix.music.sync.user.UserHelper;
import ro.pelletix.music.util.ApiUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

/**
 * Service that queues the app's api calls and runs them on a background thread.
 */

@SuppressWarnings("WeakerAccess")
public class SyncService extends Service {

    /**
     * Intent extra holding the ApiMethod to run. It is read back with Class.cast, so any other
     * type there makes the cast throw.
     */
    public static final String EXTRA_CALL_METHOD = "ro.pelletix.music.extra.CALL_METHOD";
    /**
     * Bundle extra with the method's named arguments. Each case reads its own keys from it, and
     * only FEED_ENUMERATE and RECOMMENDATION_ARTISTS_FOR_GENRE have a branch for a missing bundle.
     */
    public static final String EXTRA_CALL_PARAMS = "ro.pelletix.music.extra.CALL_PARAMS";
    /**
     * Call id, used both as the dedupe key in onStartCommand and as the fingerprint passed to
     * ApiUtils and SyncHelper.
     */
    public static final String EXTRA_CALL_ID = "ro.pelletix.music.extra.CALL_ID";
    /**
     * Process-wide flag that PLAYLIST_GET_ENTRIES raises before syncing entries. Nothing in this
     * class lowers it again; that happens only through setIsSyncPlaylistInProgress.
     */
    private static boolean isSyncPlaylistInProgress = false;

    /**
     * Looper of the background HandlerThread; quitting it in onDestroy ends that thread.
     */
    private volatile Looper mServiceLooper;
    /**
     * Bound to the background looper. Any message it receives means the queue should be drained,
     * so the message code 0 carries no meaning.
     */
    private volatile ServiceHandler mServiceHandler;
    /**
     * Posted with a delay on mTimerHandler; it stops the whole service, not one start id.
     */
    private volatile Runnable mStopServiceTask;
    /**
     * Created in onCreate with no looper argument, so it is bound to the thread that runs
     * onCreate, the main thread, and the stop task runs there.
     */
    private volatile Handler mTimerHandler;
    /**
     * Pending call intents in arrival order. Copying, clearing and dedupe all synchronize on this
     * list itself.
     */
    private volatile LinkedList<Intent> mUserCalls;
    /**
     * Passed to postDelayed, so the unit is milliseconds: the service stays idle for 10 seconds
     * before stopping.
     */
    private static final int STOP_SERVICE_DELAY = 10000;


    @Override
    public void onCreate() {
        super.onCreate();
        // The thread must be started before getLooper is called on it, because getLooper blocks
        // until the started thread has created its looper.
        final HandlerThread thread = new HandlerThread(
                SyncService.class.getSimpleName());
        thread.start();
        mStopServiceTask = new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        };
        mTimerHandler = new Handler();
        mUserCalls = new LinkedList<>();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // this is a sync service, we don't need to allow clients to bind
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The call id is the dedupe key. If A(id X), B(id Y) and C(id X) arrive before a drain, A
        // is removed when C arrives and the queue holds B then C.
        String callFingerprint = intent.getStringExtra(EXTRA_CALL_ID);
        synchronized (mUserCalls) {
            //Remove obsolete calls from queue.
            Iterator<Intent> updatesIterator = mUserCalls.iterator();
            while (updatesIterator.hasNext()) {
                if (callFingerprint.equals(updatesIterator.next().getStringExtra(EXTRA_CALL_ID))) {
                    updatesIterator.remove();
                }
            }

            // The replacing intent goes to the tail, so it runs after calls that were already
            // waiting, not in the place of the one it replaced.
            mUserCalls.add(intent);
        }

        // make sure the handler is processing the calls.
        mTimerHandler.removeCallbacks(mStopServiceTask);
        // Every start command posts a message, so several can pile up. The first drains
        // everything; later ones find an empty queue and only reschedule the stop task.
        mServiceHandler.sendEmptyMessage(0);
        // With START_REDELIVER_INTENT, if the process is killed before the service stops, the
        // system restarts it with the delivered intent again, so a call may be processed a second
        // time.
        return START_REDELIVER_INTENT;
    }


    /**
     * Processes the queued api calls on a separate thread,
     * to keep the main thread more responsive.
     */
    @SuppressLint("HandlerLeak")
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the background thread, one message at a time, so batches never overlap.
         */
        @Override
        public void handleMessage(Message msg) {
            // Blocks until the batch's pool finishes or 60 seconds pass; calls queued meanwhile
            // wait for the next round.
            processPendingUserCalls();

            // Calls that arrived during the batch keep the handler looping: it posts itself
            // another message instead of scheduling the stop, and cancels any stop task still
            // pending.
            int numRemainingUpdates = mUserCalls.size();
            if (0 == numRemainingUpdates) {
                // If a start command arrives within these 10 seconds it cancels the task;
                // otherwise stopSelf runs and onDestroy quits the looper.
                mTimerHandler.postDelayed(mStopServiceTask, STOP_SERVICE_DELAY);
            } else {
                mTimerHandler.removeCallbacks(mStopServiceTask);
                sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Looper.quit discards messages still waiting in the background queue, so no further batch
        // starts after destruction.
        mServiceLooper.quit();
    }

    /**
     * Process all the pending calls made by the app services.
     */
    private void processPendingUserCalls() {
        // The queue is copied and cleared under the lock. Start commands can keep adding while
        // this batch runs, and the batch never sees those additions.
        final List<Intent> userCalls = new ArrayList<>();
        synchronized (mUserCalls) {
            userCalls.addAll(mUserCalls);
            mUserCalls.clear();
        }

        // A new pool for each batch; it is shut down before this method returns.
        ExecutorService executor = new MyExecutor();
        for (final Intent i : userCalls) {
            // Offline mode is checked per intent. Calls dequeued while it is on are skipped, and
            // since the queue was already cleared they are dropped, not re-queued.
            if (!UserUtils.isOfflineMode()) {
                Bundle extras = i.getExtras();

                // Class.cast passes a missing extra through as null and throws ClassCastException
                // for a value of another type.
                final ApiMethod m = ApiMethod.class.cast(extras.get(
                        EXTRA_CALL_METHOD));
                final Bundle params = extras.getBundle(EXTRA_CALL_PARAMS);

                // Session and user calls run synchronously on the handler thread, so they hold up
                // submission of later intents in the batch; all other methods go to the pool.
                if (m == ApiMethod.SESSION_LOGIN) {
                    if (Utils.isOnline()) {
                        new UserHelper().login(params.getString("username"), params.
                                getString("password"));
                    } else {
                        // When offline, a login is answered with a NO_INTERNET failure event on
                        // the bus instead of being dropped.
                        BusProvider.getInstance().post(new LoginFailedEvent("NO_INTERNET",
                                getString(R.string.no_internet)));
                    }
                } else if (m == ApiMethod.SESSION_LOGIN_MYVODAFONE_AUTH) {
                    if (Utils.isOnline()) {
                        new UserHelper().loginMyVodafone(params.getString("username"), params.
                                getString("password"));
                    } else {
                        // This login variant posts its own failure type first and then the generic
                        // LoginFailedEvent, so listeners of either type are told.
                        BusProvider.getInstance().post(new LoginFailedVodafoneEvent(
                                "NO_INTERNET", getString(R.string.no_internet)));
                        BusProvider.getInstance().post(new LoginFailedEvent("NO_INTERNET",
                                getString(R.string.no_internet)));
                    }
                } else if (m == ApiMethod.SESSION_LOGIN_FACEBOOK) {
                    if (Utils.isOnline()) {
                        new UserHelper().loginWithFacebook(params.getString("accessToken"));
                    } else {
                        BusProvider.getInstance().post(new LoginFailedEvent("NO_INTERNET",
                                getString(R.string.no_internet)));
                    }
                } else if (m == ApiMethod.USER_GET) {
                    // The user fetches have no offline branch; when not online they do nothing and
                    // post nothing.
                    if (Utils.isOnline()) {
                        new UserHelper().getLoggedUser();
                    }
                } else if (m == ApiMethod.USER_CAPABILITIES) {
                    if (Utils.isOnline()) {
                        new UserHelper().getUserCapabilities();
                    }
                } else if (m == ApiMethod.USER_PLAN) {
                    if (Utils.isOnline()) {
                        // The sync descriptor travels serialized in the params bundle under
                        // api_sync.
                        new UserHelper().getUserPlan((ApiSyncDescriptor) params
                                .getSerializable("api_sync"));
                    }
                } else {
                    // The Runnable captures the intent. It runs on a pool thread, or on this
                    // handler thread inside submit when CallerRunsPolicy rejects it from a
                    // saturated pool.
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            Bundle extras = i.getExtras();

                            final String callFingerprint = i.getStringExtra(EXTRA_CALL_ID);
                            // Method and params are read again from the captured intent inside the
                            // task, rather than taken from the outer loop's locals.
                            final ApiMethod m = ApiMethod.class.cast(extras.get(
                                    EXTRA_CALL_METHOD));
                            final Bundle params = extras.getBundle(EXTRA_CALL_PARAMS);

                            // Session and user methods never reach this switch, and a method with
                            // no case here falls out of it and does nothing.
                            switch (m) {
                                case TOP_ENUMERATE:
                                    // shouldTryCall gates the fetch per fingerprint with a
                                    // method-specific number. It is 10000000L here, 2000 for
                                    // history and albums, 86000000L for radio and 200000000L for
                                    // all genres. Cases without the gate call SyncHelper directly
                                    // or check only Utils.isOnline.
                                    if (ApiUtils.shouldTryCall(callFingerprint, 10000000L)) {
                                        SyncHelper.syncTops(callFingerprint, params.getString("class"),
                                                params.getInt("offset"),
                                                params.getInt("limit"));
                                    } else {
                                        // When the gate refuses, a loading broadcast with the
                                        // no_loading_info text goes out on the info action. Here,
                                        // and in RECOMMENDATION_ENUMERATE and GENRE_PAGE, the key
                                        // is the description plus the class param; other cases use
                                        // the description alone.
                                        Utils.sendLoadingBroadcast(m.getDescription() + params.getString("class"),
                                                "ro.pelletix.music.action.info",
                                                getString(R.string.no_loading_info));
                                    }
                                    break;

                                case RECOMMENDATION_ENUMERATE:
                                    if (ApiUtils.shouldTryCall(callFingerprint, 10000000L)) {
                                        SyncHelper.syncRecommendations(callFingerprint, params.getString("class"),
                                                params.getInt("offset"),
                                                params.getInt("limit"));
                                    } else {
                                        Utils.sendLoadingBroadcast(m.getDescription() + params.getString("class"),
                                                "ro.pelletix.music.action.info",
                                                getString(R.string.no_loading_info));
                                    }
                                    break;

                                case HOME_LINKS:
                                    if (ApiUtils.shouldTryCall(callFingerprint, 10000000L)) {
                                        // HOME_LINKS, HOME_ITEMS and the two radio listings send
                                        // no broadcast when the gate refuses.
                                        SyncHelper.syncHomeLinks(callFingerprint);
                                    }
                                    break;

                                case HOME_ITEMS:
                                    if (ApiUtils.shouldTryCall(callFingerprint, 10000000L)) {
                                        SyncHelper.syncHomeItems(callFingerprint,
                                                params.getString("class"),
                                                params.getInt("offset"),
                                                params.getInt("limit"));
                                    }
                                    break;

                                case ARTIST_PAGE:
                                    if (ApiUtils.shouldTryCall(callFingerprint, 10000000L)) {
                                        SyncHelper.syncArtist(callFingerprint,
                                                params.getString("name"),
                                                params.getBoolean("no_songs"));
                                    } else {
                                        Utils.sendLoadingBroadcast(m.getDescription(),
                                                "ro.pelletix.music.action.info",
                                                getString(R.string.no_loading_info));
                                    }
                                    break;

                                case ARTIST_SONGS:
                                    if (ApiUtils.shouldTryCall(callFingerprint, 10000000L)) {
                                        SyncHelper.syncArtistSongs(callFingerprint,
                                                params.getString("name"),
                                                params.getInt("number_of_entries"),
                                                params.getBoolean("just_a_summary"),
                                                params.getBoolean("exclude_songs"));
                                    } else {
                                        Utils.sendLoadingBroadcast(m.getDescription(),
                                                "ro.pelletix.music.action.info",
                                                getString(R.string.no_loading_info));
                                    }
                                    break;

                                case ARTIST_SUMMARY:
                                    if (ApiUtils.shouldTryCall(callFingerprint, 10000000L)) {
                                        SyncHelper.syncArtistSummary(callFingerprint,
                                                params.getString("name"));
                                    } else {
                                        Utils.sendLoadingBroadcast(m.getDescription(),
                                                "ro.pelletix.music.action.info",
                                                getString(R.string.no_loading_info));
                                    }
                                    break;

                                case ARTIST_SHUFFLE_SONGS:
                                    // Neither gated nor checked for connectivity.
                                    SyncHelper.syncArtistShuffleSongs(callFingerprint,
                                            params.getString("name"),
                                            params.getInt("limit"));
                                    break;

                                case ARTIST_SUMMARY_PAGE_ALBUMS:
                                    if (ApiUtils.shouldTryCall(callFingerprint, 10000000L)) {
                                        SyncHelper.syncArtistSummaryPageAlbums(callFingerprint,
                                                params.getString("name"),
                                                params.getString("configuration"),
                                                params.getInt("offset"),
                                                params.getInt("limit"));
                                    } else {
                                        Utils.sendLoadingBroadcast(m.getDescription(),
                                                "ro.pelletix.music.action.info",
                                                getString(R.string.no_loading_info));
                                    }
                                    break;

                                case PLAYLIST_ENUMERATE:
                                    // The playlist enumerations and PLAYLIST_GET call SyncHelper
                                    // with no gate and no online check.
                                    SyncHelper.syncPlaylistsMine(params.getInt("offset"),
                                            params.getInt("limit"),
                                            (ApiSyncDescriptor) params.getSerializable("api_sync"));
                                    break;

                                case PLAYLIST_ENUMERATE_FOLLOWED:
                                    SyncHelper.syncPlaylistsFollowed(params.getInt("offset"),
                                            params.getInt("limit"));
                                    break;

                                case PLAYLIST_GET:
                                    SyncHelper.syncPlaylist(params.getString("identifier"));
                                    break;


                                case HISTORY_GET:
                                    if (ApiUtils.shouldTryCall(callFingerprint, 2000)) {
                                        SyncHelper.syncHistory(callFingerprint);
                                    } else {
                                        Utils.sendLoadingBroadcast(m.getDescription(),
                                                "ro.pelletix.music.action.info",
                                                getString(R.string.no_loading_info));
                                    }
                                    break;

                                case PLAYLIST_FOLLOW_ENUMERATE_IDS:
                                    // Only a successful sync saves a sync time and posts the batch
                                    // event.
                                    boolean success = SyncHelper.syncFollowedIds(params.getInt("offset"),
                                            params.getInt("limit"),
                                            (ApiSyncDescriptor) params.
                                                    getSerializable("api_sync"));
                                    if (success) {
                                        ApiSyncDescriptor apiSyncDescriptor =
                                                (ApiSyncDescriptor) params.getSerializable("api_sync");
                                        // The saved time is the descriptor's api sync time, or its
                                        // server time when that is 0. For example, a sync time of
                                        // 0 and a server time of 1234 save 1234.
                                        long timeToSave = apiSyncDescriptor.getApiSyncTime();
                                        if (timeToSave == 0) {
                                            timeToSave = apiSyncDescriptor.getServerTime();
                                        }
                                        // Saved under the descriptor's own method description with
                                        // an empty class string. FAVORITE_ENUMERATE_IDS instead
                                        // keys by its own method description plus the class.
                                        ApiUtils.saveApiSync(apiSyncDescriptor.getApiMethodDesc(),
                                                "", timeToSave);

                                        BusProvider.getInstance().post(
                                                new BatchChangedEvent("playlists_followed"));
                                    }
                                    break;

                                case FAVORITE_ENUMERATE_IDS:
                                    boolean success2 = SyncHelper.syncFavoritesIds(params.
                                            getString("class"), params.getInt("offset"),
                                            params.getInt("limit"), (ApiSyncDescriptor) params.
                                                    getSerializable("api_sync"));

                                    if (success2) {
                                        ApiSyncDescriptor apiSyncDescriptor =
                                                (ApiSyncDescriptor) params.getSerializable(
                                                        "api_sync");
                                        long timeToSave = apiSyncDescriptor.getApiSyncTime();

                                        if (timeToSave == 0) {
                                            timeToSave = apiSyncDescriptor.getServerTime();
                                        }
                                        ApiUtils.saveApiSync(
                                                ApiMethod.FAVORITE_ENUMERATE_IDS.getDescription(),
                                                params.
                                                        getString("class"), timeToSave);
                                    }
                                    // Posted whether or not the sync succeeded, so listeners are
                                    // told after failures too.
                                    BusProvider.getInstance().post(new FavoritesStateChangedEvent(
                                            params.getString("class")));
                                    break;

                                case PLAYLIST_GET_ENTRIES:
                                    // The flag is raised before the sync starts, so it already
                                    // reads true while syncPlaylistEntries runs.
                                    setIsSyncPlaylistInProgress(true);
                                    SyncHelper.syncPlaylistEntries(params.
                                            getString("identifier"),
                                            params.getInt("offset"), params.getInt("limit"),
                                            params.getString("title"), params.getInt("songs_count"));
                                    break;

                                case PLAYLIST_APPEND:
                                    // The write operations from here on run only when online;
                                    // offline they are dropped without any event.
                                    if (Utils.isOnline()) {
                                        SyncHelper.appendToPlaylist(callFingerprint,
                                                params.
                                                        getString("name"), params.
                                                        getStringArrayList("identifier"), params.getBoolean("newPlaylist"));
                                    }
                                    break;

                                case PLAYLIST_REMOVE:
                                    if (Utils.isOnline()) {
                                        SyncHelper.removeFromPlaylist(callFingerprint,
                                                params.
                                                        getString("name"), params.
                                                        getString("identifier"));
                                    }
                                    break;

                                case PLAYLIST_DELETE:
                                    if (Utils.isOnline()) {
                                        SyncHelper.deletePlaylist(callFingerprint,
                                                params.getString("name"));
                                    }
                                    break;

                                case PLAYLIST_RENAME:
                                    if (Utils.isOnline()) {
                                        SyncHelper.renamePlaylist(callFingerprint,
                                                params.getString("name"),
                                                params.getString("new_title"));
                                    }
                                    break;

                                case PLAYLIST_SAVE:
                                    if (Utils.isOnline()) {
                                        SyncHelper.savePlaylist(callFingerprint,
                                                params.getString("title"),
                                                params.getBoolean("overwrite_if_exists"));
                                    }
                                    break;

                                case PLAYLIST_DUPLICATE: {
                                    if (Utils.isOnline()) {
                                        SyncHelper.duplicatePlaylist(callFingerprint,
                                                params.getString("playlist_id"),
                                                params.getString("temp_playlist_id"));
                                    }
                                    break;
                                }

                                case PLAYLIST_SET_PRIVACY:
                                    if (Utils.isOnline()) {
                                        SyncHelper.setPlaylistPrivacy(callFingerprint,
                                                params.getString("name"),
                                                params.getString("privacy"));
                                    }
                                    break;

                                case FAVORITE_ENUMERATE:
                                    boolean success3 = SyncHelper.syncFavorites(params.
                                            getString("class"), params.getInt("offset"),
                                            params.getInt("limit"));
                                    if (success3) {

                                        // Unlike the ID enumerations, the saved time is the device
                                        // clock in whole seconds: currentTimeMillis 1234567
                                        // becomes 1234.
                                        ApiUtils.saveApiSync(ApiMethod.FAVORITE_ENUMERATE.
                                                        getDescription(), params.
                                                        getString("class"),
                                                System.currentTimeMillis() / 1000);
                                    }
                                    BusProvider.getInstance().post(new FavoritesStateChangedEvent(
                                            params.getString("class")));
                                    break;

                                case FAVORITE_ADD:
                                    if (Utils.isOnline()) {
                                        SyncHelper.syncFavoriteAdd(params.
                                                getString("class"), params.
                                                getString("identifier"));
                                    }
                                    break;

                                case FAVORITE_REMOVE:
                                    if (Utils.isOnline()) {
                                        SyncHelper.syncFavoriteRemove(params.
                                                getString("class"), params.
                                                getString("identifier"));
                                    }
                                    break;

                                case ALBUM_GET_ALBUM:
                                    if (ApiUtils.shouldTryCall(callFingerprint, 2000)) {
                                        SyncHelper.syncAlbumGet(callFingerprint,
                                                params.getString("album_name"),
                                                params.getString("only"));
                                    } else {
                                        Utils.sendLoadingBroadcast(m.getDescription(),
                                                "ro.pelletix.music.action.info",
                                                getString(R.string.no_loading_info));
                                    }
                                    break;

                                case SEARCH_TYPE:
                                    if (Utils.isOnline()) {
                                        SyncHelper.searchType(callFingerprint, params.getString(
                                                "class"), params.getString("query"),
                                                params.getInt("offset"), params.getInt("limit"));
                                    }
                                    break;

                                case GENRE_GET_ALL:
                                    if (ApiUtils.shouldTryCall(callFingerprint, 200000000L)) {
                                        SyncHelper.syncGenres(callFingerprint);
                                    } else {
                                        Utils.sendLoadingBroadcast(m.getDescription(),
                                                "ro.pelletix.music.action.info",
                                                getString(R.string.no_loading_info));
                                    }
                                    break;

                                case GENRE_PAGE:
                                    if (ApiUtils.shouldTryCall(callFingerprint, 10000000L)) {
                                        SyncHelper.syncGenre(callFingerprint,
                                                params.getString("genre"), params.getString("class"),
                                                params.getInt("offset"), params.getInt("limit"));
                                    } else {
                                        Utils.sendLoadingBroadcast(m.getDescription() + params.getString("class"),
                                                "ro.pelletix.music.action.info",
                                                getString(R.string.no_loading_info));
                                    }
                                    break;

                                case RADIO_GENRES:
                                    if (ApiUtils.shouldTryCall(callFingerprint, 86000000L)) {
                                        SyncHelper.syncRadioGenres(callFingerprint);
                                    }
                                    break;

                                case RADIO_HOMEPAGE:
                                    if (ApiUtils.shouldTryCall(callFingerprint, 86000000L)) {
                                        SyncHelper.syncRadioHomePage(callFingerprint);
                                    }
                                    break;

                                case RADIO_NEXT:
                                    if (Utils.isOnline()) {
                                        // Pool threads start without a Looper, and Looper.prepare
                                        // throws if the thread already has one, so it is prepared
                                        // once per thread. When CallerRunsPolicy runs the task on
                                        // the handler thread, that thread's existing looper is
                                        // kept.
                                        if (Looper.myLooper() == null) {
                                            Looper.prepare();
                                        }
                                        SyncHelper.syncRadio(callFingerprint,
                                                params.getString(
                                                        "genre"),
                                                params.getString(
                                                        "song_id"), params.
                                                        getBoolean(
                                                                "forced"));
                                    } else {
                                        // An offline radio request posts a ConnectionError instead
                                        // of being dropped silently.
                                        BusProvider.getInstance().post(
                                                new ConnectionError(
                                                        "No internet connection"));
                                    }
                                    break;

                                case SONG_MARK:
                                    if (Utils.isOnline()) {
                                        // Carrier code and device model and manufacturer are read
                                        // from this service at send time, not taken from the
                                        // params.
                                        SyncHelper.syncSongMark(params.getString("hash"),
                                                params.getString("songId"),
                                                params.getInt("secListened"),
                                                params.getString("markType"),
                                                params.getLong("msRoundtrip"),
                                                params.getString("networkType"),
                                                getCarrierMNC(),
                                                getDeviceModel(),
                                                getDeviceManufacturer(),
                                                params.getString("mediaType"),
                                                params.getString("radio"));
                                    }
                                    break;

                                // No break here: a SONG_GET falls through and also runs the
                                // offline song-mark sync, each step gated by its own online check.
                                case SONG_GET:
                                    if (Utils.isOnline()) {
                                        SyncHelper.getSong(callFingerprint, params.getString("name"));
                                    }
                                    // falls through

                                case SONG_OFFLINE_MARK:
                                    if (Utils.isOnline()) {
                                        SyncHelper.syncOfflineSongMark();
                                    }
                                    break;

                                case USER_CHANGE_PASSWORD:

                                    // Runs without an online check or gate.
                                    SyncHelper.changeUserPassword(callFingerprint,
                                            params.getString("hash"),
                                            params.getString("username"),
                                            params.getString("md5ed_old_password"),
                                            params.getString("md5ed_new_password"));
                                    break;


                                case FEED_ENUMERATE:
                                    if (Utils.isOnline()) {
                                        // A missing params bundle is accepted here, and nulls are
                                        // passed for the token and next id.
                                        // RECOMMENDATION_ARTISTS_FOR_GENRE likewise falls back to
                                        // an empty genre array with offset and limit 0.
                                        if (params != null) {
                                            SyncHelper.syncFriendsFeed(params.getString("facebook_token"),
                                                    params.getString("next_id"));
                                        } else {
                                            SyncHelper.syncFriendsFeed(null, null);
                                        }
                                    }
                                    break;

                                case PUSH_MARK:
                                    if (Utils.isOnline()) {
                                        SyncHelper.syncPushMark(params.getString("pushid"));
                                    }
                                    break;

                                case RECOMMENDATION_ARTISTS_FOR_GENRE:
                                    if (Utils.isOnline()) {
                                        if (params != null) {
                                            SyncHelper.syncRecommendationForGenres(callFingerprint,
                                                    params.getStringArray("genres"), params.getInt("offset"),
                                                    params.getInt("limit"));
                                        } else {
                                            SyncHelper.syncRecommendationForGenres(callFingerprint, new String[0], 0, 0);
                                        }
                                    }
                                    break;
                            }
                        }
                    });
                }
            }
        }

        // shutdown stops new submissions but lets submitted tasks finish. After 60 seconds,
        // shutdownNow interrupts tasks still running and drops the ones still queued.
        executor.shutdown();
        try {
            if (!executor.awaitTermination(60, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            // If the handler thread is interrupted while waiting, the remaining tasks are
            // cancelled the same way.
            executor.shutdownNow();
        }
    }

    /**
     * Per ThreadPoolExecutor rules, tasks 1 and 2 of a busy batch start the two core threads and
     * tasks 3 to 7 fill the five-slot queue. Tasks 8 to 10 add threads up to five. Task 11 is
     * rejected, and CallerRunsPolicy then runs it on the handler thread before submission
     * continues.
     */
    private class MyExecutor extends ThreadPoolExecutor {
        private static final int corePoolSize = 2;
        private static final int maximumPoolSize = 5;
        /**
         * Idle threads above the core two end after one minute, which matters little since the
         * pool lives for one batch.
         */
        private static final int keepAliveTime = 1;

        public MyExecutor() {
            super(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.MINUTES,
                    new ArrayBlockingQueue<Runnable>(maximumPoolSize, true),
                    new CallerRunsPolicy());
        }
    }

    /**
     * The network operator string is the mobile country code's three digits followed by the
     * network code. Returns -1 when the string is null, empty or shorter than three characters.
     */
    private int getCarrierMNC() {
        int carrierMNC = -1;
        TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tel.getNetworkOperator();

        if (networkOperator != null && !networkOperator.isEmpty()
                && networkOperator.length() >= 3) {
            // Drops the three country digits and parses the rest: "12345" gives "45", which is 45.
            carrierMNC = Integer.parseInt(networkOperator.substring(3));
        }
        return carrierMNC;
    }

    /**
     * Build fields describe the running device and are the same for every call.
     */
    private String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    private String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Static, so the flag is shared by every caller in the process rather than tied to a service
     * instance.
     */
    public static void setIsSyncPlaylistInProgress(boolean isInProgress) {
        isSyncPlaylistInProgress = isInProgress;
    }

    public static boolean getIsSyncPlaylistInProgress() {
        return isSyncPlaylistInProgress;
    }
}
