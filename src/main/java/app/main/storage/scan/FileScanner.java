/*
 * scanFiles walks the device level and the day level itself, keeping the device filter at the
 * first and the day filter at the second. collect then gathers every file under a kept day folder,
 * at any depth. All results are sorted together by last-modified time, newest first.
 */
package app.main.storage.scan;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Lists the files of a media folder laid out as root/device/day/file (files may also lie directly
 * in a level), newest first.
 */
public final class FileScanner {

    private FileScanner() {
    }

    /**
     * @param filters when not null, only the device folders named by its keys
     * @param date    when not 0, only the day folder of that time (yyyy-MM-dd)
     */
    public static List<File> scanFiles(File root, HashMap<String, String> filters, long date) {
        List<File> result = new ArrayList<>();
        // date is in milliseconds, and it falls to a "yyyy-MM-dd" day in the default locale and
        // time zone.
        String day = date == 0 ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(date));
        File[] devices = root.listFiles();
        // An unreadable root, or one that is not a folder, gives an empty list.
        if (devices == null) {
            return result;
        }
        for (File device : devices) {
            if (device.isFile()) {
                // Loose files at the root belong to no device or day, so either filter drops them.
                if (filters == null && day == null) {
                    result.add(device);
                }
                continue;
            }
            if (filters != null && !filters.containsKey(device.getName())) {
                continue;
            }
            File[] days = device.listFiles();
            if (days == null) {
                continue;
            }
            for (File dayDir : days) {
                if (dayDir.isFile()) {
                    // Loose files in a device folder belong to no day; the day filter drops them,
                    // but the device filter already let them through.
                    if (day == null) {
                        result.add(dayDir);
                    }
                    continue;
                }
                if (day != null && !day.equals(dayDir.getName())) {
                    continue;
                }
                collect(dayDir, result);
            }
        }
        // Files with equal times keep their listing order, since List.sort is stable.
        result.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return result;
    }

    private static void collect(File dir, List<File> result) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, result);
            } else {
                result.add(file);
            }
        }
    }
}
