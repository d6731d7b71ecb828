package ro.pelletix.music.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.json.me.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.DownloadEventType;
import ro.pelletix.music.busevents.SongProgressEvent;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.SyncHelper;
import ro.pelletix.music.sync.download.extra.DownloadInfo;
import ro.pelletix.music.sync.download.extra.DownloadQueueManager;
import ro.pelletix.music.sync.download.extra.DownloadServiceHelper;

/**
 * Offline copies: their download state in the song rows, deleting them, and the space they need.
 */
public final class DownloadUtils {

    private static final String TAG = LogUtils.makeLogTag(DownloadUtils.class);
    /**
     * Space left free on the download volume.
     */
    private static final long LOW_SPACE_THRESHOLD = 10 * 1024 * 1024;
    /**
     * Playlist entries fetched per request before a playlist download.
     */
    private static final int PLAYLIST_PAGE_SIZE = 100;

    private DownloadUtils() {
    }

    /**
     * Shows a song's download state: the progress icon and bar while it downloads, the waiting icon
     * while it is queued, else the offline mark if notOffline is false. The container is hidden
     * when none of them applies.
     */
    public static void updateDownloadUi(boolean notOffline, FrameLayout container, DownloadInfo info,
                                        ImageView markIV, ImageView progressIV, ImageView waitingIV,
                                        ProgressBar progressBar) {
        boolean downloading = DownloadServiceHelper.downloadContainsValue(info.songId);
        boolean waiting = !downloading && DownloadQueueManager.downloadManagerContainsValue(info.songId);
        boolean offline = !notOffline && !downloading && !waiting;
        container.setVisibility(downloading || waiting || offline ? View.VISIBLE : View.GONE);
        markIV.setVisibility(offline ? View.VISIBLE : View.GONE);
        waitingIV.setVisibility(waiting ? View.VISIBLE : View.GONE);
        progressIV.setVisibility(downloading ? View.VISIBLE : View.GONE);
        if (downloading) {
            startAnimation(progressIV);
        } else {
            stopAnimation(progressIV);
        }
        if (progressBar != null) {
            progressBar.setVisibility(downloading ? View.VISIBLE : View.GONE);
            Integer progress = DownloadServiceHelper.getProgressMap().get(info.songId);
            progressBar.setProgress(progress == null ? 0 : progress);
        }
    }

    /**
     * Spins the view until stopAnimation; a view already spinning is left as it is.
     */
    public static void startAnimation(ImageView view) {
        if (view.getAnimation() == null) {
            RotateAnimation rotation = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotation.setDuration(1000);
            rotation.setRepeatCount(Animation.INFINITE);
            rotation.setInterpolator(new LinearInterpolator());
            view.startAnimation(rotation);
        }
    }

    public static void stopAnimation(ImageView view) {
        view.clearAnimation();
    }

    /**
     * Whether bytes more can be written beside filename and still leave LOW_SPACE_THRESHOLD free.
     */
    public static boolean hasSpace(String filename, long bytes) {
        File directory = new File(filename).getParentFile();
        return directory == null || directory.getUsableSpace() >= bytes + LOW_SPACE_THRESHOLD;
    }

    /**
     * Throws when writing bytes more beside filename would leave less than LOW_SPACE_THRESHOLD.
     */
    public static void verifySpace(String filename, int bytes) throws IOException {
        if (!hasSpace(filename, bytes)) {
            throw new IOException("Not enough space to write " + filename);
        }
    }

    /**
     * Deletes a song's offline copy and clears its offline columns.
     */
    public static void deleteOfflineSong(String songId) {
        String offlinePath = DatabaseHelper.getSongOfflinePath(songId);
        if (offlinePath != null && !offlinePath.isEmpty()) {
            new File(offlinePath).delete();
        }
        Utils.getContext().getContentResolver().update(PelletixContract.Songs.CONTENT_URI, clearedOfflineColumns(),
                "id_song=?", new String[]{songId});
        UserUtils.updateOfflinePlaylistsCountBySongId(songId);
        BusProvider.getInstance().post(new SongProgressEvent(DownloadEventType.DELETED, null, 0));
    }

    /**
     * Deletes every offline copy and forgets every downloaded playlist.
     */
    public static void deleteAllOffline() {
        deleteAllOffline(Utils.getContext());
    }

    /**
     * Stops the downloads, then deletes every offline copy.
     */
    public static void deleteAllSongsForDownloadingSongs(Activity activity) {
        DownloadServiceHelper.cancelDownloads();
        deleteAllOffline(activity);
    }

    /**
     * Lets the media scanner see that the download directory changed.
     */
    public static void scanSdCard(Activity activity) {
        String downloadPath = UserUtils.getDownloadPath();
        if (downloadPath != null) {
            MediaScannerConnection.scanFile(activity, new String[]{downloadPath}, null, null);
        }
    }

    /**
     * Fetches the playlist's entries if they are not all stored yet, then downloads the playlist.
     * Runs in the background.
     */
    public static void loadAndDownloadPlaylist(final String playlistId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject playlist = DatabaseHelper.getPlaylistById(playlistId);
                if (playlist != null && !UserUtils.isOfflineMode()) {
                    int songsCount = playlist.getInt("playlists_count_songs");
                    if (DatabaseHelper.getPlaylistSongCount(playlistId) < songsCount) {
                        SyncHelper.syncPlaylistEntries(playlistId, 0, PLAYLIST_PAGE_SIZE,
                                playlist.getString("playlists_title"), songsCount);
                    }
                }
                DownloadServiceHelper.downloadPlaylist(playlistId);
            }
        }, TAG).start();
    }

    private static void deleteAllOffline(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor songs = resolver.query(PelletixContract.Songs.CONTENT_URI, new String[]{"songs_offline_path"},
                "songs_offline_path IS NOT NULL AND songs_offline_path != ?", new String[]{""}, null);
        if (songs != null) {
            while (songs.moveToNext()) {
                new File(songs.getString(0)).delete();
            }
            songs.close();
        }
        resolver.update(PelletixContract.Songs.CONTENT_URI, clearedOfflineColumns(),
                "songs_offline_path IS NOT NULL", null);

        Set<String> playlistIds = new HashSet<>();
        Cursor downloaded = resolver.query(PelletixContract.PlaylistSongsDownloaded.CONTENT_URI,
                new String[]{"id_playlist"}, null, null, null);
        if (downloaded != null) {
            while (downloaded.moveToNext()) {
                playlistIds.add(downloaded.getString(0));
            }
            downloaded.close();
        }
        resolver.delete(PelletixContract.PlaylistSongsDownloaded.CONTENT_URI, null, null);
        for (String playlistId : playlistIds) {
            UserUtils.setOfflinePlaylistCount(playlistId, 0);
        }
        BusProvider.getInstance().post(new SongProgressEvent(DownloadEventType.DELETED, null, 0));
    }

    private static ContentValues clearedOfflineColumns() {
        ContentValues values = new ContentValues();
        values.putNull("songs_offline_path");
        values.put("songs_offline_size", 0);
        values.putNull("songs_offline_type");
        values.putNull("songs_offline_ENTITY");
        values.putNull("songs_offline_ENTITY_ID");
        return values;
    }
}
