// Stand-in for the device SDK's data class WorkModeBean (the LPDev.WorkMode document of a battery device).
package com.lib.sdk.bean.idr;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import java.util.ArrayList;
import java.util.List;

/**
 * ModeType 0 records on alarm, 1 keeps live view. Each mode that allows a no-sleep period has an
 * entry in NoSleepTimeSection at its mode number; the *BySelMode members read and write the entry
 * of the mode selected in ModeType. Times are "HH:mm"; int[] times are {hour, minute}.
 */
@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class WorkModeBean {

    private int modeType;
    private int powerThreshold;
    private List<NoSleepTimeSection> noSleepTimeSections = new ArrayList<>();

    public int getModeType() {
        return modeType;
    }

    public void setModeType(int modeType) {
        this.modeType = modeType;
    }

    public int getPowerThreshold() {
        return powerThreshold;
    }

    public void setPowerThreshold(int powerThreshold) {
        this.powerThreshold = powerThreshold;
    }

    @JSONField(name = "NoSleepTimeSection")
    public List<NoSleepTimeSection> getNoSleepTimeSections() {
        return noSleepTimeSections;
    }

    @JSONField(name = "NoSleepTimeSection")
    public void setNoSleepTimeSections(List<NoSleepTimeSection> sections) {
        this.noSleepTimeSections = sections;
    }

    /** True when the mode has a no-sleep period to set. */
    public boolean isSupportTimeSet(int mode) {
        return noSleepTimeSections != null && mode >= 0 && mode < noSleepTimeSections.size()
                && noSleepTimeSections.get(mode) != null;
    }

    /** The selected mode's no-sleep period, or null. */
    @JSONField(serialize = false)
    public NoSleepTimeSection getNoSleepTimeSection() {
        return isSupportTimeSet(modeType) ? noSleepTimeSections.get(modeType) : null;
    }

    @JSONField(serialize = false)
    public boolean isEnableBySelMode() {
        NoSleepTimeSection s = getNoSleepTimeSection();
        return s != null && s.isEnable();
    }

    @JSONField(deserialize = false)
    public void setEnableBySelMode(boolean enable) {
        NoSleepTimeSection s = getNoSleepTimeSection();
        if (s != null) {
            s.setEnable(enable);
        }
    }

    @JSONField(serialize = false)
    public int getWeekMaskBySelMode() {
        NoSleepTimeSection s = getNoSleepTimeSection();
        return s == null ? 0 : s.getWeekMask();
    }

    @JSONField(deserialize = false)
    public void setWeekMaskBySelMode(int weekMask) {
        NoSleepTimeSection s = getNoSleepTimeSection();
        if (s != null) {
            s.setWeekMask(weekMask);
        }
    }

    @JSONField(serialize = false)
    public int[] getStartTimeBySelMode() {
        NoSleepTimeSection s = getNoSleepTimeSection();
        return s == null ? null : toTime(s.getStartTime());
    }

    @JSONField(deserialize = false)
    public void setStartTimeBySelMode(int[] time) {
        NoSleepTimeSection s = getNoSleepTimeSection();
        if (s != null && time != null && time.length >= 2) {
            s.setStartTime(formatTime(time));
        }
    }

    @JSONField(serialize = false)
    public int[] getEndTimeBySelMode() {
        NoSleepTimeSection s = getNoSleepTimeSection();
        return s == null ? null : toTime(s.getEndTime());
    }

    @JSONField(deserialize = false)
    public void setEndTimeBySelMode(int[] time) {
        NoSleepTimeSection s = getNoSleepTimeSection();
        if (s != null && time != null && time.length >= 2) {
            s.setEndTime(formatTime(time));
        }
    }

    private static int[] toTime(String text) {
        int[] time = new int[2];
        if (text == null) {
            return time;
        }
        String[] parts = text.trim().split(":");
        try {
            for (int i = 0; i < 2 && i < parts.length; i++) {
                time[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return new int[2];
        }
        return time;
    }

    private static String formatTime(int[] time) {
        return String.format("%02d:%02d", time[0], time[1]);
    }

    /** A period in which the device stays awake. */
    @JSONType(naming = PropertyNamingStrategy.PascalCase)
    public static class NoSleepTimeSection {

        private boolean enable;
        private String startTime;
        private String endTime;
        private int weekMask;

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public int getWeekMask() {
            return weekMask;
        }

        public void setWeekMask(int weekMask) {
            this.weekMask = weekMask;
        }
    }
}
