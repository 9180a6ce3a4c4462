/*
 * A process-wide helper that asks the system media scanner to index single saved files.
 */
package app.core.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Tells the system's media scanner about files the app saved, so they show in the gallery.
 */
public final class MediaScannerHelper {

    private static MediaScannerHelper instance;
    private final Context context;

    private MediaScannerHelper(Context context) {
        // Only the application context is kept, so the long-lived instance never holds an
        // activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that racing first calls cannot create two instances. Later calls ignore
     * their context argument.
     */
    public static synchronized MediaScannerHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MediaScannerHelper(context);
        }
        return instance;
    }

    public void scanFile(String path) {
        if (path != null) {
            // No MIME type and no completion callback are given, so callers do not learn when the
            // scan finishes.
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
    }
}
