/*
 * Decodes a stored channel thumbnail in two passes: a bounds-only read for the picture's size,
 * then a real decode at a reduction chosen from it, so a large picture is never loaded at full
 * size.
 */
package lib.media.image.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Reads the saved thumbnail picture of a device channel, scaled down near the size it is shown.
 */
public final class ThumbnailDecoder {

    private ThumbnailDecoder() {
    }

    /**
     * The picture at filePath (or at basePath/filePath when filePath is relative), decoded at the
     * largest power-of-two reduction that still covers width x height; null when there is none.
     */
    public static Bitmap decodeThumbnail(String basePath, String filePath, int width, int height) {
        if (filePath == null) {
            return null;
        }
        File file = new File(filePath);
        if (!file.isAbsolute() && basePath != null) {
            file = new File(basePath, filePath);
        }
        if (!file.isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        int sample = 1;
        // Doubles while the next step still keeps both sides at or above the target; 1920x1080 for
        // 320x180 goes 1, 2, 4 (480x270) and stops there, since 1920/8 = 240 < 320.
        while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
