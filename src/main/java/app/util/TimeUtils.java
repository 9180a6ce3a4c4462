/*
 * Converts between clock fields, seconds of the day and text, with several aliases that all end in
 * the same helpers. Text input goes through a lenient integer parse and the SimpleDateFormat
 * patterns. Parse failures give 0 or null and are never thrown, so callers must check for those
 * results.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers of the players and the alarm lists: seconds of the day from hours, minutes and
 * seconds, "HH:mm:ss" texts, and the "yyyy-MM-dd HH:mm:ss" times the devices report.
 */
public final class TimeUtils {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";

    private TimeUtils() {
    }

    /** Seconds of the day, e.g. 01:02:03 gives 3723. */
    public static long toSeconds(int hour, int minute, int second) {
        // The long multipliers keep the arithmetic in long. Values are not range-checked, so 25,
        // 0, 0 gives 90000.
        return hour * 3600L + minute * 60L + second;
    }

    public static long timeToSeconds(int hour, int minute, int second) {
        return toSeconds(hour, minute, second);
    }

    public static long toMillis(int hour, int minute, int second) {
        return toSeconds(hour, minute, second) * 1000L;
    }

    /**
     * Turns unreadable input into 0, whether it is null, empty or not a number: " 7 " gives 7,
     * while "7a" and null give 0.
     */
    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Seconds of the day from the texts of hours, minutes and seconds. */
    public static long parseSeconds(String hour, String minute, String second) {
        return toSeconds(parseInt(hour), parseInt(minute), parseInt(second));
    }

    public static long parseTime(String hour, String minute, String second) {
        return parseSeconds(hour, minute, second);
    }

    public static long toTimestamp(String hour, String minute, String second) {
        return parseSeconds(hour, minute, second);
    }

    /** The day of a year, month (1-12) and day given as texts. */
    public static Date toDate(String year, String month, String day) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time of day, so the result is midnight of the given day in the
        // default time zone. The month is reduced by one because Calendar counts months from 0.
        // Calendar is lenient by default, so month "13" rolls into January of the next year.
        calendar.clear();
        calendar.set(parseInt(year), parseInt(month) - 1, parseInt(day));
        return calendar.getTime();
    }

    private static Calendar parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            // A new formatter is made on every call, so no SimpleDateFormat instance is shared
            // between threads. parse(String) reads from the start of the text and ignores anything
            // after a match, which is why parseDate accepts a full date-time text.
            Date date = new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text.trim());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar;
        } catch (ParseException e) {
            // Only ParseException is caught, and it becomes null. Callers treat null as "not a
            // date".
            return null;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss"; null when the text is not such a time. */
    public static Calendar parseDateTime(String text) {
        return parse(text, DATE_TIME);
    }

    /** "yyyy-MM-dd" (anything after the date is ignored); null when there is no date. */
    public static Calendar parseDate(String text) {
        return parse(text, DATE);
    }

    /** The time of day of a "yyyy-MM-dd HH:mm:ss" text, as "HH:mm:ss"; the text itself otherwise. */
    public static String parseTime(String text) {
        Calendar calendar = parseDateTime(text);
        if (calendar == null) {
            // Text that is not a date-time is returned unchanged, so null stays null and "abc"
            // stays "abc".
            return text;
        }
        return new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(calendar.getTime());
    }

    /**
     * Two Calendars fall on the same day when both the year and the day of the year match. A null
     * argument always gives false.
     */
    public static boolean isSameDay(Calendar a, Calendar b) {
        return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** Seconds of the day as "HH:mm:ss". */
    public static String formatTime(int seconds) {
        // Negative input is clamped to 0 and shown as 00:00:00. Hours are not wrapped at 24, so
        // 90061 gives "25:01:01".
        int s = Math.max(seconds, 0);
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60);
    }

    public static String formatSeconds(int seconds) {
        return formatTime(seconds);
    }

    /** A length of time: "mm:ss", or "HH:mm:ss" from one hour on. */
    public static String formatDuration(int seconds) {
        int s = Math.max(seconds, 0);
        // From one hour on the hours field is added: 3599 gives "59:59", while 3600 gives
        // "01:00:00" and 125 gives "02:05".
        if (s >= 3600) {
            return formatTime(s);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", s / 60, s % 60);
    }

    public static String format(int seconds) {
        return formatDuration(seconds);
    }
}
