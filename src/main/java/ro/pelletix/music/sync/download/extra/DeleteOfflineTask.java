package ro.pelletix.music.sync.download.extra;

import android.os.AsyncTask;

import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.util.DownloadUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

/**
 * Takes the given playlists out of the downloads: they are no longer marked as downloaded, and
 * the offline copies of their songs are deleted unless another downloaded playlist holds them.
 */
public class DeleteOfflineTask extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... playlistIds) {
        for (String playlistId : playlistIds) {
            String[] songIds = DatabaseHelper.getPlaylistOfflineSongIds(playlistId);
            Utils.getContext().getContentResolver().delete(PelletixContract.PlaylistSongsDownloaded.CONTENT_URI,
                    "id_playlist=?", new String[]{playlistId});
            if (songIds != null) {
                for (String songId : songIds) {
                    if (!DatabaseHelper.isSongInOtherPlaylistDownloaded(songId)) {
                        DownloadUtils.deleteOfflineSong(songId);
                    }
                }
            }
            UserUtils.setOfflinePlaylistCount(playlistId, 0);
        }
        return null;
    }
}
