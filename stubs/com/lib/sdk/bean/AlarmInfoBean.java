// Stand-in for the device SDK's data class AlarmInfoBean (the alarm configuration document, e.g. Alarm.PIR and Detect.MotionDetect).
package com.lib.sdk.bean;

public class AlarmInfoBean {
    public boolean Enable;
    /** Sensitivity of the detection, 1 (low) to 6 (high); motion detection only (null: not written). */
    public Integer Level;
    public int AlarmType;
    public float PIRCheckTime;
    public int PirSensitive;
    public EventHandler EventHandler;
    public PirTimeSections PirTimeSection;

    public static class EventHandler {
        /** Whether an alarm is pushed to the phone as a message. */
        public boolean MessageEnable;
        public boolean SnapEnable;
        public String SnapShotMask;
        public boolean RecordEnable;
        public String RecordMask;
        public int RecordLatch;
        public boolean VoiceEnable;
        public int VoiceType;
        public boolean AlarmOutEnable;
        public int AlarmOutLatch;
        public String[][] TimeSection;
    }

    public static class PirTimeSections {
        public PirTimeSection PirTimeSectionOne;
        public PirTimeSection PirTimeSectionTwo;

        public static class PirTimeSection {
            public boolean Enable;
            public String StartTime;
            public String EndTime;
            public int WeekMask;
        }
    }
}
