/*
 * Works out where snapshots, recordings and gallery exports go, measures and clears the temporary
 * folders, moves leftover media out of the external files folder, and copies files into the
 * gallery. The folders a user chose sit in SharedPrefsHelper under two keys. When a key is unset
 * or empty, a folder named after the app label inside public Pictures or Movies is used instead.
 * Gallery export writes through MediaStore on Android 10 and later, and through a file copy plus
 * media scan before that. One shared instance holds the application context, while the static
 * helpers take a context on each call.
 */
package app.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.mobile.main.MyApplication;

import app.base.util.SharedPrefsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where the app keeps and exports media. Snapshots and recordings live under the app's files
 * folder, or in the folders the user chose in About (see MyApplication); copies the user keeps go
 * to the phone's gallery, in the app's own album of Pictures and Movies. Temporary files
 * (downloads being converted, shared images) live in the cache folders. Media an earlier version
 * kept in the app's external files folder can be moved into the files folder (migrateMediaPath).
 */
public final class StoragePaths {

    /** Told when a migration ended. */
    public interface CompletionListener {
        void onCompleted(boolean success);
    }

    private static StoragePaths instance;

    private final Context context;

    private StoragePaths(Context context) {
        // Keeps the application context, so the singleton does not hold on to the activity that
        // first asked for it.
        this.context = context.getApplicationContext();
    }

    public static synchronized StoragePaths getInstance(Context context) {
        if (instance == null) {
            instance = new StoragePaths(context);
        }
        return instance;
    }

    /**
     * The album name is the app label the package manager reports. It is used both for the public
     * folder and for the MediaStore relative path.
     */
    private static String albumName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The folder photos are exported to: the one the user chose, else the app's Pictures album. */
    public String getImageSavePath(Context context) {
        return savePath(context, KEY_IMAGE_SAVE_PATH, Environment.DIRECTORY_PICTURES);
    }

    public String getVideoSavePath(Context context) {
        return savePath(context, KEY_VIDEO_SAVE_PATH, Environment.DIRECTORY_MOVIES);
    }

    public void setImageSavePath(String path) {
        SharedPrefsHelper.getInstance(context).putString(KEY_IMAGE_SAVE_PATH, path);
    }

    public void setVideoSavePath(String path) {
        SharedPrefsHelper.getInstance(context).putString(KEY_VIDEO_SAVE_PATH, path);
    }

    /** The folder the user chose for photos (or videos), else fallback. */
    public String getChosenPath(boolean video, String fallback) {
        // Unlike the save path getters, this never builds the public album folder: an unset or
        // empty choice returns fallback as given, even null.
        return chosenPath(context, video ? KEY_VIDEO_SAVE_PATH : KEY_IMAGE_SAVE_PATH, fallback);
    }

    private static final String KEY_IMAGE_SAVE_PATH = "image_save_path";
    private static final String KEY_VIDEO_SAVE_PATH = "video_save_path";

    private static String savePath(Context context, String key, String directory) {
        return chosenPath(context, key, new File(Environment.getExternalStoragePublicDirectory(directory), albumName(context)).getPath());
    }

    private static String chosenPath(Context context, String key, String fallback) {
        String chosen = SharedPrefsHelper.getInstance(context).getString(key, null);
        // An empty string counts as no choice, so saving "" through the setters brings back the
        // fallback.
        return chosen == null || chosen.isEmpty() ? fallback : chosen;
    }

    /** Folder of files downloaded from the cloud. */
    public String getCloudDownloadPath() {
        return MyApplication.makeDirs(MyApplication.DOWNLOAD_PATH + File.separator + "cloud");
    }

    /** A new file path for a video converted from an m3u8 stream. */
    public String createM3u8Path() {
        // The file name is System.currentTimeMillis() plus .mp4. Only the m3u8 folder is created;
        // the file itself is left to the caller.
        return MyApplication.makeDirs(MyApplication.cachePath + File.separator + "m3u8")
                + File.separator + System.currentTimeMillis() + ".mp4";
    }

    // ---- temporary files ----

    private File[] tempDirs() {
        // Both MyApplication.cachePath and the app's own cache folder count as temporary; sizing
        // and clearing walk them in this order.
        return new File[]{new File(MyApplication.cachePath), context.getCacheDir()};
    }

    /** Bytes taken by temporary files. */
    public long getTempSize() {
        long size = 0;
        for (File dir : tempDirs()) {
            size += sizeOf(dir);
        }
        return size;
    }

    public void clearTempFiles() {
        for (File dir : tempDirs()) {
            // Only the folders' contents are deleted, and the folders themselves stay. listFiles
            // is null when a folder is missing or unreadable, which skips it.
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
    }

    /**
     * Sums file lengths recursively; a missing path is neither a file nor listable, so it counts
     * as 0 bytes.
     */
    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children go first because File.delete() only removes empty folders; a failed delete is
        // ignored.
        file.delete();
    }

    // ---- media left in the external files folder ----

    private File[] oldMediaDirs(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable; the empty array
        // then makes both migration methods do nothing.
        File external = context.getExternalFilesDir(null);
        if (external == null) {
            return new File[0];
        }
        return new File[]{new File(external, "image"), new File(external, "video")};
    }

    /** True when media files are still in the external files folder. */
    public boolean needsMediaPathMigration(Context context) {
        for (File dir : oldMediaDirs(context)) {
            // Any byte under image or video counts, even in nested folders, while empty folders
            // alone do not ask for migration.
            if (sizeOf(dir) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves those files, keeping their folders, into the image and video folders of the files
     * folder, on a background thread; the listener is told on that thread.
     */
    public void migrateMediaPath(Context context, CompletionListener listener) {
        // The old folders are resolved on the calling thread; only the moving runs in the
        // background.
        File[] oldDirs = oldMediaDirs(context);
        new Thread(() -> {
            boolean ok = true;
            // With no external files folder nothing is moved, and the listener still gets true.
            if (oldDirs.length == 2) {
                // The single & runs both moves even when the image move fails. For example, image
                // false and video true gives false overall.
                ok = move(oldDirs[0], new File(MyApplication.IMAGE_PATH)) & move(oldDirs[1], new File(MyApplication.VIDEO_PATH));
            }
            if (listener != null) {
                listener.onCompleted(ok);
            }
        }).start();
    }

    private static boolean move(File from, File to) {
        File[] children = from.listFiles();
        if (children == null) {
            return true;
        }
        boolean ok = true;
        to.mkdirs();
        for (File child : children) {
            File target = new File(to, child.getName());
            if (child.isDirectory()) {
                // Subfolders are moved depth first, then the emptied folder is removed. If a file
                // stayed behind, that folder delete just fails and does not change ok.
                ok &= move(child, target);
                child.delete();
            } else if (!child.renameTo(target)) {
                ok &= copy(child, target) && child.delete();
            }
        }
        return ok;
    }

    private static boolean copy(File from, File to) {
        // Any exception, including a missing source, becomes false, and both streams close either
        // way.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        int n;
        // Reads until read returns -1 at end of stream; the 8 KB buffer bounds memory whatever the
        // file size.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    // ---- export to the gallery ----

    /** Copies a picture into the gallery album; returns where it went (content URI or path), or null. */
    public static String copyImageToGallery(Context context, String path) {
        return export(context, path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_PICTURES, "image/jpeg");
    }

    /** Copies a video into the gallery album; returns where it went (content URI or path), or null. */
    public static String exportVideo(Context context, String path) {
        return export(context, path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MOVIES, "video/mp4");
    }

    /**
     * saveVideoToAlbum and exportAndScanVideo both just call exportVideo, so all three behave
     * alike.
     */
    public static String saveVideoToAlbum(Context context, String path) {
        return exportVideo(context, path);
    }

    public static String exportAndScanVideo(Context context, String path) {
        return exportVideo(context, path);
    }

    private static String export(Context context, String path, Uri collection, String directory, String mimeType) {
        // A null path, a folder or a missing file returns null before anything is written.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        File source = new File(path);
        String album = albumName(context);
        try {
            // Android 10 (Q) and later insert a MediaStore row and stream the bytes into it; the
            // save folders chosen in the preferences are not used on this path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, source.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                // RELATIVE_PATH puts the file in the album, for example Pictures, the separator,
                // then the app label.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory + File.separator + album);
                Uri uri = resolver.insert(collection, values);
                if (uri == null) {
                    return null;
                }
                try (InputStream in = new FileInputStream(source); OutputStream out = resolver.openOutputStream(uri)) {
                    if (out == null) {
                        return null;
                    }
                    copy(in, out);
                }
                return uri.toString();
            }
            // Before Q the target is the user's chosen folder for the type or, if none, the public
            // folder's app album. Movies picks the video key, and anything else picks the image
            // key.
            File dir = new File(savePath(context, Environment.DIRECTORY_MOVIES.equals(directory)
                    ? KEY_VIDEO_SAVE_PATH : KEY_IMAGE_SAVE_PATH, directory));
            dir.mkdirs();
            File target = new File(dir, source.getName());
            if (!copy(source, target)) {
                return null;
            }
            // The scan is only requested: with a null callback the path is returned without
            // waiting for it.
            MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, new String[]{mimeType}, null);
            return target.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
