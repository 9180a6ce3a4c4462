// Stand-in for the device SDK (com.lib.cloud): one day of a month search, a fixed-layout struct.
package com.lib.cloud;

import java.util.Locale;

public class MediaDate {
    public int st_0_year;
    public int st_1_month;
    public int st_2_day;

    /** The day as "yyyyMMdd". */
    public String getDate() {
        return String.format(Locale.US, "%04d%02d%02d", st_0_year, st_1_month, st_2_day);
    }
}
