/*
 * Keeps a last-in, first-out queue of song ids and one daemon worker thread that drains it. The
 * worker downloads each manifest into a temporary .part file and renames it to the .mpd name only
 * after the whole body is written. Pushing an id that is already queued moves it to the front
 * instead of queuing it twice. The cache and offline checks run when the worker takes an id, not
 * when it is pushed. A failed fetch is logged and dropped, not retried.
 */
package ro.pelletix.music.util.cache;

import android.net.Uri;
import android.os.Process;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.player.PelletixPlayer;
import ro.pelletix.music.zongaplayer.player.UrlCreator;
import ro.pelletix.music.zongaplayer.player.datasource.PelletixHttpDataSourceFactory;

/**
 * Fetches the DASH manifests of songs the user is likely to play into
 * cache/manifest_cache/&lt;songId&gt;.mpd, where UrlCreator looks for them before the network. One
 * background thread fetches them one at a time, the most recently pushed id first; ids already
 * cached, ids without a manifest URL, and everything while in offline mode are skipped.
 */
public class ManifestCacheManager {

    private static final String TAG = LogUtils.makeLogTag(ManifestCacheManager.class);
    /**
     * Created lazily by getInstance. The first call builds the cache directory path from the app
     * context in Utils and starts the worker thread.
     */
    private static ManifestCacheManager sInstance;

    /**
     * Shared between the threads that push ids and the worker; the front of the deque is the next
     * id fetched.
     */
    private final LinkedBlockingDeque<String> mSongIds = new LinkedBlockingDeque<>();
    private final File mCacheDirectory;

    public static synchronized ManifestCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new ManifestCacheManager();
        }
        return sInstance;
    }

    private ManifestCacheManager() {
        mCacheDirectory = new File(Utils.getContext().getCacheDir(), "manifest_cache");
        // takeFirst blocks while the queue is empty, so the thread idles until an id is pushed. An
        // interrupt ends the loop for good, and ids pushed after that are never fetched.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    while (true) {
                        cacheManifest(mSongIds.takeFirst());
                    }
                } catch (InterruptedException e) {
                    LogUtils.LOGW(TAG, "Manifest caching stopped");
                }
            }
        }, TAG);
        // A daemon thread, so the idle worker does not keep the JVM from exiting.
        worker.setDaemon(true);
        worker.start();
    }

    public void pushSongId(String songId) {
        if (songId != null) {
            // Removing first keeps each id in the queue at most once: pushing a, then b, then a
            // again leaves a at the front and b behind it.
            mSongIds.remove(songId);
            mSongIds.offerFirst(songId);
        }
    }

    /**
     * Ids are pushed in array order, so the last one ends up at the front and is fetched first;
     * null entries are skipped by pushSongId.
     */
    public void pushSongIds(String[] songIds) {
        for (String songId : songIds) {
            pushSongId(songId);
        }
    }

    public void pushSongIds(List<String> songIds) {
        for (String songId : songIds) {
            pushSongId(songId);
        }
    }

    private void cacheManifest(String songId) {
        File manifest = new File(mCacheDirectory, songId + ".mpd");
        if (manifest.exists() || UserUtils.isOfflineMode()) {
            return;
        }
        // Because the body is written to the .part file and renamed afterwards, the .mpd name
        // appears only once the body is complete.
        File part = new File(mCacheDirectory, songId + ".part");
        // No transfer listener is passed, so these prefetches are not reported to any bandwidth
        // meter.
        DataSource dataSource = new PelletixHttpDataSourceFactory(
                Util.getUserAgent(Utils.getContext(), PelletixPlayer.PLAYER_USER_AGENT_NAME), null).createDataSource();
        try {
            String url = new UrlCreator(null).getManifestURL(songId);
            // A null URL, or one that is not http(s) such as a local path, leaves nothing to
            // download.
            if (url == null || !url.startsWith("http")) {
                return;
            }
            mCacheDirectory.mkdirs();
            dataSource.open(new DataSpec(Uri.parse(url)));
            OutputStream output = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                    output.write(buffer, 0, read);
                }
            } finally {
                output.close();
            }
            // If the rename fails, the partial file is deleted, and the id can be fetched again
            // when it is pushed later.
            if (!part.renameTo(manifest)) {
                part.delete();
            }
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught as well, so one bad id cannot end the worker's loop.
            LogUtils.LOGE(TAG, "Could not cache the manifest of " + songId, e);
            part.delete();
        } finally {
            // This runs after success, after failure and after the early return alike; a failure
            // to close is only logged.
            try {
                dataSource.close();
            } catch (IOException e) {
                LogUtils.LOGW(TAG, "Could not close the manifest request of " + songId, e);
            }
        }
    }
}
