package ro.pelletix.music.sync.download.extra;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.okhttp2.OkHttp2Instrumentation;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SyncFailedException;
import java.net.HttpURLConnection;
import java.net.URL;

import ro.pelletix.music.util.DownloadUtils;
import ro.pelletix.music.util.EncryptionUtils;
import ro.pelletix.music.util.FileHelper;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.util.cache.OKHttpClientInstance;

import static ro.pelletix.music.util.LogUtils.LOGE;
import static ro.pelletix.music.util.LogUtils.LOGI;
import static ro.pelletix.music.util.LogUtils.LOGV;
import static ro.pelletix.music.util.LogUtils.LOGW;
import static ro.pelletix.music.util.LogUtils.makeLogTag;

/**
 * This class handles the actual download operation.
 */
public class DownloadRunnable implements Runnable {

    private static final String TAG = makeLogTag(DownloadRunnable.class);
    /**
     * The minimum amount of progress that has to be done before the progress bar gets updated
     */
    public static final int MIN_PROGRESS_STEP = 4096;
    /**
     * The minimum amount of time that has to elapse before the progress bar gets updated, in ms
     */
    public static final long MIN_PROGRESS_TIME = 1500;
    private static final long sDownloadDataDirLowSpaceThreshold = 10485760;
    private DownloadInfo mInfo;
    private State mState;
    private Context mContext;
    /**
     * Cleared when State cannot be built. run() then skips the transfer but still broadcasts
     * FINISHED.
     */
    private boolean willRun = true;
    private volatile boolean isCancelled = false;
    int retryCount;

    public DownloadRunnable(Context context, DownloadInfo info) {
        mContext = context;
        mInfo = info;
        isCancelled = false;

        // The download is skipped if no destination can be prepared
        try {
            mState = new State(context, info);
        } catch (Exception e) {
            willRun = false;
        }
    }

    @Override
    public void run() {

        // start the download
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (willRun) {
            // Broadcast: download started
            Intent startedBroadcast = createBasicIntent(
                    "ro.pelletix.music.downloadreceiver.action.STARTED");

            // STARTED goes out only for downloads that can run, while FINISHED is always sent.
            mContext.sendBroadcast(startedBroadcast);
            // start the actual transfer logic
            runInternal();
        }

        // Execution is complete!
        Intent finishedBroadcast = createBasicIntent("ro.pelletix.music.downloadreceiver.action.FINISHED");
        finishedBroadcast.putExtra("ro.pelletix.music.extra.status", mInfo.status);
        // mState is null when the constructor failed, so the size extra is left out.
        if (mState != null) {
            // Holds Content-Length once known, or 0 if the response was never read.
            finishedBroadcast.putExtra("ro.pelletix.music.extra.size", mState.mTotalBytes);
        }
        mContext.sendBroadcast(finishedBroadcast);
    }

    public void runInternal() {
        final OkHttpClient innerClient = OKHttpClientInstance.getInstance().getClient();

        innerClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Response response = chain.proceed(request);

                // retryCount is a field and is never reset, so this runnable gets at most three
                // retries in total, i.e. up to four attempts for the first request.
                while (!response.isSuccessful() && retryCount < 3) {
                    LogUtils.LOGD("intercept", "Request is not successful - " + retryCount);
                    retryCount++;
                    response.body().close();
                    response = chain.proceed(request);
                }

                //simply remove this interceptor only for this one request
                if (innerClient.interceptors() != null && innerClient.interceptors().contains(this)) {
                    innerClient.interceptors().remove(this);
                }

                return response;
            }
        });

        final OkUrlFactory client = new OkUrlFactory(innerClient);
        PowerManager.WakeLock wakeLock = null;
        WifiManager.WifiLock mWifiLock = null;
        final PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        final WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        LOGI(TAG, "Initializing download for " + mInfo.url);

        // "mp3" is tested first, so a URL matching both kinds gets audio/mpeg. A URL matching
        // neither leaves songType unchanged.
        updateSongTypeFromUrl(mInfo.url);

        try {
            // Create a partial wake lock for the download.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            if (!wakeLock.isHeld()) {
                LOGE(TAG, "Acquiring WAKE lock!");
                wakeLock.acquire();
            }

            // Create a WIFI lock for the download.
            mWifiLock = wifiManager.createWifiLock(
                    WifiManager.WIFI_MODE_FULL_HIGH_PERF, this.getClass().getSimpleName());
            mWifiLock.acquire();

            // Runs the download once; any error leaves the loop through an exception
            boolean finished = false;
            // Status 0 doubles as the success marker: cleanupDestination keeps the file only for 0
            // or 5. Every failure path must therefore leave a non-zero status.
            mInfo.status = 0;

            // Runs once: executeDownload either returns or throws out of the loop.
            while (!finished) {

                // Execute download
                executeDownload(client, mInfo);
                finished = true;
            }

            LOGV(TAG, "Download completed for " + mInfo.url);

            // Reached only when executeDownload returned without throwing.
            finalizeDestinationFile(mState);

        } catch (Exception e) {
            LOGE(TAG, "Error downloading " + mInfo.url, e);
            // 0: not started, 5: file already exists, 1: unknown error
            if (mInfo.status == 0 && mInfo.status != 5) {
                mInfo.status = 1;
            }

        } finally {

            // Runs on every path. It closes the stream first, then deletes the file unless the
            // status is 0 or 5.
            cleanupDestination(mState, mInfo);
            // Release the wake and wi-fi lock.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (mWifiLock != null && mWifiLock.isHeld()) {
                mWifiLock.release();
            }
        }
    }

    private void updateSongTypeFromUrl(String url) {
        if (url.contains("mp3")) {
            mInfo.songType = "audio/mpeg";
        } else if (url.contains("mnts") || url.contains("aac")) {
            mInfo.songType = "audio/mp4";
        }
    }

    /**
     * Download dance. Calls different in-house methods.
     *
     * @param client Initialized Http client to be used
     * @param info Download to be performed
     * @throws Exception Thrown if the download fails; the status of info is updated where known.
     */
    private void executeDownload(OkUrlFactory client, DownloadInfo info) throws Exception {
        URL url;
        byte[] data;
        InputStream entityStream;
        String authCookie = UserUtils.getAuthToken();

        // Missing token fails with status 2 before any connection is opened.
        if(authCookie == null || "".equals(authCookie)){
            info.status = 2;
            throw new IllegalStateException("User not logged in");
        }

        url = new URL(info.url);
        HttpURLConnection connection;
        // client is declared as OkUrlFactory, so a non-null client always takes the instrumented
        // branch.
        if (!(client instanceof OkUrlFactory)) {
            connection = client.open(url);
        } else {
            connection = OkHttp2Instrumentation.open((OkUrlFactory) client, url);
        }

        // Read again and sent as an empty value rather than "null" if the token is gone.
        authCookie = UserUtils.getAuthToken() != null ? UserUtils.getAuthToken() : "";

        connection.setReadTimeout(20000);
        connection.setConnectTimeout(20000);
        connection.setRequestProperty("User-Agent", "Android");
        connection.setRequestProperty("Cookie", "zongasess=" + authCookie);

        data = new byte[MIN_PROGRESS_STEP];
        // Evaluates connection state before sending the request
        if (!Utils.isOnline()) {
            info.status = 3;
            throw new Exception("No internet available!");
        }

        connection.connect();
        // 200 and 206 are the only accepted codes; anything else ends with status 1.
        if (connection.getResponseCode() == 200 || connection.getResponseCode() == 206) {
            // Successful connection
        } else {
            info.status = 1;
            throw new Exception("Error downloading, received status" + connection.getResponseCode());
        }

        // A missing header makes parseInt throw NumberFormatException, ending the download with
        // status 1. Lengths above Integer.MAX_VALUE also throw.
        mState.mTotalBytes = Integer.parseInt(connection.getHeaderField("Content-Length"));
        info.songSize = mState.mTotalBytes;

        setupDestinationFile(mState, info);
        entityStream = connection.getInputStream();
        try {
            transferData(mState, data, entityStream, info);
        } finally {
            entityStream.close();
            connection.disconnect();
        }
        LOGV(TAG, "Received response for " + info.url);
    }

    /**
     * Reads server data and saves it to the proper destination
     *
     * @param state Current Downloader state
     * @param data Byte buffer
     * @param entityStream Server response stream
     * @throws Exception Thrown in case of read/write error or download interruption
     */
    private void transferData(State state, byte[] data, InputStream entityStream, DownloadInfo info)
            throws Exception {

        while (!isCancelled) {
            int bytesRead = entityStream.read(data);
            if (bytesRead == -1) { // success, end of stream already reached
                // A stream that ends short of Content-Length throws with status still 0, so it
                // becomes 1 and the partial file is deleted.
                handleEndOfStream(state);
                return;
            }
            state.mGotData = true;
            writeDataToDestination(state, data, bytesRead, info);
            state.mCurrentBytes += bytesRead;
            reportProgress(state);

            LOGV(TAG, "downloaded " + state.mCurrentBytes + " for " + mInfo.url);
        }

        // Reached only after cancel() sets the flag; status 2 makes cleanupDestination delete the
        // partial file.
        info.status = 2;
        throw new Exception("Download cancelled manually!");
    }

    /**
     * Broadcasts the download progress
     */
    private void reportProgress(State state) {
        long now = SystemClock.elapsedRealtime();

        // Both limits must be exceeded: more than 4096 new bytes and more than 1500 ms since the
        // last broadcast.
        if (state.mCurrentBytes - state.mBytesNotified > MIN_PROGRESS_STEP
                && now - state.mTimeLastNotification > MIN_PROGRESS_TIME) {
            LOGW(TAG, "Downloaded " + state.mCurrentBytes);
            state.mBytesNotified = state.mCurrentBytes;
            state.mTimeLastNotification = now;

            Intent updateIntent = createBasicIntent(
                    "ro.pelletix.music.downloadreceiver.action.UPDATE_PROGRESS");

            // Multiplies before dividing so the long math keeps precision, e.g. 1,500,000 of
            // 3,000,000 bytes gives 50.
            int progressValue = (int) (state.mCurrentBytes * 100 / state.mTotalBytes);
            updateIntent.putExtra("ro.pelletix.music.extra.progress", progressValue);
            mContext.sendBroadcast(updateIntent);
        }
    }

    /**
     * Creates a basic intent carrying only the song id.
     */
    private Intent createBasicIntent(String action) {
        Intent basicIntent = new Intent(action);
        basicIntent.putExtra("ro.pelletix.music.extra.songid", mInfo.songId);
        return basicIntent;
    }

    /**
     * Writes data to the destination file.
     *
     * @param data Data buffer with data to write
     * @param bytesRead How many bytes to write from the buffer
     * @throws Exception If there is not enough space for the data
     */
    private void writeDataToDestination(State state, byte[] data, int bytesRead, DownloadInfo info)
            throws Exception {
        try {
            if (state.mStream == null) {
                // The finally below closes the stream after every chunk, so the next chunk reopens
                // the file in append mode to keep the bytes already written.
                FileOutputStream output = new FileOutputStream(mState.mFilename, true);
                state.mStream = new BufferedOutputStream(output);
            }

            DownloadUtils.verifySpace(state.mFilename, bytesRead);
            // Each chunk passes through toggleBytesEncryption with its length; only the first
            // bytesRead bytes are written.
            byte[] encodedData = EncryptionUtils.toggleBytesEncryption(data, bytesRead);

            state.mStream.write(encodedData, 0, bytesRead);
        } catch (IOException ex) {
            if (state.mStream != null) {
                DownloadUtils.verifySpace(state.mFilename, bytesRead);
            }
            throw ex;
        } finally {
            closeDestination(state);
        }
    }

    /**
     * Called when we've reached the end of the HTTP response stream, to check for consistency.
     *
     * @param state Current download state
     * @throws Exception Thrown if the stream ended before all the content was received
     */
    private void handleEndOfStream(State state) throws Exception {
        // check that we've got all the content, as advertised
        if (state.mCurrentBytes != state.mTotalBytes) {
            throw new Exception("Connection closed before end of stream!");
        }
    }

    /**
     * Open a file BufferedOutputStream for writing to the destination file.
     */
    private void setupDestinationFile(State state, DownloadInfo info) throws Exception {
        // only done when a destination filename is known
        if (!TextUtils.isEmpty(state.mFilename)) {
            // With fewer than two storage volumes the saved path option is cleared and no
            // containment check runs.
            if (FileHelper.getStorageList().size() < 2) {
                UserUtils.setDownloadPathOption(null);
            } else if (UserUtils.getDownloadPath() == null || UserUtils.getDownloadPath()
                    .equals(
                            Utils.getContext()
                                    .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                                    .getAbsolutePath())) {
                // The default download directory lies under external storage, so the filename must
                // resolve inside that root.
                if (!Helpers.isFilenameValid
                        (state.mFilename, Environment.getExternalStorageDirectory())) {
                    throw new Exception("found invalid internal destination filename");
                }
            } else if (!Helpers.isFilenameValid
                    (state.mFilename, new File(UserUtils.getDownloadPath()))) {
                throw new Exception("found invalid internal destination filename");
            }

            File file = new File(state.mFilename);

            // Status 5 is set before throwing so cleanupDestination leaves the file that was there
            // before this run.
            if (file.exists()) {
                info.status = 5;
                throw new Exception("File already exists");
            }

            file.createNewFile();
            // Opened without append, so the file starts empty and the byte count restarts at 0.
            FileOutputStream output = new FileOutputStream(file);
            state.mStream = new BufferedOutputStream(output);
            state.mCurrentBytes = 0;
        }
    }

    /**
     * Close the destination output stream.
     */
    private void closeDestination(State state) {
        try {
            if (state.mStream != null) {
                state.mStream.close();
                state.mStream = null;
            }
        } catch (IOException ex) {
            LOGV(TAG, "exception when closing the file after download : " + ex);
        }
    }

    private void finalizeDestinationFile(State state) throws Exception {
        if (state.mFilename != null) {
            File f = new File(state.mFilename);
            if (f.exists()) {
                f.canRead();
            }

            syncDestination(state);
        }
    }

    /**
     * Sync the destination file to storage.
     */
    private void syncDestination(State state) {
        FileOutputStream downloadedFileStream = null;
        try {
            // Opened in append mode so syncing does not truncate the downloaded file.
            downloadedFileStream = new FileOutputStream(state.mFilename, true);
            downloadedFileStream.getFD().sync();
        } catch (FileNotFoundException ex) {
            LOGW(TAG, "file " + state.mFilename + " not found: " + ex);
        } catch (SyncFailedException ex) {
            LOGW(TAG, "file " + state.mFilename + " sync failed: " + ex);
        } catch (IOException ex) {
            LOGW(TAG, "IOException trying to sync " + state.mFilename + ": " + ex);
        } catch (RuntimeException ex) {
            LOGW(TAG, "exception while syncing file: ", ex);
        } finally {
            if (downloadedFileStream != null) {
                try {
                    downloadedFileStream.close();
                } catch (IOException ex) {
                    LOGW(TAG, "IOException while closing synced file: ", ex);
                } catch (RuntimeException ex) {
                    LOGW(TAG, "exception while closing file: ", ex);
                }
            }
        }
    }

    public void cancel() {
        isCancelled = true;
    }

    /**
     * Fully close the destination and delete the file unless the download succeeded
     * or the file already existed
     */
    private void cleanupDestination(State state, DownloadInfo info) {
        closeDestination(state);
        // 0 is success and 5 is a file that existed before this run; both keep the file.
        if (state.mFilename != null && info.status != 0 &&
                info.status != 5) {
            LOGI(TAG, "cleanupDestination() deleting " + state.mFilename);
            (new File(state.mFilename)).delete();
            state.mFilename = null;
        }
    }

    /**
     * Stores information about the state of the download. The fields here are used strictly
     * within the downloader thread and shouldn't be used from other places.
     */
    static class State {

        public String mFilename;
        public BufferedOutputStream mStream;
        public String mRequestUri;
        public boolean mGotData = false;
        public long mTotalBytes = -1;
        public long mCurrentBytes = 0;
        public long mBytesNotified = 0;
        public long mTimeLastNotification = 0;

        public State(Context context, DownloadInfo info) throws Exception {
            mRequestUri = info.url;
            final File downloadDir;
            if (UserUtils.getDownloadPath() == null || UserUtils.getDownloadPath()
                    .equals(
                            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                                    .getAbsolutePath())) {
                downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                // getExternalFilesDir returns null when shared storage is unavailable; status 4
                // marks that case.
                if (downloadDir == null) {
                    info.status = 4;
                    throw new Exception("Error no space!");
                }
            } else {
                downloadDir = new File(UserUtils.getDownloadPath());

                if (downloadDir == null) {
                    info.status = 4;
                    throw new Exception("Error no space!");
                }
            }
            // Destination is the chosen directory plus info.filename, e.g.
            // ".../Download/song.mp3".
            this.mFilename = downloadDir.getAbsolutePath() + File.separator + info.filename;
            // Replaces the -1 default, so a download that never reads headers reports size 0.
            mTotalBytes = 0;
            mCurrentBytes = 0;
        }
    }
}
