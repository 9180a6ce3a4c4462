/*
 * Turns each start command into one download. onStartCommand checks the extra, listed swaps in the
 * shared list entry, and start gives that entry a fresh sequence number, records it in running and
 * calls the SDK. Results come back through OnFunSDKResult, where msg.what separates progress from
 * completion and ex.seq finds the entry. The service stops itself once a completion leaves running
 * empty, and onDestroy passes the id from onCreate to FunSDK.UnRegUser.
 */
package com.sydevia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.cloud.CloudDirectory;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.main.DataCenter;
import com.sydevia.activity.DownloadTaskActivity;
import com.sydevia.data.DownloadInfo;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.codec.ByteCodec;
import app.media.file.data.bean.RecordLenType;

/**
 * Downloads recordings to the phone: each start carries one DownloadInfo ("download_info") of an
 * H264_DVR_FILE_DATA. A long recording comes from the device's storage, a short one (an alarm
 * clip) from the cloud. The entry of DataCenter's download list with the same file name follows
 * the download (state 1 waiting for data, 2 with progress, 3 done, 7 failed) and is posted on the
 * EventBus after each change.
 */
public class VideoDownLoadService extends Service implements IFunSDKResult {

    /**
     * Id from FunSDK.GetId, with this service passed as the receiver; every SDK call in this class
     * carries it.
     */
    private int userId;
    /**
     * Counter for request sequences; it starts at 0, so the first download gets 1.
     */
    private int nextSeq;
    /**
     * Downloads in progress, keyed by sequence number; an entry leaves only when its completion
     * message arrives.
     */
    private final Map<Integer, DownloadInfo<H264_DVR_FILE_DATA>> running = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        userId = FunSDK.GetId(0, this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        Object extra = intent == null ? null : intent.getSerializableExtra("download_info");
        // Anything else is ignored, including a null intent. START_NOT_STICKY keeps the system
        // from restarting the service with a null intent after it is killed.
        if (extra instanceof DownloadInfo && ((DownloadInfo<?>) extra).getObj() instanceof H264_DVR_FILE_DATA) {
            start(listed((DownloadInfo<H264_DVR_FILE_DATA>) extra));
        }
        return START_NOT_STICKY;
    }

    /** The entry of the download list for the same file (the one the screens show), else info itself. */
    @SuppressWarnings("unchecked")
    private DownloadInfo<H264_DVR_FILE_DATA> listed(DownloadInfo<H264_DVR_FILE_DATA> info) {
        int index = DownloadTaskActivity.getDownloadIndex(info.getFileName());
        List<DownloadInfo> list = DataCenter.getInstance().getDownloadInfos();
        // Updating the listed object rather than the deserialized copy lets screens that hold the
        // list see the progress; index -1 falls back to the copy.
        return index >= 0 ? (DownloadInfo<H264_DVR_FILE_DATA>) list.get(index) : info;
    }

    private void start(DownloadInfo<H264_DVR_FILE_DATA> info) {
        H264_DVR_FILE_DATA file = info.getObj();
        // Data is written to the temporary name when one is set, and renamed to the final name on
        // success.
        String path = info.getTempFileName() != null && !info.getTempFileName().isEmpty() ? info.getTempFileName() : info.getFileName();
        int seq = ++nextSeq;
        running.put(seq, info);
        info.setDownloadState(1);
        info.mIsDownloading = true;
        EventBus.getDefault().post(info);
        if (file.getRecordLenType() == RecordLenType.RECORD_LEN_SHORT) {
            // begin and end are seconds, cast to int, from the millisecond values of
            // st_3_beginTime and st_4_endTime.
            int begin = (int) (file.st_3_beginTime.getTime().getTime() / 1000);
            int end = (int) (file.st_4_endTime.getTime().getTime() / 1000);
            CloudDirectory.DownloadMediaByTime(userId, info.getDevId(), file.st_0_ch, begin, end, path, seq);
        } else {
            // The long-recording path sends the file record packed by ByteCodec.pack.
            FunSDK.DevDowonLoadByFile(userId, info.getDevId(), ByteCodec.pack(file), path, seq);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Messages without content carry no sequence and are ignored.
        if (ex == null) {
            return 0;
        }
        if (msg.what == EUIMSG.DOWNLOAD_PROGRESS) {
            DownloadInfo<H264_DVR_FILE_DATA> info = running.get(ex.seq);
            // Progress for an unknown sequence, such as one that has already completed, is
            // dropped.
            if (info != null) {
                info.setDownloadState(2);
                info.setProgress(msg.arg1);
                EventBus.getDefault().post(info);
            }
        } else if (msg.what == EUIMSG.DOWNLOAD_DONE) {
            DownloadInfo<H264_DVR_FILE_DATA> info = running.remove(ex.seq);
            if (info != null) {
                // A negative arg1 means failure.
                boolean ok = msg.arg1 >= 0;
                if (ok && info.getTempFileName() != null && !info.getTempFileName().isEmpty()) {
                    // A failed rename also counts as failure, so the entry never shows done while
                    // the data is still under the temporary name.
                    ok = new File(info.getTempFileName()).renameTo(new File(info.getFileName()));
                }
                info.mIsDownloading = false;
                info.setDownloadState(ok ? 3 : 7);
                info.setProgress(ok ? 100 : 0);
                // The file record's own downloadStatus is kept in step with the entry's state.
                info.getObj().downloadStatus = ok ? 3 : 7;
                EventBus.getDefault().post(info);
            }
            // Checked even when the sequence was unknown, so a completion with no matching entry
            // can also stop an idle service.
            if (running.isEmpty()) {
                stopSelf();
            }
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        FunSDK.UnRegUser(userId);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
