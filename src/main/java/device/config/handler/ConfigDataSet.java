/*
 * Holds configuration values as three public, mutable groups of fields: a schedule, a start/end
 * range with an enabled flag, and a set of limits. No code here checks, fills or links them.
 */
package device.config.handler;

public class ConfigDataSet {

    public ConfigSchedule schedule;
    public ConfigRange range;
    public ConfigLimits limits;



    public static class ConfigSchedule {
        public int hour;
        public int minute;
        public int duration;
        public boolean repeat;
    }

    public static class ConfigRange {
        public int start;
        public int end;
        public boolean isEnabled;
    }

    public static class ConfigLimits {
        public int minValue;
        public int maxValue;
        public int step;
        public boolean enabled;
        public int count;
        public boolean active;
        public boolean autoMode;
    }
}
