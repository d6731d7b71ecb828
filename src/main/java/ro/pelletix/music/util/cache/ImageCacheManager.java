package ro.pelletix.music.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Holds the Volley image loader and its bitmap cache. The bytes themselves are also kept by the
 * request queue's disk cache.
 */
public class ImageCacheManager {

    /**
     * Where decoded bitmaps are kept: MEMORY is an LRU cache sized in bytes.
     */
    public enum CacheType {
        MEMORY
    }

    private static ImageCacheManager sInstance;

    private ImageLoader mImageLoader;

    public static synchronized ImageCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImageCacheManager();
        }
        return sInstance;
    }

    /**
     * Needs RequestManager.init first. uniqueName, compressFormat and quality describe a disk
     * cache; the memory cache, the only type, uses cacheSize alone.
     */
    public void init(Context context, String uniqueName, int cacheSize,
                     Bitmap.CompressFormat compressFormat, int quality, CacheType type) {
        mImageLoader = new ImageLoader(RequestManager.getRequestQueue(), new BitmapLruCache(cacheSize));
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            throw new IllegalStateException("ImageCacheManager.init was not called");
        }
        return mImageLoader;
    }

    private static class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        BitmapLruCache(int maxBytes) {
            super(maxBytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
