/*
 * Builds file names either from a recording's times or from an alarm's device, channel and start
 * time, so the same input always yields the same name.
 */
package app.misc;

import com.lib.sdk.bean.alarm.AlarmInfo;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Names of the files recordings are saved to: an alarm's video (inside the device's download
 * folder, one per device and alarm start time, so a finished download is found again; the
 * temporary name is the file while it is still being written) and a device recording's video or
 * thumbnail.
 */
public final class AlarmFileNames {

    private AlarmFileNames() {
    }

    /**
     * Name of a file made from a device recording: its start time ("yyyyMMddHHmmss"), with
     * withEnd also its end time ("_HHmmss"); type 1 is its thumbnail (".jpg"), others the video
     * (".mp4").
     */
    public static String buildFileName(H264_DVR_FILE_DATA file, int type, boolean withEnd) {
        // New formatters are made on each call because SimpleDateFormat keeps state between calls.
        // Locale.ENGLISH keeps the digits ASCII whatever the phone's language.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        SimpleDateFormat time = new SimpleDateFormat("HHmmss", Locale.ENGLISH);
        String name = day.format(file.st_3_beginTime.getTime());
        if (withEnd) {
            name += "_" + time.format(file.st_4_endTime.getTime());
        }
        return name + (type == 1 ? ".jpg" : ".mp4");
    }

    public static String getFileName(String devId, AlarmInfo alarmInfo, boolean temp) {
        // Without a start time, the alarm id takes its place. Spaces, colons and dashes become
        // underscores, so a time text "A-B C:D" on device d, channel 0, gives d_0_A_B_C_D.mp4.
        String time = alarmInfo.getStartTime() == null ? alarmInfo.getId() : alarmInfo.getStartTime();
        String name = devId + "_" + alarmInfo.getChannel() + "_" + time.replace(" ", "_").replace(":", "_").replace("-", "_") + ".mp4";
        return temp ? name + ".temp" : name;
    }
}
