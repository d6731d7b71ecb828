package ro.pelletix.music.util.cache;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import ro.pelletix.music.util.Utils;

/**
 * Singleton to keep the OkHttpClient that is used in all the application.
 * The http layer(OkHttp) is used also by the Picasso to download the internet pictures.
 */
public class OKHttpClientInstance {
    private OkHttpClient client;
    private static final int REQ_TIMEOUT = 15;

    private static OKHttpClientInstance sInstance;
    private static HashMap<String, Integer> retryCount;

    /**
     * Created lazily on first call. The constructor uses the app cache directory, so
     * Utils.getContext() must be set first.
     */
    public static OKHttpClientInstance getInstance() {
        if (sInstance == null) {
            sInstance = new OKHttpClientInstance();
        }

        if (retryCount == null) {
            retryCount = new HashMap<String, Integer>();
        }

        return sInstance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public OKHttpClientInstance() {
        client = new OkHttpClient();
        client.setConnectTimeout(REQ_TIMEOUT, TimeUnit.SECONDS);
        client.setReadTimeout(REQ_TIMEOUT, TimeUnit.SECONDS);
        client.setWriteTimeout(REQ_TIMEOUT, TimeUnit.SECONDS);
        client.setRetryOnConnectionFailure(true);
        File cacheDir = new File(Utils.getContext().getCacheDir().getAbsolutePath(),
                "PelletixCachePath");
        // The response cache lives in PelletixCachePath under the app cache directory, capped at 10 *
        // 1024 * 1024 = 10,485,760 bytes. Connect, read and write each time out after 15 seconds.
        Cache responseCache = new Cache(cacheDir, 10 * 1024 * 1024);
        client.setCache(responseCache);
    }
}
