/*
 * Saves and loads Java-serialized objects as files in an object_cache folder under the app's files
 * directory, one file per key. Read and write turn every failure into null or false instead of
 * throwing.
 */
package app.core.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializable objects kept on disk under a key, in the app's private files (one file per key).
 */
public final class CacheStore {

    private static final String DIR = "object_cache";

    private CacheStore() {
    }

    private static File fileOf(Context context, String key) {
        File dir = new File(context.getFilesDir(), DIR);
        // The folder is created on first use, so every call that resolves a key file can rely on
        // it existing.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Characters other than letters, digits, dot, underscore and hyphen become underscores.
        // For example, "a@b" and "a#b" both map to the file "a_b", so such keys share one entry.
        return new File(dir, key.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    public static boolean exists(Context context, String key) {
        return context != null && key != null && fileOf(context, key).isFile();
    }

    /** The object stored under key, or null when there is none or it cannot be read. */
    public static Object read(Context context, String key) {
        // exists also checks for a null context or key, so those return null here without reaching
        // the stream.
        if (!exists(context, key)) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(fileOf(context, key)))) {
            // The caller casts the result. A class change or a damaged file makes readObject
            // throw, which yields null below.
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Stores value under key (a null value removes the entry); false when it could not be written. */
    public static boolean write(Context context, Serializable value, String key) {
        if (context == null || key == null) {
            return false;
        }
        File file = fileOf(context, key);
        if (value == null) {
            // Removing an entry that is already absent counts as success.
            return !file.exists() || file.delete();
        }
        // The file is overwritten in full, and try-with-resources closes the stream on success and
        // on failure alike.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
