/*
 * Keeps the record files found on a device for one channel and day and answers time lookups over
 * them. addRecordFiles starts one SDK search per file type under this object's userId; every
 * answer comes back through OnFunSDKResult, which collects unique files into found and counts
 * pending down. When the last answer arrives, found replaces records, reload sorts them by start
 * and resets current, and the listener gets a copy; a device error instead empties records and
 * reports the message. The lookups then read records and move current, and download queues a
 * record on the shared download list and starts the download service.
 */
package ext.app.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.lib.EFUN_ERROR;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.sydevia.activity.DownloadTaskActivity;
import com.sydevia.data.DownloadInfo;
import com.sydevia.service.VideoDownLoadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.codec.ByteCodec;
import app.core.record.search.PlayBackFragmentBase;
import app.media.file.data.bean.RecordLenType;
import app.misc.AlarmFileNames;

/**
 * The record files of one device channel and day, as a record list shows them: searched on the
 * device's storage (by file type), kept and shown oldest first, with the record being played
 * (current). A search ends in the listener's onSearchResult (the records)
 * or onDeviceMessage (a device error).
 */
public class FileIndex implements IFunSDKResult {

    /**
     * Most records asked of the device in one search.
     */
    public static final int MAX_FILES = 512;

    /**
     * Replaced and sorted under its own lock; the listener only ever receives a copy.
     */
    public final List<H264_DVR_FILE_DATA> records = new ArrayList<>();
    public String devId;
    /** 0: device storage, 1: cloud (thumbnails come from there). */
    public int dataType;
    /** Whether records is newest first: never, the list is kept oldest first. */
    public boolean reversed;
    /**
     * Index into records of the record being played; reload and the time lookups set it.
     */
    private int current;
    private final Activity activity;
    private final PlayBackFragmentBase.OnSelectionChangedListener listener;
    private final int userId;
    /**
     * Results of the running searches, collected until the last answer arrives.
     */
    private final List<H264_DVR_FILE_DATA> found = new ArrayList<>();
    /**
     * Searches of the current addRecordFiles call still to answer.
     */
    private int pending;

    public FileIndex(Activity activity, PlayBackFragmentBase.OnSelectionChangedListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Registers this as the receiver of the SDK's answers; userId is the handle every search
        // is made with.
        this.userId = FunSDK.GetId(0, this);
    }

    private static long startOf(H264_DVR_FILE_DATA f) {
        // Whole seconds since 1970, the unit indexOfTime compares with.
        return f.st_3_beginTime.getTime().getTime() / 1000;
    }

    private static long endOf(H264_DVR_FILE_DATA f) {
        return f.st_4_endTime.getTime().getTime() / 1000;
    }

    /**
     * Time of day in the default time zone: an instant at 13:05:30 gives 47130.
     */
    private static long secondOfDay(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        return c.get(Calendar.HOUR_OF_DAY) * 3600L + c.get(Calendar.MINUTE) * 60L + c.get(Calendar.SECOND);
    }

    /** The list keeps its order (oldest first, the newest last, where seekToLastRecord goes). */
    public void setReverseOrder(boolean reverse) {
    }

    /** Sorts the records by their start and starts again at the first one. */
    public void reload() {
        synchronized (records) {
            // Ascending by start; Collections.sort is stable, so records starting in the same
            // second keep their order.
            Collections.sort(records, (a, b) -> Long.compare(startOf(a), startOf(b)));
        }
        current = 0;
    }

    /** Searches devId's records of channel on date's day with file type (0: all). */
    public void addRecordFile(String devId, int channel, Date date, int streamType, int fileType) {
        // fileType goes in as mediaType with no further types, so exactly one search with that
        // type runs.
        addRecordFiles(devId, channel, date, streamType, fileType);
    }

    /** Searches devId's records of channel on date's day, one search per file type; the results are joined. */
    public void addRecordFiles(String devId, int channel, Date date, int streamType, int mediaType, int... fileTypes) {
        this.devId = devId;
        // A new search drops the results of any earlier one still collecting.
        found.clear();
        // With no file types given, one search runs with mediaType as its file type.
        int[] types = fileTypes == null || fileTypes.length == 0 ? new int[]{mediaType} : fileTypes;
        pending = types.length;
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        for (int i = 0; i < types.length; i++) {
            H264_DVR_FINDINFO find = new H264_DVR_FINDINFO();
            find.st_0_nChannelN0 = channel;
            find.st_1_nFileType = types[i];
            find.st_6_StreamType = streamType;
            // Only the date of the start is set; its time fields stay as a new H264_DVR_FINDINFO
            // has them, while the end is the day's last second.
            find.st_2_startTime.st_0_dwYear = day.get(Calendar.YEAR);
            find.st_2_startTime.st_1_dwMonth = day.get(Calendar.MONTH) + 1;
            find.st_2_startTime.st_2_dwDay = day.get(Calendar.DAY_OF_MONTH);
            find.st_3_endTime.st_0_dwYear = day.get(Calendar.YEAR);
            find.st_3_endTime.st_1_dwMonth = day.get(Calendar.MONTH) + 1;
            find.st_3_endTime.st_2_dwDay = day.get(Calendar.DAY_OF_MONTH);
            find.st_3_endTime.st_3_dwHour = 23;
            find.st_3_endTime.st_4_dwMinute = 59;
            find.st_3_endTime.st_5_dwSecond = 59;
            // The search index i goes with each request; every answer arrives at OnFunSDKResult.
            FunSDK.DevFindFile(userId, devId, ByteCodec.pack(find), MAX_FILES, 10000, i);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (msg.what != EUIMSG.DEV_FIND_FILE) {
            return 0;
        }
        // A positive arg1 with data: ex.arg3 records are unpacked from pData.
        if (msg.arg1 > 0 && ex != null && ex.pData != null) {
            H264_DVR_FILE_DATA[] files = new H264_DVR_FILE_DATA[ex.arg3];
            for (int i = 0; i < files.length; i++) {
                files[i] = new H264_DVR_FILE_DATA();
            }
            ByteCodec.unpackObjects(files, ex.pData);
            for (H264_DVR_FILE_DATA f : files) {
                boolean known = false;
                for (H264_DVR_FILE_DATA g : found) {
                    // Matched by file name against everything found so far, so a file returned by
                    // two type searches, or twice in one answer, is kept once.
                    known |= f.getFileName().equals(g.getFileName());
                }
                if (!known) {
                    found.add(f);
                }
            }
        } else if (msg.arg1 < 0 && msg.arg1 != EFUN_ERROR.EE_NO_DATA) {
            pending = 0;
            synchronized (records) {
                records.clear();
            }
            if (listener != null) {
                listener.onDeviceMessage(msg, ex);
            }
            return 0;
        }
        // An answer of no data or of zero records still counts as a finished search; only the last
        // one publishes.
        if (--pending > 0) {
            return 0;
        }
        synchronized (records) {
            records.clear();
            records.addAll(found);
        }
        // reload sorts the new records and makes the first one current.
        reload();
        if (listener != null) {
            // A copy, so later searches do not change the list the listener holds.
            listener.onSearchResult(new ArrayList<>(records), true);
        }
        return 0;
    }

    /** The record being played (null: none). */
    public H264_DVR_FILE_DATA getCurrentFile() {
        return current >= 0 && current < records.size() ? records.get(current) : null;
    }

    /**
     * Makes the record holding time (seconds since 1970; the last record starting before it when
     * none holds it) the current one; its shown position.
     */
    public int indexOfTime(int time) {
        // With starts 100, 200 and 300, time 250 gives 1 and time 50 gives 0.
        int index = 0;
        for (int i = 0; i < records.size(); i++) {
            if (startOf(records.get(i)) <= time) {
                index = i;
            }
        }
        current = index;
        return index;
    }

    /** Index of the record holding the time of day (seconds from midnight), else the first starting after it. */
    public int findIndex(int secondOfDay) {
        for (int i = 0; i < records.size(); i++) {
            H264_DVR_FILE_DATA f = records.get(i);
            // Compares end times of day: with records ending 08:00 and 10:00, 09:00 (32400) gives
            // 1, and a time after every end gives records.size().
            if (secondOfDay(endOf(f)) >= secondOfDay) {
                return i;
            }
        }
        return records.size();
    }

    /** Whether a record holds the time of day given in milliseconds from midnight. */
    public boolean hasRecordAt(long millisOfDay) {
        // Milliseconds are cut to whole seconds; both a record's start and end second count as
        // inside it.
        long second = millisOfDay / 1000;
        for (H264_DVR_FILE_DATA f : records) {
            if (secondOfDay(startOf(f)) <= second && secondOfDay(endOf(f)) >= second) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shown position of the record playing at the time of day the player reports, {"HH", "mm", "ss"}
     * (the seconds' first two characters): the last record starting at or before it, made current.
     */
    public int indexOfFile(String[] time) {
        if (time == null || time.length < 3) {
            return current;
        }
        try {
            // Each part is trimmed and the seconds cut to two characters: {"13", "05", "30.5"}
            // gives 47130.
            long second = Integer.parseInt(time[0].trim()) * 3600L + Integer.parseInt(time[1].trim()) * 60L
                    + Integer.parseInt(time[2].trim().substring(0, 2));
            int index = 0;
            for (int i = 0; i < records.size(); i++) {
                if (secondOfDay(startOf(records.get(i))) <= second) {
                    index = i;
                }
            }
            current = index;
            return index;
        } catch (RuntimeException e) {
            return current;
        }
    }

    /**
     * Puts record file on the download list (DataCenter's) and starts its download into the
     * device's download folder; position: its place among the records downloaded together. A
     * file downloaded before is listed as done.
     */
    public void download(int position, H264_DVR_FILE_DATA file) {
        String fileName = MyApplication.getDownloadPath(devId) + File.separator + AlarmFileNames.buildFileName(file, 0, true);
        // A file already on the download list is not queued twice.
        if (DownloadTaskActivity.getDownloadIndex(fileName) != -1) {
            return;
        }
        // Cloud records (dataType 1) are marked short, device records long.
        file.setRecordLenType(dataType == 1 ? RecordLenType.RECORD_LEN_SHORT : RecordLenType.RECORD_LEN_LONG);
        DownloadInfo<H264_DVR_FILE_DATA> info = new DownloadInfo<>(position, devId, file);
        info.setFileName(fileName);
        info.setChnId(file.st_0_ch);
        // Added before the existence check, so a file saved earlier still shows on the download
        // list.
        DataCenter.getInstance().getDownloadInfos().add(info);
        // A non-empty file at the target path counts as done and no download starts.
        if (new File(fileName).length() > 0) {
            info.setDownloadState(3);
            info.setProgress(100);
            return;
        }
        // The download writes to a .temp name beside the target.
        info.setTempFileName(fileName + ".temp");
        info.setDownloadState(0);
        Intent intent = new Intent(activity, VideoDownLoadService.class);
        intent.putExtra("download_info", info);
        activity.startService(intent);
    }
}
