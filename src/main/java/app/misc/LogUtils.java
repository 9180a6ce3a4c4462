/*
 * Writes lines to logcat and appends time-stamped lines to app.log in the app's files folder.
 * String.valueOf turns a null message into "null" instead of failing.
 */
package app.misc;

import android.util.Log;

import com.mobile.main.MyApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Logcat output, and a log file (app.log in the app's files) for records kept across runs. */
public final class LogUtils {
    private static final String TAG = "App";
    private static final String FILE_NAME = "app.log";

    private LogUtils() {
    }

    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logInfo(String tag, String message) {
        log(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    /** Appends a time-stamped line to the log file (and to logcat). */
    public static synchronized void writeLog(String message) {
        Log.i(TAG, String.valueOf(message));
        // Before the application context exists the line goes to logcat only.
        if (MyApplication.getAppContext() == null) {
            return;
        }
        File file = new File(MyApplication.getAppContext().getFilesDir(), FILE_NAME);
        // Locale.ENGLISH keeps the digits of the time stamp the same on every system language.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
        // true opens the file for appending, so lines build up across runs; a write failure is
        // logged and not thrown.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + " " + message + "\n");
        } catch (IOException e) {
            Log.w(TAG, "log file not written", e);
        }
    }

    public static void record(String message) {
        writeLog(message);
    }
}
