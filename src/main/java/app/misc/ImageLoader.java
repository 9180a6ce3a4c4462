/*
 * Puts pictures into ImageViews through Glide and decodes or writes bitmap files. Views are loaded
 * without Glide caching so a rewritten snapshot shows its new content; decoding goes through
 * CommonUtils.decodeBitmap and saving writes a JPEG.
 */
package app.misc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.base.util.CommonUtils;

/** Pictures into views (through Glide), and pictures from and to files. */
public final class ImageLoader {
    private ImageLoader() {
    }

    public static RequestManager with(Activity activity) {
        return Glide.with(activity);
    }

    /** Shows a local picture; the file is read again each time (snapshots are rewritten). */
    public static void load(Context context, ImageView view, String path) {
        // Nothing is loaded into a context that CommonUtils.isContextAlive rejects or into a null
        // view.
        if (!CommonUtils.isContextAlive(context) || view == null) {
            return;
        }
        Glide.with(context)
                .load(path == null ? null : new File(path))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(view);
    }

    public static void loadImage(Context context, ImageView view, String path) {
        load(context, view, path);
    }

    /** Decodes a picture file no larger than needed for that size; null when it cannot. */
    public static Bitmap loadBitmap(String path, int width, int height) {
        return CommonUtils.decodeBitmap(path, width, height);
    }

    /** Writes the bitmap as a JPEG file; true when written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90, overwriting any file at the path; the result of compress is
            // returned as is.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
