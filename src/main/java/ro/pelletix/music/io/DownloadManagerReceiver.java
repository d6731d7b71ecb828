/*
 * Reacts to system DownloadManager broadcasts for song downloads that the app tracks in
 * DownloadServiceHelper's download map. A completion broadcast looks the download up by id. On
 * success it runs a background check of the downloaded file that reports a result code to
 * DownloadServiceHelper; on failure it deletes the partial file and cancels the tracked download.
 * A notification click opens MainActivity at the page for the album, artist or playlist that
 * started the download, or at the downloads list. The helper methods for playlist notifications
 * and for marking songs offline read the same download map and update the content provider.
 */
package ro.pelletix.music.io;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import java.io.File;

import org.json.me.JSONObject;

import ro.pelletix.music.R;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.PlaylistsDownloadedEvent;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.download.extra.DownloadInfo;
import ro.pelletix.music.sync.download.extra.DownloadQueueManager;
import ro.pelletix.music.sync.download.extra.DownloadServiceHelper;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

public class DownloadManagerReceiver extends BroadcastReceiver {

    static final String TAG = DownloadManagerReceiver.class.getSimpleName();

    public void onReceive(final Context context, final Intent intent) {
        DownloadManager dm = (DownloadManager) Utils.getContext().getSystemService(context.DOWNLOAD_SERVICE);
        LogUtils.LOGE("RECEIVER_ENTER",intent.getExtras().toString());
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // A missing id defaults to 0, which then goes through the same map lookup as any other
            // id.
            long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            // Downloads not in the map are ignored before any cursor is opened, so this path needs
            // no close.
            if (!DownloadServiceHelper.getSongDownloadHash().containsKey(downloadId)) {
                LogUtils.LOGE("RECEIVER_NOT_CONTAINES",intent.getExtras().toString());
                return;
            }
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor c = dm.query(query);
            // An id the DownloadManager no longer knows gives an empty cursor, and the broadcast
            // then ends with no callback to the helper.
            if (c.moveToFirst()) {
                LogUtils.LOGE("RECEIVER_FIRST",intent.getExtras().toString());
                int columnIndex = c
                        .getColumnIndex(DownloadManager.COLUMN_STATUS);
                // Statuses other than success or failure, such as pending or paused, fall through
                // with no action.
                if (DownloadManager.STATUS_SUCCESSFUL == c
                        .getInt(columnIndex)) {
                    LogUtils.LOGE("DOWNLOAD_SUCCESFULL","DOWNLOAD");
                    encryptSong(dm, downloadId, context);
                } else if (DownloadManager.STATUS_FAILED == c
                        .getInt(columnIndex)) {
                    LogUtils.LOGE("RECEIVER_FAILED",intent.getExtras().toString());
                    try {
                        // Exceptions while deleting, such as from a null local filename, are
                        // swallowed so that the cancel call below still runs.
                        File f = new File(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)));
                        if (f != null && f.exists()) {
                            f.delete();
                        }
                    } catch (final Exception e) {
                    }
                    DownloadServiceHelper
                            .cancelCurrentDownloadSong(DownloadServiceHelper
                                    .getSongDownloadHash().get(downloadId));
                }
            }
            // Closed after both status branches; encryptSong opens its own cursor on the
            // background thread instead of reusing this one.
            c.close();

        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED
                .equals(action)) {
            LogUtils.LOGE("RECEIVER_CLICKED",intent.getExtras().toString());
            long[] referenceIds = intent
                    .getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
            // Only the last of the clicked ids is used, and an empty array does nothing.
            if(referenceIds.length > 0){
                DownloadInfo info = DownloadServiceHelper
                        .getSongDownloadHash().get(referenceIds[referenceIds.length-1]);
                // Info is null for untracked ids, and then, as for song-by-song downloads, the
                // general downloads page opens.
                if(info != null && !info.isSongBySong){
                    Intent i = new Intent(Utils.getContext(), MainActivity.class);
                    // NEW_TASK is required because the activity is started from the application
                    // context, not from an activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    switch (info.entityFrom) {
                        case FROM_ALBUM:
                            i.putExtra("link_type", "album");
                            i.putExtra("link_id",info.entityId);
                            i.setAction("SHOW_DOWNLOADS");
                            break;
                        case FROM_ARTIST:
                            i.putExtra("link_type", "artist");
                            i.putExtra("link_id",info.entityId);
                            i.setAction("SHOW_DOWNLOADS");
                            break;
                        case FROM_PLAYLIST:
                            i.putExtra("link_type", "playlist");
                            i.putExtra("link_id",info.entityId);
                            i.setAction("SHOW_DOWNLOADS");
                            break;
                        // Any other origin opens the downloads page with neither the
                        // SHOW_DOWNLOADS action nor an id.
                        default:
                            i.putExtra("link_type", "download");
                            break;
                    }
                    Utils.getContext().startActivity(i);
                }else{
                    Intent i = new Intent(Utils.getContext(), MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("link_type", "download");
                    Utils.getContext().startActivity(i);
                }
            }
        }

    }

    /**
     * Posts a notification that a playlist finished downloading, built from the playlist's stored
     * row; an unknown playlist id shows nothing. When the offline song count equals the playlist's
     * song count, the playlist is first removed from the download queue.
     */
    final void showCompletedNotification(String mPlaylistId,Context c){
        final Context context = c;
        JSONObject playlistDetails = DatabaseHelper.getPlaylistById(mPlaylistId);
        if(playlistDetails != null) {
            Intent i = new Intent(context, MainActivity.class);
            i.putExtra("link_type", "playlist");
            i.putExtra("link_id", mPlaylistId);
            if(DatabaseHelper.getOfflineSongs(mPlaylistId) == playlistDetails.getInt("playlists_count_songs")){
                DownloadQueueManager.removeFromQueue(mPlaylistId);
            }
            // Lollipop and newer versions get the small icon resource, and older versions get the
            // launcher icon.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(Utils.getContext()).setContentTitle(String
                    .format(context.getString(R.string.playlist_downloaded_title),
                            playlistDetails.getString("playlists_title")))
                    .setSmallIcon(
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.small_icon : R.drawable.ic_launcher)
                    .setContentIntent(PendingIntent.getActivity(context, 0, i, 0x08000000))
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setChannelId("General")
                    .setAutoCancel(true);
            // The text depends on the offline count and the queue size. No offline songs gives the
            // no-songs message. Otherwise a queue of at most one uses the zero variant, a queue of
            // two uses the one variant, and a longer queue uses the plural variant with the size
            // minus one, so a queue of four reports three.
            if(DatabaseHelper.getOfflineSongs(mPlaylistId) <= 0){
                builder.setContentText(context.getString(R.string.no_songs_download));
            }else if(DownloadQueueManager.getDownloadQueue().size() <= 1) {
                builder.setContentText(String
                        .format(context.getString(R.string.playlist_downloaded_desc_zero),
                                DatabaseHelper.getOfflineSongs(mPlaylistId),
                                playlistDetails.getInt("playlists_count_songs")));
            }else if(DownloadQueueManager.getDownloadQueue().size() == 2){
                builder.setContentText(String
                        .format(context.getString(R.string.playlist_downloaded_desc_one),
                                DatabaseHelper.getOfflineSongs(mPlaylistId),
                                playlistDetails.getInt("playlists_count_songs"), DownloadQueueManager.getDownloadQueue().size()-1));
            }else{
                builder.setContentText(String
                        .format(context.getString(R.string.playlist_downloaded_desc),
                                DatabaseHelper.getOfflineSongs(mPlaylistId),
                                playlistDetails.getInt("playlists_count_songs"), DownloadQueueManager.getDownloadQueue().size()-1));
            }

            NotificationManagerCompat notifManager = NotificationManagerCompat.from(context);
            // A fixed id of 200 means each new playlist notification replaces the previous one
            // instead of stacking.
            notifManager.notify(200, builder.build());
        }
    }

    /**
     * Runs the post-download check on the thread pool and reports through
     * DownloadServiceHelper.finishDownloadSong. The codes are -2 when the download row is gone, -3
     * when its description column (used as the file name) is empty, -4 on any throwable, and -1
     * after success, sent from onPostExecute on the main thread.
     */
    private void encryptSong(final DownloadManager dm, final long downloadId, final Context context) {
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                try {
                    String mLocalFileName;
                    String mLocalUri;
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor c = dm.query(query);
                    // Queries again on the background thread because the receiver's cursor was
                    // already closed.
                    if (c.moveToFirst()) {
                        LogUtils.LOGE("RECEIVER_SUCCESS",c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)).toString());
                        mLocalFileName = c.getString(c
                                .getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
                        mLocalUri = c.getString(c
                                .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    } else {
                        c.close();
                        DownloadServiceHelper.finishDownloadSong(downloadId, DownloadServiceHelper
                                .getSongDownloadHash().get(downloadId),-2);
                        return null;

                    }
                    c.close();
                    // The file object is built only to log its absolute path.
                    File source = new File(Uri.parse(mLocalUri).getPath());
                    if (mLocalFileName == null || "".equals(mLocalFileName)) {
                        DownloadServiceHelper.finishDownloadSong(downloadId,
                                DownloadServiceHelper.getSongDownloadHash().get(downloadId), -3);
                        return null;
                    }

                    LogUtils.LOGE("RECEIVER_SUCCESS", source.getAbsolutePath());
                } catch (Throwable e) {
                    e.printStackTrace();
                    DownloadServiceHelper.finishDownloadSong(downloadId, DownloadServiceHelper
                            .getSongDownloadHash().get(downloadId), -4);
                    return null;
                }
                // An empty string marks success; every failure path has already reported its code
                // and returns null, which onPostExecute ignores.
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                if("".equals(result)){
                    DownloadServiceHelper.finishDownloadSong(downloadId,
                            DownloadServiceHelper.getSongDownloadHash().get(downloadId), -1);
                }
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Writes offline metadata into the song's row, matched by id_song, using the DownloadManager
     * cursor and the output path, then refreshes playlist counts.
     */
    final void markSongOffline(Cursor c, String outFileName, long downloadId){
        ContentValues cv = new ContentValues();
        String url = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
        // The song id is the last segment of the path, so /files/songs/123 gives 123.
        String songId = outFileName.substring(outFileName.lastIndexOf("/") + 1,outFileName.length());
        cv.put("songs_offline_path", outFileName);
        cv.put("songs_offline_size", c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
        cv.put("songs_offline_type", c.getString(c.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE)));
        cv.put("songs_artist_sort", System.currentTimeMillis());
        // Origin entity fields are stored only for tracked downloads that were not made song by
        // song.
        if(DownloadServiceHelper
                .getSongDownloadHash().get(downloadId) != null &&
                !DownloadServiceHelper
                        .getSongDownloadHash().get(downloadId).isSongBySong){
            cv.put("songs_offline_ENTITY", DownloadServiceHelper
                    .getSongDownloadHash().get(downloadId).entityFrom.toString());
            cv.put("songs_offline_ENTITY_ID", DownloadServiceHelper
                    .getSongDownloadHash().get(downloadId).entityId);
        }
        // The key joins the fourth-from-last and third-from-last dot-separated parts of the
        // download URL, so a.b.c.d.e gives b.c; a URL with fewer than four parts throws
        // ArrayIndexOutOfBoundsException.
        String[] parts = url.split("\\.");
        int n = parts.length;
        String partOne = parts[n - 4] + "." + parts[n - 3];
        cv.put("songs_key", partOne);
        Utils.getContext().getContentResolver().update(PelletixContract.Songs.CONTENT_URI, cv, "id_song=?", new String[]{songId}
        );
        addSongCountForCurrentPlaylists(songId);
    }

    /**
     * Updates offline playlist counts for the song id through UserUtils, then posts
     * PlaylistsDownloadedEvent on the bus.
     */
    private void addSongCountForCurrentPlaylists(String songId) {
        UserUtils.updateOfflinePlaylistsCountBySongId(songId);
        BusProvider.getInstance().post(new PlaylistsDownloadedEvent());
    }

}
