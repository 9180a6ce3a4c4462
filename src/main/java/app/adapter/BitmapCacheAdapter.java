/*
 * Base class for list adapters that keep decoded bitmaps in an in-memory LRU cache. The cache is
 * capped at a third of the app's maximum heap, and both the cap and each entry's size are counted
 * in kilobytes. Subclasses store bitmaps with putBitmap, read them with getBitmap, and build
 * 160x90 thumbnails from files with loadThumbnail. Every cache access is synchronized on the cache
 * object.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.BaseAdapter;

import androidx.collection.LruCache;

import app.base.util.CommonUtils;

/**
 * 图片缓存适配器基类
 *
 */
public abstract class BitmapCacheAdapter extends BaseAdapter {
    public LruCache<Object, Bitmap> bitmapCache;

    public BitmapCacheAdapter() {
        // For example, a 256 MB heap gives 262144 KB / 3 = 87381 KB.
        final int maxSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 3;
        bitmapCache = new LruCache<Object, Bitmap>(maxSize) {
            @Override
            public int sizeOf(Object key, Bitmap value) {
                // The size is in KB to match maxSize. For example, a 160x90 ARGB_8888 bitmap has
                // 640 row bytes, so 640 * 90 / 1024 = 56 KB.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
    }

    public void putBitmap(Object key, Bitmap bmp) {
        synchronized (bitmapCache) {
            // The first bitmap stored under a key wins; a later put with the same key does not
            // replace it, and a null bitmap is ignored.
            if (getBitmap(key) == null) {
                if (bmp != null) {
                    bitmapCache.put(key, bmp);
                }
            }
        }
    }

    public Bitmap loadThumbnail(Context context, String filePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        Bitmap origBmp = CommonUtils.decodeBitmap(context, filePath, opts);
        if (origBmp != null) {
            // The result is always exactly 160x90, so the source's aspect ratio is not kept.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(origBmp, 160, 90, true);
            if (thumbBmp != null) {
                origBmp.equals(thumbBmp);
                return thumbBmp;
            }
        }
        return null;
    }

    public Bitmap getBitmap(Object key) {
        synchronized (bitmapCache) {
            return bitmapCache.get(key);
        }
    }

    public void clearCache() {
        synchronized (bitmapCache) {
            // The size check skips evictAll when the cache is already empty.
            if(bitmapCache.size() > 0) {
                bitmapCache.evictAll();
            }
        }
    }
}
