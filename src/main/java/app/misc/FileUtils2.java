/*
 * Static file helpers working on paths and File objects: existence and size checks, recursive
 * delete, path and size formatting, byte copies, small text reads and writes, and a check for a
 * device's saved panorama picture. Size and delete walk folders depth first, and the writers
 * create missing parent folders before opening the file. Failures mostly come back as false or 0;
 * readBytes and writeString throw IOException instead.
 */
package app.misc;

import com.mobile.main.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;

import app.base.util.CommonUtils;

/** File helpers: sizes, deletion, copies, small text files and the device panorama picture. */
public final class FileUtils2 {
    private static final String PANORAMA_FILE = "panorama.jpg";

    private FileUtils2() {
    }

    public static boolean exists(String path) {
        // A null or empty path counts as missing without touching the file system.
        return path != null && path.length() > 0 && new File(path).exists();
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    /** Size of a file in bytes; 0 when it is missing. */
    public static long getFileSize(String path) {
        if (!exists(path)) {
            return 0;
        }
        File file = new File(path);
        // A folder path gives the total bytes below it.
        return file.isFile() ? file.length() : getFolderSize(file);
    }

    /** Bytes of all files below a folder. */
    public static long getFolderSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long total = 0;
        // listFiles can return null (e.g. no read access); that folder then counts as 0 bytes.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                total += getFolderSize(child);
            }
        }
        return total;
    }

    /** Deletes a file or a whole folder; true when nothing is left of it. */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                // Children go first because a folder that still holds anything cannot be deleted.
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        // A failed delete still counts as success if the file is gone anyway, so a missing file or
        // null gives true.
        return file.delete() || !file.exists();
    }

    public static boolean deleteFile(File file) {
        return deleteRecursively(file);
    }

    public static boolean deleteFile(String path) {
        // A null path gives false, unlike deleteRecursively(null), which gives true.
        return path != null && deleteRecursively(new File(path));
    }

    public static boolean delete(String path) {
        return deleteFile(path);
    }

    /** Deletes what a folder holds and keeps the folder. */
    public static void deleteFiles(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
    }

    /** Collapses doubled separators, e.g. "/a//b/c.jpg" gives "/a/b/c.jpg". */
    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        return path.replaceAll("/{2,}", "/");
    }

    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        // Only the last name part is searched, so "/a.b/c" gives "" and "x.tar.gz" gives "gz".
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    /** Bytes as B, KB, MB or GB with the given number of decimals. */
    public static String formatSize(long bytes, int decimals) {
        StringBuilder pattern = new StringBuilder("0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) {
                pattern.append('0');
            }
        }
        DecimalFormat df = new DecimalFormat(pattern.toString());
        if (bytes < 1024) {
            // Negative sizes show as "0B".
            return Math.max(bytes, 0) + "B";
        } else if (bytes < 1024L * 1024) {
            // With 2 decimals the pattern is "0.00": 1536 bytes gives 1.5 and prints "1.50KB".
            return df.format(bytes / 1024.0) + "KB";
        } else if (bytes < 1024L * 1024 * 1024) {
            return df.format(bytes / (1024.0 * 1024)) + "MB";
        }
        return df.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
    }

    public static String formatSize(long bytes) {
        return formatSize(bytes, 2);
    }

    public static String formatBytes(long bytes) {
        return formatSize(bytes, 2);
    }

    public static boolean copyFile(String from, String to) {
        if (!exists(from) || to == null) {
            return false;
        }
        File target = new File(to);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // An existing target is overwritten; any IOException gives false.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static byte[] readBytes(String path) throws IOException {
        File file = new File(path);
        // The buffer is sized from the length at the start, and a shorter read leaves zero bytes
        // at the end.
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        }
        return data;
    }

    public static void writeString(String path, String text) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Overwrites the file with the text as UTF-8.
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A device whose panorama can be shown: one added by serial number. */
    public static boolean isValidDevice(String sn) {
        return CommonUtils.isValidSn(sn);
    }

    /** Whether the panorama picture of the device has been saved in its folder. */
    public static boolean isPanoramaAvailable(String devId) {
        if (devId == null || MyApplication.getDevicePath(devId) == null) {
            return false;
        }
        File file = new File(MyApplication.getDevicePath(devId), PANORAMA_FILE);
        // An empty file counts as no picture.
        return file.isFile() && file.length() > 0;
    }
}
