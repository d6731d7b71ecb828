package ro.pelletix.music.util;

import android.os.AsyncTask;

import com.instacart.library.truetime.TrueTime;

import java.io.IOException;

/**
 * Initializes TrueTime off the main thread, since it asks a time server. A failure is only
 * logged; the next plan check starts another attempt.
 */
public class InitTrueTimeAsyncTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = LogUtils.makeLogTag(InitTrueTimeAsyncTask.class);

    @Override
    protected Void doInBackground(Void... params) {
        try {
            TrueTime.build().initialize();
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "TrueTime initialization failed", e);
        }
        return null;
    }
}
