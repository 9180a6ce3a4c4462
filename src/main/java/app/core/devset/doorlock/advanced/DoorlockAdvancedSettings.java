/*
 * Holds the door lock's advanced settings as plain public fields in three groups: record, capture
 * and power. Callers fill and read the fields directly, and nothing here checks ranges or nulls.
 */
package app.core.devset.doorlock.advanced;

/** The door lock's advanced settings as the screen saves them in one go. */
public class DoorlockAdvancedSettings {

    /**
     * Stays null until a caller assigns it, because the class never creates any of the three
     * groups itself.
     */
    public RecordSettings recordSettings;
    public CaptureSettings captureSettings;
    public PowerSettings powerSettings;

    public static class RecordSettings {
        /** 0 poorest .. 5 best. */
        public int quality;
        /** 0 always record, 1 smart record. */
        public int type;
        /** Seconds recorded for an alarm. */
        public int length;
        public boolean localSave;
    }

    public static class CaptureSettings {
        /** 0 poorest .. 5 best. */
        public int quality;
        public int priority;
        public boolean localSave;
    }

    public static class PowerSettings {
        /** 0 woken with the device, 1 smart wake. */
        public int wifiWake;
        /** 0 always awake, 1 smart wake. */
        public int externalPower;
        /** Seconds between pushes. */
        public int pushInterval;
        public boolean lowBatteryPush;
    }
}
