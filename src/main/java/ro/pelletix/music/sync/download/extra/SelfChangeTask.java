package ro.pelletix.music.sync.download.extra;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import ro.pelletix.music.util.Utils;

/**
 * Checks a DownloadManager download after its observer saw a change. A running download reports
 * its progress (also kept in the progress map); one that failed for lack of space reports its end
 * with -3, the "no space" value. Both are posted on the main thread. Downloads no longer tracked
 * are ignored.
 */
class SelfChangeTask extends AsyncTask<Void, Void, Void> {

    final long finalDownloadId;

    SelfChangeTask(long downloadId) {
        finalDownloadId = downloadId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        DownloadInfo info = DownloadServiceHelper.getSongDownloadHash().get(finalDownloadId);
        if (info == null) {
            return null;
        }
        DownloadManager dm = (DownloadManager) Utils.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = dm.query(new DownloadManager.Query().setFilterById(finalDownloadId));
        if (c == null) {
            return null;
        }
        try {
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                long total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                long downloaded = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                Handler mainHandler = new Handler(Looper.getMainLooper());
                if (status == DownloadManager.STATUS_FAILED && reason == DownloadManager.ERROR_INSUFFICIENT_SPACE) {
                    mainHandler.post(createFinishRunnable());
                } else if (status != DownloadManager.STATUS_FAILED && total > 0) {
                    int progress = (int) (downloaded * 100 / total);
                    DownloadServiceHelper.addProgress(info.songId, progress);
                    mainHandler.post(createProgressRunnable(progress));
                }
            }
        } finally {
            c.close();
        }
        return null;
    }

    Runnable createProgressRunnable(int progress) {
        return new SelfChangeProgressRunnable(this, progress);
    }

    Runnable createFinishRunnable() {
        return new SelfChangeFinishRunnable(this);
    }
}
