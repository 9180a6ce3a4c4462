/*
 * Finds a readable file for a picked picture path, falling back to the cache folder.
 */
package app.qrcode.image.decode;

import android.content.Context;

import java.io.File;

/**
 * Paths of pictures picked from the gallery.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * A readable file path for the picked picture: the path as given when the file exists, else
     * the same name under the app's cache folder (where pictures shared into the app are copied);
     * null when neither exists.
     */
    public static String resolvePath(Context context, String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        File file = new File(path);
        // isFile is false for a directory, so a directory path also falls through to the cache
        // lookup.
        if (file.isFile()) {
            return file.getAbsolutePath();
        }
        // Only the file name is kept: for "/a/b/IMG_1.jpg" the lookup is the cache folder's
        // IMG_1.jpg.
        File cached = new File(context.getCacheDir(), file.getName());
        return cached.isFile() ? cached.getAbsolutePath() : null;
    }
}
