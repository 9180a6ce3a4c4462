// Stand-in for the device SDK's data class CloudMediaFileInfoBean (one recording kept in the cloud).
package com.lib.sdk.bean.cloudmedia;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CloudMediaFileInfoBean {

    static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** "yyyy-MM-dd HH:mm:ss". */
    public String startTime;
    /** "yyyy-MM-dd HH:mm:ss". */
    public String endTime;

    public Date getStartTimeByYear() {
        return parse(startTime);
    }

    public Date getEndTimeByYear() {
        return parse(endTime);
    }

    /** The length in seconds; 0 when a time is missing or unreadable. */
    public int getFileTimeLong() {
        Date start = getStartTimeByYear();
        Date end = getEndTimeByYear();
        if (start == null || end == null) {
            return 0;
        }
        return (int) Math.max(0, (end.getTime() - start.getTime()) / 1000);
    }

    static Date parse(String time) {
        if (time == null || time.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}
