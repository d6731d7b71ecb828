package ro.pelletix.music.sync.download.extra;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationManagerCompat;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.FacebookAnalyticsLogs;
import ro.pelletix.music.PopupAdCallback;
import ro.pelletix.music.PelletixApplication;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.DownloadEventType;
import ro.pelletix.music.busevents.DownloadStartEvent;
import ro.pelletix.music.busevents.DownloadStartEventType;
import ro.pelletix.music.busevents.SongProgressEvent;
import ro.pelletix.music.io.QuerySongs;
import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.util.Constants;
import ro.pelletix.music.util.FileHelper;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.Lists;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

public class DownloadServiceHelper {

    static final String TAG = DownloadServiceHelper.class.getSimpleName();
    static DownloadInfo mCurrentDownloadInfo;

    /**
     * Contains download info for each songs
     */
    public static ConcurrentHashMap<Long, DownloadInfo> songDownloadHashUnsynched =
            new ConcurrentHashMap<>();
    /**
     * This is a copy of songDownloadHashUnsynched taken when the class is initialised, so it
     * starts empty and later changes to either map do not appear in the other. All code here reads
     * and writes songDownloadHash, keyed by DownloadManager id.
     */
    public static ConcurrentHashMap<Long, DownloadInfo> songDownloadHash = new ConcurrentHashMap<>(
            songDownloadHashUnsynched);
    /**
     * Contains current progress for each songs
     */
    public static HashMap<String, Integer> progressMap = new HashMap<>();

    /**
     * Contains DownloadContentObserver indexed by downloadId
     */
    public static HashMap downloadMap = new HashMap<>();
    /**
     * The per-download URIs are this base plus "/" plus the id. onChange uses the base length to
     * tell whole-collection notifications apart from per-download ones.
     */
    private static final String DOWNLOAD_URI = "content://downloads/my_downloads";

    /**
     * Add all songs in the playlist to download manager queue and start downloading songs one by one
     *
     * @param id playlist id
     */
    public static void downloadPlaylist(String id) {
        JSONObject playlist = DatabaseHelper.getPlaylistById(id);
        String coverUrl = null;
        if (playlist != null) {
            if (playlist.getString("playlists_cover_url") != null) {
                coverUrl = playlist.getString("playlists_cover_url");
            }
        }

        LogUtils.LOGE("DOWNLOAD_STARTED", "a inceput");
        Cursor c = Utils.getContext().getContentResolver().query(PelletixContract.Playlists.buildWithSongUri(),
                QuerySongs.PROJECTION_ARTIST_ALBUM_FAVORITE,
                "playlist_songs.id_playlist=? AND " +
                        "playlist_songs.playlist_songs_deleted=? ",
                new String[]{id, "0"},
                "playlist_songs.playlist_songs_position ASC");

        List<String> songs = Lists.newArrayList();
        List<String> all_songs = Lists.newArrayList();

        if (c.moveToFirst()) {
            do {
                all_songs.add(c.getString(1));
                songs.add(c.getString(1));
            } while (c.moveToNext());

        }
        c.close();
        // if the playlist exists and the download manager is enabled, download the cover image
        if (playlist != null) {
            // Checks whether the system downloads provider is enabled. The cover is only requested
            // when the state is default or enabled, because cacheImage goes through
            // DownloadManager.
            int state = Utils.getContext().getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            if (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                if (coverUrl != null) {
                    cacheImage(coverUrl);
                }
            }

        }

        //if the playlist contains songs to download
        if (songs != null && !songs.isEmpty()) {

            if (!DownloadQueueManager.contains(id)) {
                // DOWNLOAD_PRIORITY_HIGH
                DownloadQueueManager.addToQueue(new DownloadQueueManager().new DownloadQueueModel(id, DownloadQueueManager.DownloadPriority.DOWNLOAD_PRIORITY_HIGH));
            }
            // Only the playlist at the head of the queue starts right away. A later playlist has
            // its songs queued only while other downloads are active. Otherwise only its queue
            // entry is kept.
            if (DownloadQueueManager.getIndexOfPlaylistInQueue(id) == 0) {
                // mark in db that the playlist will be downloaded
                DatabaseHelper.insertDeletePlaylistSongDownload(id, all_songs);
                // start downloading the playlist
                startDownloadEntity(TagFromEnum.FROM_PLAYLIST, id, songs);
            } else if (isDownloadServiceRunning()) {
                //mark in db that the playlist will be downloaded
                DatabaseHelper.insertDeletePlaylistSongDownload(id, all_songs);
                // add to queue and wait the turn for downloading
                addToDownloadManagerQueue(TagFromEnum.FROM_PLAYLIST, id, songs);
            }

        }
        //if the playlist has no songs to download
        else {
            // if there are any songs in the playlist
            if (!all_songs.isEmpty())
                // mark in db that the playlist will be downloaded
                DatabaseHelper.insertDeletePlaylistSongDownload(id, all_songs);
            if (!DownloadQueueManager.isPriorityEmpty()) {
                startDownloadEntity(TagFromEnum.FROM_PLAYLIST, id, songs);
            }
        }

    }

    /**
     * Start downloading next song in the queue
     */
    public static void startDownloadNextSong() {
        if (DownloadQueueManager.getDownloadManagerQueue() != null)
            if (!DownloadQueueManager.getDownloadManagerQueue().isEmpty()) {
                // The head of the queue is always the next song. startDownloadSong itself only
                // drops it from the queue when the song is already offline or already downloading.
                startDownloadSong(DownloadQueueManager.getDownloadManagerQueue().get(0));
            }
    }

    /**
     * @param value song id
     * @return if the song is in the current downloads
     */
    public static boolean downloadContainsValue(String value) {
        if (songDownloadHash != null)
            if (!songDownloadHash.isEmpty()) {
                // This is a linear scan over every active download id, comparing song ids. The
                // same song may appear under more than one id.
                for (long key : songDownloadHash.keySet()) {
                    if (songDownloadHash.get(key).songId.equals(value)) {
                        return true;
                    }
                }
            }
        return false;
    }

    /**
     * @param value song id
     * @return DownloadInfo if the song is in the current downloads
     */
    public static DownloadInfo getDownloadContainainingValue(String value) {
        if (songDownloadHash != null)
            if (!songDownloadHash.isEmpty()) {
                for (long key : songDownloadHash.keySet()) {
                    if (songDownloadHash.get(key).songId.equals(value)) {
                        return songDownloadHash.get(key);
                    }
                }
            }
        return null;
    }

    /**
     * add to progress map for every update
     *
     * @param songId
     * @param progress
     */
    public static void addProgress(String songId, int progress) {
        progressMap.put(songId, progress);
    }

    /**
     * remove from progress map
     *
     * @param songId
     */
    public static void removeProgress(String songId) {
        if (progressMap.containsKey(songId))
            progressMap.remove(songId);
    }


    /**
     * The argument is used both as the songDownloadHash key and as the DownloadManager id. The
     * system download and its observer are removed even when the id is not tracked.
     */
    public static void removeDownloadId(long songId) {
        DownloadManager dm = (DownloadManager) Utils.getContext().getSystemService(Context.DOWNLOAD_SERVICE);

        if (songDownloadHash.containsKey(songId)) {
            if (progressMap.containsKey(songDownloadHash.get(songId).songId)) {
                progressMap.remove(songDownloadHash.get(songId).songId);
            }
            songDownloadHash.remove(songId);
        }
        dm.remove(songId);
        unregisterDownloadObserver(songId);
    }

    /**
     * Only the system downloads and their observers are dropped. Entries stay in songDownloadHash
     * and progressMap.
     */
    public static void removeAllSongsDownloads() {
        DownloadManager dm = (DownloadManager) Utils.getContext().getSystemService(Context.DOWNLOAD_SERVICE);

        for (long key : getSongDownloadHash().keySet()) {
            dm.remove(key);
            unregisterDownloadObserver(key);
        }
    }

    public static void cancelDownloads() {
        DownloadQueueManager.getDownloadManagerQueue().clear();
        if (mCurrentDownloadInfo != null) {
            cancelCurrentDownloadSong(mCurrentDownloadInfo);
            mCurrentDownloadInfo = null;
        }

        // remove all playlists with priority high from queue
        DownloadQueueManager.removeAllHighFromQueue();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(Utils.getContext());
        notificationManager.cancel(300);
        DownloadManager dm = (DownloadManager) Utils.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        // The status filter is a bitmask, so pending and running downloads are both matched. This
        // also removes cover image requests from cacheImage that have not finished yet. Completed
        // downloads are left alone.
        query.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING);
        Cursor c = dm.query(query);
        if (c != null) {
            while (c.moveToNext()) {
                dm.remove(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
            }
            c.close();
        }
        if (progressMap != null)
            progressMap.clear();
        if (songDownloadHash != null)
            songDownloadHash.clear();
    }

    /**
     * Cancels all downloads of the playlist and starts the next song in the queue
     *
     * @param playlistId
     */
    public static void cancelCurrentDownload(String playlistId) {
        Set<Long> keys = new HashSet<>();
        DownloadManager dm = (DownloadManager) Utils.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        for (Map.Entry<Long, DownloadInfo> entry : songDownloadHash.entrySet()) {
            // Only playlist downloads started as a whole playlist are cancelled. Songs started one
            // by one stay, even if they belong to this playlist.
            if (!entry.getValue().isSongBySong && entry.getValue().entityFrom.equals(TagFromEnum.FROM_PLAYLIST)) {
                if (entry.getValue().entityId.equals(playlistId)) {
                    progressMap.remove(entry.getValue().songId);
                    keys.add(entry.getKey());
                    dm.remove(entry.getKey());
                }
            }
        }
        // remove canceled downloads from hash map
        songDownloadHash.keySet().removeAll(keys);
        // remove from queue
        DownloadQueueManager.removeFromQueue(playlistId);
        // remove from download manager queue
        DownloadQueueManager.removePlaylistFromDownloadManagerQueue(playlistId);
        // start download next song in queue
        startDownloadNextSong();
    }

    /**
     * @return if download service is running
     */
    public static boolean isDownloadServiceRunning() {
        // && binds tighter than ||, so this is true when either active downloads exist or the
        // queue is non-empty.
        if (songDownloadHash != null && !songDownloadHash.isEmpty() || DownloadQueueManager.getDownloadManagerQueue() != null && !DownloadQueueManager.getDownloadManagerQueue().isEmpty())
            return true;
        else
            return false;
    }

    /**
     * remove from hash map when the song is downloaded
     *
     * @param reference downloadId
     */
    public static void finishDownloadSong(long reference, DownloadInfo downloadInfo, int status) {
        if (downloadInfo != null) {
            // A reference of 0 skips the map removal, but the FINISH event is still posted as long
            // as downloadInfo is not null.
            if (reference != 0 && songDownloadHash != null) {
                if (songDownloadHash.containsKey(reference))
                    songDownloadHash.remove(reference);
            }
            BusProvider.getInstance().post(new SongProgressEvent(DownloadEventType.FINISH, downloadInfo, status));
            if (progressMap != null && progressMap.containsKey(downloadInfo.songId))
                progressMap.remove(downloadInfo.songId);
        }
    }


    public static void cancelCurrentDownloadSong(DownloadInfo downloadInfo) {
        if (songDownloadHash != null && downloadInfo != null) {
            Set<Long> keys = new HashSet<>();
            DownloadManager dm = (DownloadManager) Utils.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            for (Iterator<Map.Entry<Long, DownloadInfo>> it = songDownloadHash.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Long, DownloadInfo> entry = it.next();
                // Matches by song id, so every active download of that song is cancelled,
                // whichever entity started it.
                if (entry.getValue().songId.equals(downloadInfo.songId)) {
                    keys.add(entry.getKey());
                    dm.remove(entry.getKey());
                }
            }
            // remove canceled downloads from hash map
            songDownloadHash.keySet().removeAll(keys);
            if (progressMap != null && progressMap.containsKey(downloadInfo.songId))
                progressMap.remove(downloadInfo.songId);
            // remove from download manager queue
            DownloadQueueManager.removeFromDownloadManagerQueue(downloadInfo);
            // The queue head is started only when something was actually cancelled. For playlist
            // downloads it must also belong to the same entity, so cancelling one song does not
            // start another entity's songs.
            if ((keys.size() > 0) && !DownloadQueueManager.getDownloadManagerQueue().isEmpty()) {
                if (downloadInfo.isSongBySong) {
                    startDownloadSong(DownloadQueueManager.getDownloadManagerQueue().get(0));
                } else if (downloadInfo.entityId != null && downloadInfo.entityId.equals(DownloadQueueManager.getDownloadManagerQueue().get(0).entityId)) {
                    startDownloadSong(DownloadQueueManager.getDownloadManagerQueue().get(0));
                }
            }
            // Status -2 is the value this cancel path sends with FINISH. The observer finish
            // runnables send -3.
            BusProvider.getInstance().post(new SongProgressEvent(DownloadEventType.FINISH, downloadInfo, -2));

        }
    }

    /**
     * @param downloadInfo info for current song
     */
    public static void enqueueDownloadTask(DownloadInfo downloadInfo, String source) {
        // When other songs are queued and this is not a data plan download, the song only waits
        // its turn. Otherwise this song is started right away. The analytics event is logged only
        // on that second path.
        if (DownloadQueueManager.getDownloadManagerQueue() != null
                && !DownloadQueueManager.getDownloadManagerQueue().isEmpty() && !downloadInfo.dataPlanDownload) {
            // add to the download manager queue
            DownloadQueueManager.addToDownloadManagerQueue(downloadInfo);
        } else {
            // add to the download manager queue
            DownloadQueueManager.addToDownloadManagerQueue(downloadInfo);
            startDownloadSong(downloadInfo);
            JSONObject song = DatabaseHelper.getSongById(downloadInfo.songId);
            boolean canLogEvent = false;
            JSONObject album = null;
            try {
                String albumId = song.getString("id_album");
                album = DatabaseHelper.getAlbumById(albumId);
                // The event is logged only when the song's album row is found. A JSONException
                // from the lookups skips the log.
                if (album != null) {
                    canLogEvent = true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (canLogEvent) {
                    // Log Facebook event song download
                    String albumTitle = album.getString("albums_title");
                    String artistTitle = album.getString("artists_title");
                    String songDuration = String.valueOf(song.getInt("songs_duration"));
                    String songName = song.getString("songs_title");
                    FacebookAnalyticsLogs.logSongDownloadEvent(songName, albumTitle, artistTitle, "", songDuration, source);
                }
            }
        }
    }


    /**
     * @param downloadInfo info for current song
     */
    public static void startDownloadSong(DownloadInfo downloadInfo) {
        if (downloadInfo != null && downloadInfo.songId != null) {
            JSONObject song = DatabaseHelper.getSongById(downloadInfo.songId);
            if (!UserUtils.isOfflineMode() && song != null) {
                // A song that already has an offline path, or is already downloading, is not
                // fetched again. Its songs_artist_sort is set to the current time instead.
                if ((song.has("songs_offline_path") && !song.getString("songs_offline_path").isEmpty())
                        || downloadContainsValue(downloadInfo.songId)) {
                    LogUtils.LOGE("DOWNLOAD_UPDATE_TIMESTAMP", "timestamp");

                    ContentValues cv = new ContentValues();
                    cv.put("songs_artist_sort", System.currentTimeMillis());
                    Utils.getContext().getContentResolver().update(PelletixContract.Songs.CONTENT_URI, cv,
                            "id_song=?", new String[]{downloadInfo.songId});

                    // Moves past songs that need no download by starting the next head. This
                    // recurses once for each such song in a row at the front of the queue.
                    if (DownloadQueueManager.getDownloadManagerQueue().contains(downloadInfo)) {
                        DownloadQueueManager.removeFromDownloadManagerQueue(downloadInfo);
                        if (!DownloadQueueManager.getDownloadManagerQueue().isEmpty()) {
                            startDownloadSong(DownloadQueueManager.getDownloadManagerQueue().get(0));
                        }
                    }

                } else {
                    // Downloads only on a good network, with mobile downloads enabled, or when
                    // this item was marked as a data plan download.
                    if (Utils.isNetworkGood() || UserUtils.isDwdMobileEnabled() || downloadInfo.dataPlanDownload) {
                        //  open the SDCard choice if there are several storage locations and no download location is set
                        if (UserUtils.getDownloadPathOption() == null && FileHelper.getSDCardPath().size() > 1) {
                            // With more than one storage location and no download path chosen, the
                            // UI is asked to pick one before anything starts.
                            BusProvider.getInstance().post(new DownloadStartEvent(DownloadStartEventType.SDCARD, downloadInfo));
                        } else {
                            startDownloadTask(downloadInfo);
                        }
                    } else if (downloadInfo.isSongBySong) {
                        // if the user is using 3G connection display mobile download dialog
                        BusProvider.getInstance().post(new DownloadStartEvent(DownloadStartEventType.MOBILE, downloadInfo));
                    }
                }
            }
        }
    }

    /**
     * Add songs to download manager queue
     *
     * @param entityFrom TagFromEnum
     * @param entityId   playlist id or album id
     * @param songIds    list of songs which will be added to the queue
     */
    public static void addToDownloadManagerQueue(TagFromEnum entityFrom, String entityId, List<String> songIds) {
        if (songIds != null && !songIds.isEmpty()) {
            for (String songId : songIds) {
                DownloadQueueManager.addToDownloadManagerQueue(getDownloadInfo(songId, entityFrom, entityId,false));

            }
        }
    }

    /**
     * Add songs to download manager queue and start downloading the first song in the queue
     *
     * @param entityFrom TagFromEnum
     * @param entityId   playlist id or album id
     * @param songIds    list of songs which will be added to the queue
     */
    public static void startDownloadEntity(TagFromEnum entityFrom, String entityId, List<String> songIds) {
        if (songIds != null && !songIds.isEmpty()) {
            for (String s : songIds) {
                DownloadQueueManager.addToDownloadManagerQueue(getDownloadInfo(s, entityFrom, entityId,false));
            }

            // This must run after getDownloadInfo has read isMobileDownload into each item. The
            // flag then covers this batch only and is cleared for later ones.
            UserUtils.setMobileDownload(false);
            startDownloadSong(DownloadQueueManager.getDownloadManagerQueue().get(0));
        }
    }

    /**
     * @param songId     song id from db
     * @param entityFrom TagFromEnum
     * @param entityId   playlist id or album id
     * @return if song is in db return DownloadInfo filled with info, otherwise an empty DownloadInfo
     */
    public static DownloadInfo getDownloadInfo(String songId, TagFromEnum entityFrom, String entityId, boolean isSongBySong) {
        JSONObject song = DatabaseHelper.getSongById(songId);
        DownloadInfo downloadInfo = new DownloadInfo();

        // An unknown song gives an empty DownloadInfo with a null songId, and startDownloadSong
        // ignores that.
        if (song != null) {
            downloadInfo.songId = songId;
            downloadInfo.status = -1;
            // The media url always gets ".hi" appended.
            downloadInfo.url = song.getString("songs_media_url") + ".hi";
            downloadInfo.filename = song.getString("songs_title");
            downloadInfo.coverUrl = song.getString("songs_cover_url");
            downloadInfo.entityFrom = entityFrom;
            downloadInfo.entityId = entityId;
            downloadInfo.isSongBySong = isSongBySong;
            downloadInfo.dataPlanDownload = UserUtils.isMobileDownload();
        }
        return downloadInfo;
    }

    /**
     * Shows the download ad and starts the download once the ad callback has completed.
     *
     * @param downloadInfo song details
     */
    public static void startDownloadTask(final DownloadInfo downloadInfo) {
        // Set before the ad is shown, so cancelDownloads can cancel this song while the ad is
        // still up.
        mCurrentDownloadInfo = downloadInfo;

        PelletixApplication pelletixApplication = PelletixApplication.getInstance();
        pelletixApplication.getAdsController().download(new PopupAdCallback() {
            @Override
            public void onCompleted() {
                // The song is looked up again after the ad, because it may be gone by then. In
                // that case a song fetch is started instead and this download does not start.
                if (DatabaseHelper.getSongById(downloadInfo.songId) == null) {
                    SyncServiceHelper.trySongGet(downloadInfo.songId);
                    LogUtils.LOGE(TAG, "Song not found in db, try song.get");
                } else {
                    startDownload(downloadInfo);
                }
            }
        }, downloadInfo);
    }

    /**
     * @param downloadInfo the song that will be downloaded
     */
    public static void startDownload(DownloadInfo downloadInfo) {
        // The thread pool executor lets several DownloadTasks run at once instead of one after
        // another on the serial default.
        new DownloadTask(downloadInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * @param url cover image url
     */
    static void cacheImage(String url) {
        if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
            DownloadManager dm = (DownloadManager) Utils.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            // The path segment "500" is added to the request url only. The local file name comes
            // from the url without it.
            Uri uri = Uri.parse(url + File.separator + "500");
            DownloadManager.Request coverImgRequest = new DownloadManager.Request(uri);
            File file = new File(Utils.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + ImageUtils.encodeImageUrl(url));

            if (file != null && file.exists()) {
                // Any earlier copy under the same name is deleted before the new request is
                // queued.
                file.delete();
            }
            coverImgRequest.setDestinationInExternalFilesDir(Utils.getContext(), Environment.DIRECTORY_PICTURES, ImageUtils.encodeImageUrl(url));
            coverImgRequest.addRequestHeader("User-Agent", "Android");
            coverImgRequest.addRequestHeader("Cookie", Constants.COOKIE_VALUE);
            // A hidden notification needs the DOWNLOAD_WITHOUT_NOTIFICATION permission.
            coverImgRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            coverImgRequest.setAllowedOverRoaming(false);
            coverImgRequest.setVisibleInDownloadsUi(false);
            dm.enqueue(coverImgRequest);
        }
    }

    /**
     * Returns the live map, not a copy, and callers change it through this reference.
     */
    public static Map<Long, DownloadInfo> getSongDownloadHash() {
        return songDownloadHash;
    }

    public static HashMap<String, Integer> getProgressMap() {
        return progressMap;
    }

    /**
     * add headers to download request
     *
     * @param request
     * @param downloadInfo
     */
    static void setRequestProperties(DownloadManager.Request request, DownloadInfo downloadInfo) {

        // add a header to the request to tell the server what user agent has made the request
        request.addRequestHeader("User-Agent", "Android");

        // add a header to the request with the correct cookie
        request.addRequestHeader("Cookie", Constants.COOKIE_VALUE);

        // This title is shown in the system download notification.
        request.setTitle(downloadInfo.filename);

        // don't allow downloading while roaming
        request.setAllowedOverRoaming(false);

        request.setVisibleInDownloadsUi(false);
    }

    /**
     * Registers a content observer for the download on the main thread
     *
     * @param downloadId download id which will be registered
     */
    public static void registerDownloadObserver(final long downloadId) {
        // Posting to the main looper keeps every downloadMap access on one thread. Handler() built
        // inside the runnable binds to the main looper, so onChange is delivered there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Uri uri = Uri.parse(DOWNLOAD_URI + File.separator + downloadId);
                downloadMap.put(downloadId, new DownloadContentObserver(new Handler(), downloadId));
                // notifyForDescendants is true, so changes under this download's URI are also
                // reported.
                Utils.getContext().getContentResolver().registerContentObserver(uri, true,
                        (ContentObserver) downloadMap.get(downloadId));
            }
        });

    }

    /**
     * Unregisters the content observer of the download on the main thread
     *
     * @param downloadId download id which will be unregistered
     */
    public static void unregisterDownloadObserver(final long downloadId) {
        // This is posted to the same looper as the registration. An unregister called right after
        // a register therefore runs after it, in order.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (downloadMap != null) {
                    if (downloadMap.get(downloadId) != null) {
                        Utils.getContext().getContentResolver().unregisterContentObserver(
                                (ContentObserver) downloadMap.get(downloadId));
                        downloadMap.remove(downloadId);
                    }
                }
            }
        });
    }

    /**
     * @return current download info that was clicked
     */
    public static DownloadInfo getCurrentDownloadInfo() {
        return mCurrentDownloadInfo;
    }

    /**
     * DownloadContentObserver is used for getting both progress and finish events
     * from DownloadManager in order to update UI and trigger next download in queue
     */
    static class DownloadContentObserver extends ContentObserver {
        static long postTimeStamp;
        long downloadId;

        public DownloadContentObserver(Handler handler, long downloadId) {
            super(handler);
            this.downloadId = downloadId;
        }

        @Override
        public void onChange(boolean selfChange) {
            // On API 16 and later the system calls the two-argument onChange. That override does
            // not call super, so this version is reached only where the platform calls it
            // directly.
            super.onChange(selfChange);

            LogUtils.LOGE("OBSERVER", "AICI");

            // ignore downloads that are no longer tracked
            if (DownloadServiceHelper.getSongDownloadHash().get(downloadId) == null) {
                return;
            }

            long finalDownloadId = downloadId;

            // The download is checked on a pool thread rather than on the main thread, where this
            // callback runs.
            new SelfChangeTask(finalDownloadId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

        }

        /**
         * @param selfChange
         * @param uri
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            LogUtils.LOGE("DOWNLOAD_OBSERVER", "Download " + uri + " updated");
            String uriString = uri.toString();

            // ignore changes of the whole downloads uri and downloads that are no longer tracked
            if (uriString.length() <= DOWNLOAD_URI.length()
                    || DownloadServiceHelper.getSongDownloadHash().get(downloadId) == null)
                return;
            // The task gets the observer itself and reads downloadId from it.
            new UriChangeTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

        }
    }

}
