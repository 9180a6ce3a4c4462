/*
 * Forwards tagged debug and info lines to LogUtils, so both give the same logcat output.
 */
package app.misc;

/** Tagged log lines; the same output as LogUtils. */
public final class Logger {
    private Logger() {
    }

    public static void debug(String tag, String message) {
        LogUtils.debug(tag, message);
    }

    public static void log(String tag, String message) {
        LogUtils.log(tag, message);
    }
}
