// Stand-in for the device SDK (com.lib.sdk.entity): a time slot of a schedule (time text, week
// days text, on/off), passed between screens.
package com.lib.sdk.entity;

import java.io.Serializable;

public class TimeItem implements Serializable {
    public String time;
    public String weeks;
    public boolean open;

    public String getTime() {
        return time;
    }

    public String getWeeks() {
        return weeks;
    }

    public boolean isOpen() {
        return open;
    }

    /** Short names of the week days, Sunday first, as weeks lists them (comma separated). */
    public static final String[] WEEK_DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /**
     * Writes this slot into a week schedule (one row per day, Sunday first; each entry
     * "1 HH:MM:SS-HH:MM:SS", 1 on and 0 off) as its section-th slot (1 for the first): on for the
     * days in weeks when the slot is open, off for the others.
     */
    public void setTimeSection(int section, String[][] timeSection) {
        if (timeSection == null || section < 1) {
            return;
        }
        String[] range = time == null ? new String[0] : time.split("-");
        String start = range.length > 0 ? range[0].trim() : "00:00";
        String end = range.length > 1 ? range[1].trim() : "24:00";
        String times = withSeconds(start) + "-" + withSeconds(end);
        for (int day = 0; day < timeSection.length && day < WEEK_DAYS.length; day++) {
            if (timeSection[day] == null || timeSection[day].length < section) {
                continue;
            }
            boolean on = open && weeks != null && weeks.contains(WEEK_DAYS[day]);
            timeSection[day][section - 1] = (on ? "1 " : "0 ") + times;
        }
    }

    private static String withSeconds(String hhmm) {
        return hhmm.length() == 5 ? hhmm + ":00" : hhmm;
    }
}
