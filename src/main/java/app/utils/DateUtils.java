/*
 * Formats a time in milliseconds as a calendar date string for use as a key.
 */
package app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app keys per-day counters with them.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /** The local calendar day of a time in milliseconds, as yyyy-MM-dd. */
    public static String formatDate(long timeMillis) {
        // The formatter uses the default time zone, so the same instant can give different days on
        // different devices. Locale.US keeps the digits ASCII, and each call makes its own
        // formatter.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(timeMillis));
    }
}
