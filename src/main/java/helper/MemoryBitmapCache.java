/*
 * An LRU map from image URL to bitmap that Volley's image loader reads and fills. Both the
 * capacity and each entry's size are counted in kilobytes: a 256 MB heap gives 32768 KB, and a
 * 100x100 ARGB bitmap counts as 39.
 */
package helper;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory cache of the app's Volley image loader, sized to an eighth of the heap in kilobytes.
 */
public class MemoryBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public MemoryBitmapCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount() / 1024;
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
