package app.misc;

import com.lib.sdk.bean.alarm.AlarmInfo;

/**
 * Names of the files an alarm's video is downloaded to (inside the device's download folder): one
 * per device and alarm start time, so a finished download is found again; the temporary name is
 * the file while it is still being written.
 */
public final class AlarmFileNames {

    private AlarmFileNames() {
    }

    public static String getFileName(String devId, AlarmInfo alarmInfo, boolean temp) {
        String time = alarmInfo.getStartTime() == null ? alarmInfo.getId() : alarmInfo.getStartTime();
        String name = devId + "_" + alarmInfo.getChannel() + "_" + time.replace(" ", "_").replace(":", "_").replace("-", "_") + ".mp4";
        return temp ? name + ".temp" : name;
    }
}
