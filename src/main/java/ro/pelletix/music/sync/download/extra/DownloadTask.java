package ro.pelletix.music.sync.download.extra;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.DownloadEventType;
import ro.pelletix.music.busevents.PlaylistsDownloadedEvent;
import ro.pelletix.music.busevents.SongProgressEvent;
import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.util.DownloadUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

/**
 * Downloads one song for offline use: DownloadRunnable fetches it and stores it encrypted in the
 * download directory, named after the song id. While it runs the song is in
 * DownloadServiceHelper's songDownloadHash, under a key below 0 (DownloadManager ids are
 * positive), and its progress in the progress map; taking the key out of the hash cancels it.
 * When it ends the song row gets its offline copy, the song leaves the queue and the next queued
 * song starts. The end is posted with progress -1 on success, -3 when the space ran out (the
 * screens then stop all downloads), else the DownloadInfo status.
 */
public class DownloadTask extends AsyncTask<Void, Void, Integer> {

    private static final AtomicLong sNextKey = new AtomicLong(-1);

    private final DownloadInfo mInfo;
    private final long mKey = sNextKey.getAndDecrement();
    private volatile DownloadRunnable mRunnable;
    private DownloadReceiver mReceiver;
    private boolean mNoSpace;

    public DownloadTask(DownloadInfo downloadInfo) {
        mInfo = downloadInfo;
    }

    @Override
    protected void onPreExecute() {
        mInfo.filename = mInfo.songId;
        DownloadServiceHelper.getSongDownloadHash().put(mKey, mInfo);
        DownloadServiceHelper.addProgress(mInfo.songId, 0);
        mReceiver = new DownloadReceiver() {
            @Override
            public void onStart(String playlistId, String songId) {
                if (mInfo.songId.equals(songId)) {
                    BusProvider.getInstance().post(new SongProgressEvent(DownloadEventType.START, mInfo, 0));
                }
            }

            @Override
            public void onProgress(String playlistId, String songId, int percent) {
                if (!mInfo.songId.equals(songId)) {
                    return;
                }
                if (!DownloadServiceHelper.getSongDownloadHash().containsKey(mKey)) {
                    mRunnable.cancel();
                } else {
                    DownloadServiceHelper.addProgress(songId, percent);
                    BusProvider.getInstance().post(new SongProgressEvent(DownloadEventType.PROGRESS, mInfo, percent));
                }
            }
        };
        Utils.registerDownloadReceiver(Utils.getContext(), mReceiver);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Context context = Utils.getContext();
        mRunnable = new DownloadRunnable(context, mInfo);
        if (DownloadServiceHelper.getSongDownloadHash().containsKey(mKey)) {
            mRunnable.run();
        } else {
            mInfo.status = DownloadInfo.STATUS_ERROR_NO_RETRY;
        }
        File file = new File(getDownloadDirectory(context), mInfo.filename);
        if (mInfo.status == DownloadInfo.STATUS_SUCCESS || mInfo.status == DownloadInfo.STATUS_ERROR_FILE_EXISTS) {
            markSongOffline(context, file);
            return -1;
        }
        mNoSpace = mInfo.status == DownloadInfo.STATUS_ERROR_DOWNLOAD_NO_SPACE
                || !DownloadUtils.hasSpace(file.getAbsolutePath(), DownloadRunnable.MIN_PROGRESS_STEP);
        return mNoSpace ? -3 : mInfo.status;
    }

    @Override
    protected void onPostExecute(Integer result) {
        Utils.getContext().unregisterReceiver(mReceiver);
        if (DownloadServiceHelper.mCurrentDownloadInfo == mInfo) {
            DownloadServiceHelper.mCurrentDownloadInfo = null;
        }
        // A key already gone means the download was cancelled; the cancelling code has reported it.
        if (!DownloadServiceHelper.getSongDownloadHash().containsKey(mKey)) {
            return;
        }
        DownloadServiceHelper.finishDownloadSong(mKey, mInfo, result);
        DownloadQueueManager.removeFromDownloadManagerQueue(mInfo);
        if (mNoSpace) {
            return;
        }
        // For the last song of a queued playlist, downloadManagerContainsPlaylist drops the
        // playlist from the queue and starts the next song itself.
        boolean playlistDone = !mInfo.isSongBySong && TagFromEnum.FROM_PLAYLIST.equals(mInfo.entityFrom)
                && DownloadQueueManager.contains(mInfo.entityId)
                && !DownloadQueueManager.downloadManagerContainsPlaylist(mInfo.entityId);
        if (!playlistDone) {
            DownloadServiceHelper.startDownloadNextSong();
        }
    }

    /**
     * The directory DownloadRunnable writes to.
     */
    private static File getDownloadDirectory(Context context) {
        File defaultDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        String downloadPath = UserUtils.getDownloadPath();
        return downloadPath == null || (defaultDirectory != null && downloadPath.equals(defaultDirectory.getAbsolutePath()))
                ? defaultDirectory : new File(downloadPath);
    }

    private void markSongOffline(Context context, File file) {
        ContentValues values = new ContentValues();
        values.put("songs_offline_path", file.getAbsolutePath());
        values.put("songs_offline_size", file.length());
        values.put("songs_offline_type", mInfo.songType);
        values.put("songs_artist_sort", System.currentTimeMillis());
        if (!mInfo.isSongBySong && mInfo.entityFrom != null) {
            values.put("songs_offline_ENTITY", mInfo.entityFrom.toString());
            values.put("songs_offline_ENTITY_ID", mInfo.entityId);
        }
        context.getContentResolver().update(PelletixContract.Songs.CONTENT_URI, values, "id_song=?",
                new String[]{mInfo.songId});
        UserUtils.updateOfflinePlaylistsCountBySongId(mInfo.songId);
        BusProvider.getInstance().post(new PlaylistsDownloadedEvent());
    }
}
