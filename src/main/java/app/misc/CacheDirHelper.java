/*
 * Picks a cache folder, preferring the external cache and falling back to internal storage when
 * getExternalCacheDir returns null, for example with no mounted external storage.
 */
package app.misc;

import android.content.Context;

import java.io.File;

/**
 * The folder where the app keeps caches it can rebuild: the external cache folder when there is
 * one, else the internal one.
 */
public final class CacheDirHelper {

    private CacheDirHelper() {
    }

    public static File getCacheDir(Context context) {
        File external = context.getExternalCacheDir();
        return external != null ? external : context.getCacheDir();
    }
}
