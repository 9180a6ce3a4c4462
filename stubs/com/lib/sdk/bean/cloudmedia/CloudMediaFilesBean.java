// Stand-in for the device SDK's data class CloudMediaFilesBean (the cloud recordings of one day).
package com.lib.sdk.bean.cloudmedia;

import com.lib.sdk.struct.H264_DVR_FILE_DATA;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CloudMediaFilesBean {

    /** The day searched. */
    public final Calendar searchDay;
    public List<CloudMediaFileInfoBean> fileList = new ArrayList<>();

    public CloudMediaFilesBean(Calendar searchDay) {
        this.searchDay = searchDay;
    }

    /** The recording whose span holds time ("yyyy-MM-dd HH:mm:ss"), or null. */
    public CloudMediaFileInfoBean getContain(String time) {
        Date t = CloudMediaFileInfoBean.parse(time);
        if (t == null || fileList == null) {
            return null;
        }
        for (CloudMediaFileInfoBean file : fileList) {
            Date start = file.getStartTimeByYear();
            Date end = file.getEndTimeByYear();
            if (start != null && end != null && !t.before(start) && !t.after(end)) {
                return file;
            }
        }
        return null;
    }

    /** The recordings as device record entries, with their start as the file name. */
    public List<H264_DVR_FILE_DATA> cloudMediaInfoToH264FileData() {
        List<H264_DVR_FILE_DATA> records = new ArrayList<>();
        if (fileList == null) {
            return records;
        }
        for (CloudMediaFileInfoBean file : fileList) {
            Date start = file.getStartTimeByYear();
            Date end = file.getEndTimeByYear();
            if (start == null || end == null) {
                continue;
            }
            H264_DVR_FILE_DATA data = new H264_DVR_FILE_DATA();
            data.st_3_beginTime.setTime(start);
            data.st_4_endTime.setTime(end);
            byte[] name = file.startTime.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(name, 0, data.st_2_fileName, 0, Math.min(name.length, data.st_2_fileName.length - 1));
            records.add(data);
        }
        return records;
    }
}
