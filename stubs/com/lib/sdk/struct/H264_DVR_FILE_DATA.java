// Stand-in for the device SDK (com.lib.sdk.struct): a fixed-layout struct that app.codec.ByteCodec
// packs by reflection; the "st_N_" fields are its layout, in the order of their names.
package com.lib.sdk.struct;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class H264_DVR_FILE_DATA implements Serializable {
    public int st_0_ch;
    public int st_1_size;
    public byte[] st_2_fileName = new byte[108];
    public H264_DVR_TIME st_3_beginTime = new H264_DVR_TIME();
    public H264_DVR_TIME st_4_endTime = new H264_DVR_TIME();

    /** Download state the app keeps on the record (not part of the layout). */
    public int downloadStatus;

    /** Short (alarm clip) or long recording, kept by the app (not part of the layout). */
    public app.media.file.data.bean.RecordLenType recordLenType;

    public app.media.file.data.bean.RecordLenType getRecordLenType() {
        return recordLenType;
    }

    public void setRecordLenType(app.media.file.data.bean.RecordLenType recordLenType) {
        this.recordLenType = recordLenType;
    }

    /** Start time in seconds from midnight of the record's day (the unit the time ruler and lists use). */
    public long getLongStartTime() {
        H264_DVR_TIME t = st_3_beginTime;
        return t.st_3_dwHour * 3600L + t.st_4_dwMinute * 60L + t.st_5_dwSecond;
    }

    /** End time in seconds from midnight of the start day, cut at 24:00 when the record runs into the next day. */
    public long getLongEndTime24Hours() {
        long end = (st_4_endTime.getTime().getTime() - st_3_beginTime.getTime().getTime()) / 1000 + getLongStartTime();
        return Math.min(end, 24 * 3600L);
    }

    public String getFileName() {
        int n = 0;
        while (n < st_2_fileName.length && st_2_fileName[n] != 0) {
            n++;
        }
        return new String(st_2_fileName, 0, n, java.nio.charset.StandardCharsets.UTF_8);
    }

    public String getStartDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(st_3_beginTime.getTime());
    }

    public String getStartTimeOfDay() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(st_3_beginTime.getTime());
    }

    public String getEndTimeOfDay() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(st_4_endTime.getTime());
    }
}
