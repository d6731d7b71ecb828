package ro.pelletix.music.sync.download.extra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * <code>BroadcastReceiver</code> for notifications about the offline
 * download mode. This is to be sub-classed to handle notifications about
 * offline download.
 */
public class DownloadReceiver extends BroadcastReceiver {

    /**
     * Extra for song id in the intent.
     */
    public static final String EXTRA_SONG_ID = "ro.pelletix.music.extra.songid";
    /**
     * Extra for download progress (in percentage) in the intent.
     */
    public static final String EXTRA_PROGRESS = "ro.pelletix.music.extra.progress";
    /**
     * Extra for download status in the intent.
     */
    public static final String EXTRA_STATUS = "ro.pelletix.music.extra.status";
    /**
     * onReceive does not read this extra. A subclass that needs the size must read it from the
     * intent itself.
     */
    public static final String EXTRA_SIZE = "ro.pelletix.music.extra.size";
    /**
     * Extra for playlist id in the intent
     */
    public static final String EXTRA_PLAYLIST_ID = "ro.pelletix.music.extra.playlistid";
    /**
     * Broadcast intent action to indicate that a playlist has started to
     * download.
     */
    public static final String ACTION_STARTED = "ro.pelletix.music.downloadreceiver.action.STARTED";
    /**
     * Broadcast intent action to indicate that a song download progress
     * has updated.
     */
    public static final String ACTION_UPDATE_PROGRESS = "ro.pelletix.music.downloadreceiver.action.UPDATE_PROGRESS";
    /**
     * Broadcast intent action to indicate that a playlist has finished to
     * download.
     */
    public static final String ACTION_FINISHED = "ro.pelletix.music.downloadreceiver.action.FINISHED";
    /**
     * Broadcast intent action to indicate that queue has been update with one
     * or many download ( playlist ) request.
     */
    public static final String ACTION_UPDATE_PLAYLIST = "ro.pelletix.music.downloadreceiver.action.UPDATE_PLAYLIST";

    /**
     * Dispatches by action to the hooks below. A null action is ignored, and
     * ACTION_UPDATE_PLAYLIST or any other action reaches no hook. Subclasses override only the
     * hooks they need, because the defaults do nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            // Both ids are read for every action and are null when the sender omitted them.
            String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
            String songId = intent.getStringExtra(EXTRA_SONG_ID);
            if (ACTION_UPDATE_PROGRESS.equals(action)) {
                // A missing progress extra is reported as 0.
                int progress = intent.getIntExtra(EXTRA_PROGRESS, 0);
                onProgress(playlistId, songId, progress);
            } else if (ACTION_STARTED.equals(action)) {
                onStart(playlistId, songId);
            } else if (ACTION_FINISHED.equals(action)) {
                // A missing status arrives as -1, the same value as DownloadInfo.STATUS_UNKNOWN.
                // Compare received values against the DownloadInfo STATUS_ constants.
                int status = intent.getIntExtra(EXTRA_STATUS, -1);
                onFinish(playlistId, songId, status);
            }
        }
    }

    /**
     * Triggered when a playlist has started being downloaded.
     * 
     * @param playlistId the downloaded playlist id 
     * @param songId the downloaded song id
     */
    public void onStart(String playlistId, String songId) {
    }

    /**
     * Triggered when a playlist download progress has actualised.
     * 
     * @param playlistId the downloaded playlist id
     * @param songId the downloaded song id
     * @param percent the downloaded percentage
     */
    public void onProgress(String playlistId, String songId, int percent) {
    }

    /**
     * Triggered when a playlist download has finished.
     * 
     * @param playlistId the downloaded playlist id
     * @param songId the downloaded song id
     * @param status The final status code of the download.
     */
    public void onFinish(String playlistId, String songId, int status) {
    }

}
