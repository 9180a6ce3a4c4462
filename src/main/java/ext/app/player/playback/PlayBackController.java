/*
 * Searches a device channel's recordings for one day and plays them from a chosen time.
 * searchRecords fills the shared findInfo with the whole day, clears the day map and fires one SDK
 * search per file type; onFilesFound marks the minutes each answer covers in one row and, after
 * the last answer, closes the loading dialog and hands the map, or null, to the play state
 * listener. seekToTime then builds a play request from findInfo's day, file type and stream type
 * and starts a network record play under the same userId. SDK messages also carry play errors, the
 * playing time and multi-lens zoom factors, which go to the matching listeners before the base
 * player sees them.
 */
package ext.app.player.playback;

import android.content.Context;
import android.os.Message;
import android.view.ViewGroup;

import com.lib.EFUN_ERROR;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.MultiLensParam;
import com.ui.media.VideoWndCtrl;

import java.util.Calendar;

import app.codec.ByteCodec;
import app.core.record.search.PlayBackFragmentBase;
import app.listener.OnFishEyeListener;
import app.main.monitor.preview.presenter.LensRequester;
import app.media.PlayerInfo;
import app.playback.AbstractVideoPlayer;
import app.widget.dialog.loading.LoadingDialog;

/**
 * Player of a device's card recordings by time: searches a day's recordings (reported to the
 * play state listener as a day map, char[2][1440]: row 0 normal, row 1 alarm recordings, one
 * slot per minute, non-zero where a recording is) and plays them from a time of that day.
 */
public class PlayBackController extends AbstractVideoPlayer<PlayerInfo> {

    /** Minutes of a day: the slots of a row of the day map. */
    public static final int DAY_MINUTES = 24 * 60;

    /** Record file types of normal recordings; other types are alarm recordings. */
    private static final int[] NORMAL_TYPES = {7, 17};

    /**
     * The object passed in, changed in place by every search; seekToTime reads its day, file type
     * and stream type.
     */
    private final H264_DVR_FINDINFO findInfo;
    /**
     * Handle through which the SDK's answers reach this controller; it is also the seq and player
     * id of each play.
     */
    private final int userId;
    private String devId;
    private int channel;
    /**
     * Kept across plays and applied to each new play handle.
     */
    private int playSpeed;
    /**
     * Searches of the current searchRecords call still to answer.
     */
    private int pendingSearches;
    /**
     * Row of dayMap the current searches mark.
     */
    private int searchRow;
    /**
     * Replaced by an empty map on each searchRecords.
     */
    private char[][] dayMap;
    private PlayBackFragmentBase.OnSelectionChangedListener playStateListener;
    private OnFishEyeListener fishEyeListener;
    private LensRequester.OnLensListener lensListener;
    /** The zoom factor the frames of a multi-lens recording last reported (-1: none yet). */
    private float lastLensTimes = -1;

    public PlayBackController(Context context, int count, ViewGroup parent, H264_DVR_FINDINFO findInfo, String devId) {
        super(context, count, parent);
        // A null findInfo is replaced by a fresh one, so the field is never null.
        this.findInfo = findInfo == null ? new H264_DVR_FINDINFO() : findInfo;
        this.devId = devId;
        this.channel = this.findInfo.st_0_nChannelN0;
        this.userId = FunSDK.GetId(0, this);
    }

    /** Plays devId's channel from now on; what plays stops when the device changes. */
    public void setDeviceChannel(String devId, int channel) {
        // Only a change to another, non-null device stops the play; a new channel alone takes
        // effect at the next seek.
        if (devId != null && !devId.equals(this.devId)) {
            stopPlay();
        }
        this.devId = devId;
        setChannel(channel);
    }

    public void setChannel(int channel) {
        this.channel = channel;
        findInfo.st_0_nChannelN0 = channel;
    }

    /** The window (channel index) the played stream is shown for. */
    public void setWindowIndex(int index) {
        // Before the first play there is no info and the index is dropped.
        if (info != null) {
            info.index = index;
        }
    }

    /** Searches all recordings of the day {year, month (1-12), day}. */
    public void searchByDate(int[] date) {
        // No types: one search of file type 0, marking row 0.
        searchRecords(date);
    }

    /** Searches the recordings of the given file types (none: all) of the day {year, month (1-12), day}. */
    public void searchRecords(int[] date, int... types) {
        findInfo.st_2_startTime.st_0_dwYear = date[0];
        findInfo.st_2_startTime.st_1_dwMonth = date[1];
        findInfo.st_2_startTime.st_2_dwDay = date[2];
        findInfo.st_2_startTime.st_3_dwHour = 0;
        findInfo.st_2_startTime.st_4_dwMinute = 0;
        findInfo.st_2_startTime.st_5_dwSecond = 0;
        findInfo.st_3_endTime.st_0_dwYear = date[0];
        findInfo.st_3_endTime.st_1_dwMonth = date[1];
        findInfo.st_3_endTime.st_2_dwDay = date[2];
        findInfo.st_3_endTime.st_3_dwHour = 23;
        findInfo.st_3_endTime.st_4_dwMinute = 59;
        findInfo.st_3_endTime.st_5_dwSecond = 59;
        findInfo.st_0_nChannelN0 = channel;
        // Each search starts from an empty map, so the result holds only this day's recordings.
        dayMap = new char[2][DAY_MINUTES];
        int[] asked = types == null || types.length == 0 ? new int[]{0} : types;
        // All searches of one call mark the same row: asking types 7 and 3 marks row 0 because 7
        // is a normal type, while asking only 3 marks row 1.
        searchRow = types == null || types.length == 0 || isNormal(types) ? 0 : 1;
        pendingSearches = asked.length;
        for (int i = 0; i < asked.length; i++) {
            // findInfo keeps the last asked type afterwards, and seekToTime copies it.
            findInfo.st_1_nFileType = asked[i];
            // The index i goes with each request; the answers come back through OnFunSDKResult.
            FunSDK.DevFindFile(userId, devId, ByteCodec.pack(findInfo), 512, 10000, i);
        }
    }

    private static boolean isNormal(int[] types) {
        for (int t : types) {
            for (int n : NORMAL_TYPES) {
                if (t == n) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Plays the searched day from timeTick (seconds from its midnight); time is the same moment
     * in seconds as FunSDK.ToTimeType counts. file: the recording holding it, when known (its end
     * then ends the play), else null: the day's recordings play to its end.
     */
    public void seekToTime(int timeTick, int time, H264_DVR_FILE_DATA file) {
        // Any play running is stopped before the new one starts.
        stopPlay();
        Calendar from = Calendar.getInstance();
        from.setTime(findInfo.st_2_startTime.getTime());
        // The searched day's start plus timeTick: timeTick 3600 starts at 01:00:00 of that day.
        from.add(Calendar.SECOND, timeTick);
        H264_DVR_FINDINFO play = new H264_DVR_FINDINFO();
        play.st_0_nChannelN0 = channel;
        play.st_1_nFileType = findInfo.st_1_nFileType;
        play.st_6_StreamType = findInfo.st_6_StreamType;
        play.st_2_startTime.setTime(from.getTime());
        if (file != null) {
            play.st_3_endTime.setTime(file.st_4_endTime.getTime());
        } else {
            play.st_3_endTime.setTime(findInfo.st_3_endTime.getTime());
        }
        PlayerInfo playerInfo = new PlayerInfo(devId, channel, info != null ? info.index : 0, play.st_6_StreamType);
        playerInfo.seq = userId;
        playerInfo.playerId = userId;
        // playerInfo goes to the base player before the SDK call sets its play handle.
        super.startPlay(playerInfo);
        isExitDialog = false;
        playerInfo.lPlayHandle = FunSDK.MediaNetRecordPlayByTime(userId, devId, ByteCodec.pack(play), videoWnd.obtainSurfaceView(0), userId);
        playerInfo.isPaused = 0;
        // A zero handle means the play did not start: the play state is set and no speed is
        // applied.
        if (playerInfo.lPlayHandle == 0) {
            setPlayState(1);
            return;
        }
        // The kept speed is applied to each new handle; 0 needs no call.
        if (playSpeed != 0) {
            FunSDK.MediaSetPlaySpeed(playerInfo.lPlayHandle, playSpeed, 0);
        }
    }

    /** 0 normal speed, positive faster, negative slower. */
    public int getPlaySpeed() {
        return playSpeed;
    }

    public void setPlaySpeed(int speed) {
        playSpeed = speed;
        // Without a running play the speed is only kept, for the next seekToTime.
        if (info != null && info.lPlayHandle != 0) {
            FunSDK.MediaSetPlaySpeed(info.lPlayHandle, speed, 0);
        }
    }

    /** Told the day map of a search (null when the day holds none) and the device's errors. */
    public void setPlayStateListener(PlayBackFragmentBase.OnSelectionChangedListener listener) {
        this.playStateListener = listener;
    }

    /** Told the time being played. */
    public void setFishEyeListener(OnFishEyeListener listener) {
        this.fishEyeListener = listener;
    }

    /** Told the zoom factor of a multi-lens recording each time its frames report another one. */
    public void setOnLensListener(LensRequester.OnLensListener listener) {
        this.lensListener = listener;
    }

    /** Told the gestures on the video window. */
    public void setVideoEventListener(VideoWndCtrl.OnWndListener listener) {
        videoWnd.setOnWndListener(listener);
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        if (message.what == EUIMSG.DEV_FIND_FILE) {
            onFilesFound(message, msgContent);
            return 0;
        }
        // A message carrying multi-lens parameters, handled only when a listener is set and the
        // data runs past the header.
        if (message.what == 5548 && lensListener != null && msgContent != null && msgContent.pData != null
                && msgContent.pData.length > 8) {
            // the lens parameters follow an 8-byte header, as the player reads them
            MultiLensParam param = new MultiLensParam();
            byte[] body = new byte[msgContent.pData.length - 8];
            System.arraycopy(msgContent.pData, 8, body, 0, body.length);
            ByteCodec.unpack(param, body);
            // Reported only when the zoom factor changes; starting lastLensTimes at -1 means the
            // first factor is normally reported.
            if (param.st_4_times != lastLensTimes) {
                lastLensTimes = param.st_4_times;
                java.util.ArrayList<Float> scales = new java.util.ArrayList<>();
                scales.add(param.st_4_times);
                lensListener.onLensScaleUpdated(devId, scales);
            }
        }
        // A failed play reaches the play state listener as a device message.
        if (message.what == EUIMSG.MEDIA_PLAY && message.arg1 < 0 && playStateListener != null) {
            playStateListener.onDeviceMessage(message, msgContent);
        }
        if (message.what == EUIMSG.MEDIA_PLAY_INFO && message.arg1 >= 0 && msgContent != null
                && msgContent.str != null && fishEyeListener != null) {
            // "yyyy-MM-dd HH:mm:ss" split into {"yyyy", "MM", "dd"} and {"HH", "mm", "ss"}.
            String[] parts = msgContent.str.trim().split(" ");
            // A time text that does not split into exactly a date and a time is ignored.
            if (parts.length == 2) {
                fishEyeListener.onPlayTimeChanged(parts[0].split("-"), parts[1].split(":"));
            }
        }
        // Every message, handled here or not, also goes to the base player.
        return super.OnFunSDKResult(message, msgContent);
    }

    /** A search's answer; once the last is in, the screen's "Searching" wait ends. */
    private void onFilesFound(Message message, MsgContent content) {
        // Any failure other than no data ends the search at once: pending answers stop counting
        // and the listener gets the error instead of a map.
        if (message.arg1 < 0 && message.arg1 != EFUN_ERROR.EE_NO_DATA) {
            pendingSearches = 0;
            LoadingDialog.getInstance(context).dismiss();
            if (playStateListener != null) {
                playStateListener.onDeviceMessage(message, content);
            }
            return;
        }
        if (message.arg1 > 0 && content != null && content.pData != null && dayMap != null) {
            // content.arg3 records are unpacked from pData.
            H264_DVR_FILE_DATA[] files = new H264_DVR_FILE_DATA[content.arg3];
            for (int i = 0; i < files.length; i++) {
                files[i] = new H264_DVR_FILE_DATA();
            }
            ByteCodec.unpackObjects(files, content.pData);
            for (H264_DVR_FILE_DATA f : files) {
                // Seconds become minute slots, with 1 taken off the end so a recording ending on a
                // full minute does not mark the next: one from second 5400 to 5460 marks only slot
                // 90.
                int first = (int) (f.getLongStartTime() / 60);
                int last = (int) Math.min(DAY_MINUTES - 1, (f.getLongEndTime24Hours() - 1) / 60);
                // Clamped to the day, so slots before 0 or after 1439 are never written.
                for (int m = Math.max(0, first); m <= last; m++) {
                    dayMap[searchRow][m] = 1;
                }
            }
        }
        // Answers of no data or zero records count as finished too; only the last one reports.
        if (--pendingSearches > 0) {
            return;
        }
        LoadingDialog.getInstance(context).dismiss();
        boolean any = false;
        if (dayMap != null) {
            for (char[] row : dayMap) {
                for (char c : row) {
                    any |= c != 0;
                }
            }
        }
        if (playStateListener != null) {
            playStateListener.onSearchResult(any ? dayMap : null, true);
        }
    }
}
