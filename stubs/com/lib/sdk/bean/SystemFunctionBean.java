// Stand-in for the device SDK's data class SystemFunctionBean (the SystemFunction document, the device's abilities).
package com.lib.sdk.bean;

public class SystemFunctionBean {
    public AlarmFunction AlarmFunction;
    public OtherFunction OtherFunction;

    public static class AlarmFunction {
        public boolean ConsumerRemote;
        public boolean ManuIntellAlertAlarm;
        public boolean PEAInHumanPed;
        public boolean SensorAlarmCenter;
    }

    public static class OtherFunction {
        public boolean LP4GSupportDoubleLightSwitch;
        public boolean MultiLensThreeSensor;
        public boolean MultiLensTwoSensor;
        public boolean SupportAPPCtrlWifiNVRPairIPC;
        public boolean SupportAPPDeleteDigitalChannel;
        public boolean SupportAppBindFlag;
        public boolean SupportBT;
        public boolean SupportBallTelescopic;
        public boolean SupportCameraWhiteLight;
        public boolean SupportConsSensorAlarmLink;
        public boolean SupportCorridorMode;
        public boolean SupportDetectTrack;
        public boolean SupportDetectTrackInvertDirection;
        public boolean SupportDoorLock;
        public boolean SupportDoubleLightBoxCamera;
        public boolean SupportGetMcuVersion;
        public boolean SupportGunBallTwoSensorPtzLocate;
        public boolean SupportLowLuxMode;
        public boolean SupportOneKeyMaskVideo;
        public boolean SupportQuickReply;
        public boolean SupportScaleThreeLens;
        public boolean SupportScaleTwoLens;
        public boolean SupportTimingSleep;
        public boolean SupprotBaseStationModeChange;
    }
}
