package ro.pelletix.music.util.cache;

import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import ro.pelletix.music.util.Utils;

/**
 * Singleton used to keep only one instance of the Picasso in the application.
 * It use the OKHttp
 *
 */
public class PicassoClientInstance {
    private Picasso client;

    private static PicassoClientInstance sInstance;

    public static PicassoClientInstance getInstance() {
        if (sInstance == null) {
            sInstance = new PicassoClientInstance();
        }

        return sInstance;
    }

    public Picasso getClient() {
        return client;
    }

    /**
     * Picasso downloads through the shared OkHttp client, so images share its timeouts and disk
     * cache. Building it creates that client if it does not exist yet.
     */
    public PicassoClientInstance() {
        client = new Picasso.Builder(Utils.getContext()).downloader(
                new OkHttpDownloader(OKHttpClientInstance.getInstance().getClient())).build();
    }
}
