/*
 * Parses device times into six ints and formats them back, either for the device or for display.
 * Also gives integer keys for comparing dates, times of day or minutes.
 */
package app.main.devset.doorlock;

import java.util.Calendar;
import java.util.Locale;

/**
 * The times of door-lock documents: the device writes "yyyy-MM-dd HH:mm:ss"; the screens show
 * "yyyy-MM-dd HH:mm". A parsed time is {year, month (1..12), day, hour, minute, second}.
 */
public final class DoorLockTimeUtils {

    private DoorLockTimeUtils() {
    }

    /** The six fields of a device time; the current time for a text that is not one. */
    public static int[] parseTime(String time) {
        int[] values = new int[6];
        if (time != null) {
            String[] parts = time.trim().split("[-: ]+");
            // Fewer than five fields, or any unreadable field, makes the whole result the current
            // local time rather than a partial parse. A missing sixth field means second 0.
            if (parts.length >= 5) {
                try {
                    for (int i = 0; i < 6; i++) {
                        values[i] = i < parts.length ? Integer.parseInt(parts[i]) : 0;
                    }
                    return values;
                } catch (NumberFormatException e) {
                    // falls back to the current time below
                }
            }
        }
        Calendar c = Calendar.getInstance();
        values[0] = c.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added to match the 1..12 month of the device text.
        values[1] = c.get(Calendar.MONTH) + 1;
        values[2] = c.get(Calendar.DAY_OF_MONTH);
        values[3] = c.get(Calendar.HOUR_OF_DAY);
        values[4] = c.get(Calendar.MINUTE);
        values[5] = c.get(Calendar.SECOND);
        return values;
    }

    /** forDevice: the device's form with seconds 00; otherwise the form shown, without seconds. */
    public static String formatTime(boolean forDevice, String year, String month, String day, String hour, String minute) {
        return formatTimeValues(forDevice, new int[]{toInt(year), toInt(month), toInt(day), toInt(hour), toInt(minute), 0});
    }

    public static String formatTimeValues(boolean forDevice, int[] values) {
        String text = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", values[0], values[1], values[2], values[3], values[4]);
        // values needs five entries. With only five, the device form still ends in :00.
        return forDevice ? text + String.format(Locale.US, ":%02d", values.length > 5 ? values[5] : 0) : text;
    }

    /** yyyyMMdd as a number, to compare dates. */
    public static int getDateKey(int[] values) {
        // Month and day are each below 100, so the key keeps dates in order. For example, month 12
        // and day 31 add 1231, which is less than one year's 10000.
        return values[0] * 10000 + values[1] * 100 + values[2];
    }

    /** HHmmss as a number, to compare times of one day. */
    public static int getTimeKey(int[] values) {
        return values[3] * 10000 + values[4] * 100 + (values.length > 5 ? values[5] : 0);
    }

    /** Minutes since midnight. */
    public static int getMinuteKey(int[] values) {
        // Seconds are dropped: hour 1 and minute 30 give 90.
        return values[3] * 60 + values[4];
    }

    private static int toInt(String text) {
        // A null text fails on trim with a runtime exception and, like a non-number, becomes 0.
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
