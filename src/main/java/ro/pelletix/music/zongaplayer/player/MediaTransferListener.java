/*
 * Watches ExoPlayer data transfers and reports a failing HTTP status on the main-thread bus. The
 * player calls onTransferStart when a transfer opens, onBytesTransferred for each chunk and
 * onTransferEnd at the close; the first two read the status from the source's connection. The
 * errorPosted flag, shared by both, is cleared at each start and set on posting, so one transfer
 * posts at most one event.
 */
package ro.pelletix.music.zongaplayer.player;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.net.HttpURLConnection;

import ro.pelletix.music.busevents.MainThreadBus;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.zongaplayer.player.datasource.PelletixHttpDataSource;

/**
 * Reports non-200 HTTP responses on the bus as a PlayerBusEvent. Every callback casts the source
 * to PelletixHttpDataSource, so other DataSource types fail with ClassCastException.
 */
public class MediaTransferListener implements TransferListener<DataSource> {

    public static final String TAG = "TransferListener";

    private final MainThreadBus mainThreadBus;

    private boolean errorPosted;

    public MediaTransferListener(MainThreadBus mainThreadBus) {
        this.mainThreadBus = mainThreadBus;
    }

    public MediaTransferListener() {
        this.mainThreadBus = new MainThreadBus();
    }


    @Override
    public void onTransferStart(DataSource source, DataSpec dataSpec) {
        LogUtils.LOGD("Transfer", "Transfer started");
        errorPosted = false;
        try {
            // A null connection means there is no response to check, so nothing is posted and no
            // code is logged.
            if (((PelletixHttpDataSource)source).getHttpConnection() != null) {


                // Reading the code can throw IOException; the catch below only logs it, so a
                // failed read posts no event.
                int code = ((PelletixHttpDataSource)source).getHttpConnection().getResponseCode();
                String message = ((PelletixHttpDataSource)source).getHttpConnection().getResponseMessage();

                // Any status other than 200 or 206 posts the code and message.
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    errorPosted = true;
                    mainThreadBus.post(new PlayerBusEvent(code, message));
                }

                LogUtils.LOGD(TAG, "Response code: " + code);
            }

        } catch (IOException e) {
            LogUtils.LOGD(TAG, "Error");
            e.printStackTrace();
        }
    }

    @Override
    public void onBytesTransferred(DataSource source, int bytesTransferred) {
        LogUtils.LOGD(TAG, "Bytes transfer");

        try {
            if (((PelletixHttpDataSource)source).getHttpConnection() != null) {


                int code = ((PelletixHttpDataSource)source).getHttpConnection().getResponseCode();
                String message = ((PelletixHttpDataSource)source).getHttpConnection().getResponseMessage();

                // E.g. a 404 seen at transfer start has already posted and set the flag, so every
                // chunk after it sees 404 again but skips the post; a 200 or 206 never posts.
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL
                        && !errorPosted) {
                    errorPosted = true;
                    // This check repeats on every chunk, but an error response posts only one
                    // event per transfer.
                    mainThreadBus.post(new PlayerBusEvent(code, message));
                }

                LogUtils.LOGD(TAG, "Response code: " + code);
            }

        } catch (IOException e) {
            LogUtils.LOGD(TAG, "Error");
            e.printStackTrace();
        }
        // Logged after the status check, also when reading the status failed.
        LogUtils.LOGD(TAG, "From " + source + " transferred "+ bytesTransferred + " bytes");
    }

    @Override
    public void onTransferEnd(DataSource source) {
        // Leaves errorPosted as it is; only the next onTransferStart clears it.
        LogUtils.LOGD(TAG, "Transfer end");

    }
}
