package app.main.player.cloud;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.cloud.CloudDirectory;
import com.lib.sdk.bean.cloudmedia.CloudMediaFileInfoBean;
import com.lib.sdk.bean.cloudmedia.CloudMediaFilesBean;
import com.ui.media.VideoWndCtrl;

import java.util.ArrayList;
import java.util.List;

import app.core.listener.FishEyeFrameListener;
import app.core.record.search.PlayBackFragmentBase;
import app.listener.OnFishEyeListener;
import app.media.PlayerInfo;
import app.media.file.data.bean.RecordLenType;
import app.playback.AbstractVideoPlayer;

/**
 * Player of a device's cloud recordings in one window: searches the recordings of a time range
 * (mediaFiles; the result goes to the selection listener) and plays a range of them. The times it
 * shows go to the play-state listener. Whether the device has a cloud plan is the cloud's answer.
 */
public class PlaybackPresenter extends AbstractVideoPlayer<PlayerInfo> {

    /** The recordings found by the last search. */
    public CloudMediaFilesBean mediaFiles;
    private String devId;
    private int channel;
    private RecordLenType recordLenType = RecordLenType.RECORD_LEN_LONG;
    private final int userId;
    private OnFishEyeListener playStateListener;
    private int playSpeed;
    private base.app.listener.DeviceSwitchListener deviceSwitchListener;
    private PlayBackFragmentBase.OnSelectionChangedListener selectionListener;

    public PlaybackPresenter(Context context, int count, ViewGroup parent, CloudMediaFilesBean mediaFiles, String devId) {
        super(context, count, parent);
        this.mediaFiles = mediaFiles;
        this.devId = devId;
        this.userId = FunSDK.GetId(0, this);
    }

    /** Plays another device from now on; what plays stops. */
    public void setPlaybackDevice(String devId) {
        boolean switched = devId != null && !devId.equals(this.devId);
        if (switched) {
            stopPlay();
            mediaFiles.fileList.clear();
        }
        this.devId = devId;
        if (switched && deviceSwitchListener != null) {
            deviceSwitchListener.onDeviceReady(true);
        }
    }

    /** Told when another device is set to be played. */
    public void setDeviceSwitchListener(base.app.listener.DeviceSwitchListener listener) {
        this.deviceSwitchListener = listener;
    }

    public void setPlayChannel(int channel) {
        this.channel = channel;
    }

    /** Short: only the clips recorded for alarms are searched; long: all cloud recordings. */
    public void setRecordLenType(RecordLenType type) {
        this.recordLenType = type;
    }

    public void setOnPlayStateListener(OnFishEyeListener listener) {
        this.playStateListener = listener;
    }

    public void setOnSelectionChangedListener(PlayBackFragmentBase.OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }

    public void setGestureListener(VideoWndCtrl.OnVideoWndGestureListener listener) {
        videoWnd.setOnViewSimpleGestureListener(listener);
    }

    /** Told the touches and gestures on the video window. */
    public void setVideoEventListener(VideoWndCtrl.OnWndListener listener) {
        videoWnd.setOnWndListener(listener);
    }

    public void setFishEyeFrameListener(FishEyeFrameListener listener) {
        this.frameFishEyeListener = listener;
    }

    /** Shows or hides the video window (hidden while there is nothing to play). */
    public void setListVisible(boolean visible) {
        videoWnd.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Searches the cloud recordings of the record file types given (none: all) between startTime
     * and endTime (seconds); the files end in mediaFiles.
     */
    public void playByTime(int startTime, int endTime, int... types) {
        CloudDirectory.SearchMediaByTime(userId, devId, channel,
                recordLenType == RecordLenType.RECORD_LEN_SHORT ? "Short" : "Main", startTime, endTime, 0, types);
    }

    /** Plays the cloud recordings from startTime to endTime (seconds); 0 when the play started. */
    public int setTimeRange(int startTime, int endTime) {
        if (info != null && info.lPlayHandle != 0) {
            stopPlay();
        }
        PlayerInfo playerInfo = new PlayerInfo(devId, channel, 0, 0);
        playerInfo.seq = userId;
        playerInfo.playerId = userId;
        super.startPlay(playerInfo);
        isExitDialog = false;
        playerInfo.lPlayHandle = FunSDK.MediaCloudRecordPlayV2(userId, devId, channel,
                recordLenType == RecordLenType.RECORD_LEN_SHORT ? "Short" : "Main", startTime, endTime, videoWnd.obtainSurfaceView(0), userId);
        playerInfo.isPaused = 0;
        if (playerInfo.lPlayHandle == 0) {
            setPlayState(1);
            return -1;
        }
        return 0;
    }

    /** Plays devId's channel from now on (what plays stops when the device changes). */
    public void setDeviceChannel(String devId, int channel) {
        setPlaybackDevice(devId);
        setPlayChannel(channel);
    }

    /** The window (channel index) the played stream is shown for. */
    public void setWindowIndex(int index) {
        if (info != null) {
            info.index = index;
        }
    }

    /**
     * Searches the cloud recordings of the record file types given (none: all) of the day {year,
     * month (1-12), day}; the files end in mediaFiles.
     */
    public void searchByDate(int[] date, int... types) {
        int start = FunSDK.ToTimeType(new int[]{date[0], date[1], date[2], 0, 0, 0});
        playByTime(start, start + 24 * 3600 - 1, types);
    }

    /**
     * Plays the searched day's cloud recordings from time (seconds, as FunSDK.ToTimeType counts;
     * timeTick is the same moment in seconds from midnight) to the end of file when given, else
     * to the end of the day.
     */
    public void seekToTime(int timeTick, int time, com.lib.sdk.struct.H264_DVR_FILE_DATA file) {
        int end = file != null ? (int) (file.st_4_endTime.getTime().getTime() / 1000)
                : time - timeTick + 24 * 3600 - 1;
        if (setTimeRange(time, end) == 0 && playSpeed != 0) {
            FunSDK.MediaSetPlaySpeed(info.lPlayHandle, playSpeed, 0);
        }
    }

    /** 0 normal speed, positive faster, negative slower. */
    public int getPlaySpeed() {
        return playSpeed;
    }

    public void setPlaySpeed(int speed) {
        playSpeed = speed;
        if (info != null && info.lPlayHandle != 0) {
            FunSDK.MediaSetPlaySpeed(info.lPlayHandle, speed, 0);
        }
    }

    /** Whether the video window fills the screen. */
    public boolean isFullScreen() {
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return videoWnd.getWidth() >= dm.widthPixels && videoWnd.getHeight() >= dm.heightPixels;
    }

    /** The view the video window is laid in (null when it is in none). */
    public ViewGroup getParentView() {
        return videoWnd.getParent() instanceof ViewGroup ? (ViewGroup) videoWnd.getParent() : null;
    }

    /** The user entered the device's login after a refused one: the search is not repeated, the play state is reset. */
    @Override
    public void onSettingsChanged(int index) {
        isExitDialog = false;
        setPlayState(4);
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        if (message.what == EUIMSG.CLOUD_FILES) {
            onFilesFound(message.arg1, msgContent);
            return 0;
        }
        if (message.what == EUIMSG.MEDIA_PLAY && message.arg1 < 0 && selectionListener != null) {
            selectionListener.onDeviceMessage(message, msgContent);
        }
        if (message.what == EUIMSG.MEDIA_PLAY_INFO && message.arg1 >= 0 && msgContent != null
                && msgContent.str != null && playStateListener != null) {
            // "yyyy-MM-dd HH:mm:ss" split into {"yyyy", "MM", "dd"} and {"HH", "mm", "ss"}.
            String[] parts = msgContent.str.trim().split(" ");
            if (parts.length == 2) {
                playStateListener.onPlayTimeChanged(parts[0].split("-"), parts[1].split(":"));
            }
        }
        return super.OnFunSDKResult(message, msgContent);
    }

    private void onFilesFound(int result, MsgContent content) {
        mediaFiles.fileList.clear();
        if (result >= 0 && content != null && content.str != null) {
            JSONObject root = JSON.parseObject(content.str);
            JSONArray files = root == null ? null : root.getJSONArray("Files");
            if (files != null) {
                List<CloudMediaFileInfoBean> found = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {
                    JSONObject f = files.getJSONObject(i);
                    CloudMediaFileInfoBean bean = new CloudMediaFileInfoBean();
                    bean.startTime = f.getString("StartTime");
                    bean.endTime = f.getString("EndTime");
                    found.add(bean);
                }
                mediaFiles.fileList.addAll(found);
            }
        }
        if (selectionListener != null) {
            selectionListener.onSearchResult(mediaFiles.fileList.isEmpty() ? null : dayMap(), result >= 0);
        }
    }

    /** The minutes of the day (row 0) that the found recordings cover, as the time ruler takes them. */
    private char[][] dayMap() {
        char[][] map = new char[2][24 * 60];
        java.util.Calendar c = java.util.Calendar.getInstance();
        for (CloudMediaFileInfoBean file : mediaFiles.fileList) {
            java.util.Date start = file.getStartTimeByYear();
            if (start == null) {
                continue;
            }
            c.setTime(start);
            int first = c.get(java.util.Calendar.HOUR_OF_DAY) * 60 + c.get(java.util.Calendar.MINUTE);
            int last = Math.min(map[0].length - 1, first + Math.max(0, file.getFileTimeLong() - 1) / 60);
            for (int m = first; m <= last; m++) {
                map[0][m] = 1;
            }
        }
        return map;
    }
}
