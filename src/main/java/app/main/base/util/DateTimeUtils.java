/*
 * Converts between the device's date-time text and an int array {year, month, day, hour, minute,
 * second}. Parsing never throws and leaves any field it cannot read at 0.
 */
package app.main.base.util;

import java.util.Locale;

/**
 * Date-times as the device writes them, "yyyy-MM-dd HH:mm:ss", to and from
 * {year, month (1..12), day, hour, minute[, second]}.
 */
public final class DateTimeUtils {

    private DateTimeUtils() {
    }

    /** {year, month, day, hour, minute, second}; missing or unreadable parts are 0. */
    public static int[] parseDateTime(String text) {
        int[] parts = new int[6];
        if (text == null) {
            return parts;
        }
        // Any run of dashes, colons or spaces splits the fields, so repeated separators never
        // leave an empty field in the middle. Fields past the sixth are ignored.
        String[] fields = text.trim().split("[-: ]+");
        for (int i = 0; i < fields.length && i < parts.length; i++) {
            try {
                parts[i] = Integer.parseInt(fields[i]);
            } catch (NumberFormatException e) {
                parts[i] = 0;
            }
        }
        return parts;
    }

    /** "yyyy-MM-dd HH:mm:ss"; withZeroSeconds: seconds written as 00, else taken from index 5. */
    public static String formatDateTime(boolean withZeroSeconds, int[] dateTime) {
        // dateTime needs at least five entries. A five-entry array prints 00 for the seconds
        // either way.
        int second = !withZeroSeconds && dateTime.length > 5 ? dateTime[5] : 0;
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                dateTime[0], dateTime[1], dateTime[2], dateTime[3], dateTime[4], second);
    }
}
