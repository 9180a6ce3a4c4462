/*
 * Drives a per-device alarm list with cloud playback. It searches alarm records day by day through
 * MpsClient, groups them by date and filters them into display rows for the AlarmPlaybackView,
 * then plays, downloads, deletes or uploads the chosen ones. Searches run as a queue of days built
 * by loadDate; each SDK reply arrives in OnFunSDKResult, which feeds handleAlarmData until the
 * queue empties or the 150-alarm cap is hit, and finishSearch then tells the view. Playback goes
 * through one PlaybackPresenter made by initPlayer, whose callbacks update currentBean,
 * currentTime and progress. Cloud info read in setDeviceId fills vidStatus and the per-channel
 * arrays used by the permission helpers.
 */
package com.sydevia.activity.alarm.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMINFO_REQ;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.alarm.AlarmGroup;
import com.lib.sdk.bean.alarm.AlarmInfo;
import com.lib.sdk.bean.alarm.AlarmPicVideoInfo;
import com.lib.sdk.bean.alarm.SearchAlarmInfo;
import com.lib.sdk.bean.cloudmedia.CloudMediaFileInfoBean;
import com.lib.sdk.bean.cloudmedia.CloudMediaFilesBean;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.media.VideoWndCtrl;
import com.xm.device.idr.entity.CallRecordNew;
import com.sydevia.activity.DownloadTaskActivity;
import com.sydevia.activity.cloud_store.CloudMemberData;
import com.sydevia.data.BatchSearchVideoClipInfoReqJson;
import com.sydevia.data.CloudToDiskRequestBody;
import com.sydevia.data.DownloadInfo;
import com.sydevia.data.VidBean;
import com.sydevia.data.VideoClipBean;
import com.sydevia.manager.request.BaseResponse;
import com.sydevia.manager.request.RequestCallBack;
import com.sydevia.service.VideoDownLoadService;
import com.sydevia.upload.UploadManager;

import app.codec.ByteCodec;
import app.device.idr.db.helper.CallRecordDao;
import app.sdk.device.helper.session.CloudSessionHelper;
import app.dialog.DialogHelper;
import app.core.listener.DataCallback;
import app.core.listener.FishEyeFrameListener;
import app.core.listener.OnDeviceEventListener;
import app.listener.OnFishEyeListener;
import app.alarm.push.AlarmPushManager;
import app.core.net.api.ApiFactory;
import app.alarm.push.request.CloudApi;
import app.core.manager.channel.ChannelInfoManager;
import app.core.manager.channel.OnDetectionResultCallback;
import app.main.page.alarm.view.AlarmPlaybackView;
import app.core.record.search.PlayBackFragmentBase;
import app.main.player.cloud.PlaybackPresenter;
import app.misc.ActionLog;
import app.misc.AlarmFileNames;
import app.misc.DeviceTypeUtil;
import app.misc.FileUtils2;
import app.misc.FishEyeFrameCache;
import app.misc.TipDialogHelper;
import app.media.file.data.bean.RecordLenType;
import app.runtime.context.AppContext;
import app.media.PlayerInfo;
import app.widget.dialog.loading.LoadingDialog;
import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.util.TimeUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Response;

/**
 * Registered as the FunSDK result receiver in the constructor and as the play-state, selection and
 * status listener of its PlaybackPresenter in initPlayer. SDK replies and player events therefore
 * all land on this one object and share its public fields.
 */
public class AlarmPicVideoShowPresenter implements IFunSDKResult, OnFishEyeListener, PlayBackFragmentBase.OnSelectionChangedListener, OnDeviceEventListener {

    /**
     * Working date for searches. loadDate replaces it, setPlayRange uses its day when an end time
     * is missing, and getDateRange and searchBefore count days back from it.
     */
    public Calendar calendar;
    public AlarmPlaybackView view;
    public String deviceId;
    /**
     * Handle returned by FunSDK.GetId in the constructor. Every MpsClient and FunSDK request
     * passes it, so the replies come back to OnFunSDKResult on this object.
     */
    public int funSdkId;
    /********** 报警信息 ***********/
    public List<AlarmGroup> alarmGroups;
    /**
     * Rebuilt from alarmGroups by buildPicVideoList each time the filters or the data change. Its
     * indexes are the positions that getTargetPosition and loadMoreIfNeeded work with.
     */
    public List<AlarmPicVideoInfo> picVideoInfos; // 显示用
    /******************************/
    public List<AlarmPicVideoInfo> selectedInfos; // 被选择的信息
    public int selectedIndex;
    /**
     * Days still to search, newest first. searchNextQueued only peeks at the head. The head is
     * polled when its day returns no items or the no-data error, so it names the day in progress.
     */
    public Queue<SearchAlarmInfo> searchQueue;
    public boolean searching; // 是否是搜索

    /**
     * Shared singleton taken once here. loadDate and checkCloudPermission call getInstance again,
     * which yields the same manager.
     */
    public ChannelInfoManager channelManager;
    /***************** 服务权限 *****************/
    public int vidStatus;
    /**
     * Parallel to expirationTimes: both are split on '_' from strings in the cloud info map, and
     * index i describes channel i. The helpers read them only when the two lengths match.
     */
    public String[] enableChannels;
    public String[] expirationTimes;
    /**************************************************/
    // 过滤条件
    public int dayRange = 7;
    public boolean paused; // 是否暂停
    /**
     * Created by initPlayer. setPlayRange, playFromTime and buildPicVideoList use it directly, so
     * initPlayer has to run before them.
     */
    public PlaybackPresenter playbackPresenter;
    /**
     * Also packed into the channel field of every alarm search request. This means the server
     * filters by channel as well as the local matchesChannel check.
     */
    public int channelFilter = -1; // 通道过滤条件  -1代表忽略通道
    public String eventFilter; // 事件过滤条件, 为空代表不过滤
    /**
     * Set when a search request goes out and cleared by finishSearch or by the password-dialog
     * branches. loadMoreIfNeeded and getTargetPosition do nothing while it is set.
     */
    public boolean loading;
    public boolean firstLoad = true; // 是否首次加载
    /**
     * Alarm time to scroll to on first load. locateAlarm stores it and getTargetPosition matches
     * rows against it.
     */
    public String targetTime;
    // 是否在加载更多
    public boolean pendingLoadMore;
    /**
     * Cloud media file being played. onSearchResult or syncPlayerState chooses it, and
     * onPlayTimeChanged uses its start and end to compute progress and to detect the end of the
     * file.
     */
    public CloudMediaFileInfoBean currentBean;
    // 下载相关
    public String localFilePath;
    /**
     * Both paths are filled as a side effect of isFileDownloaded. prepareDownload hands
     * tempFilePath to the download service, so isFileDownloaded or hasCurrentFile has to run first
     * for the selected row.
     */
    public String tempFilePath;

    /**
     * Playback position as a date-time string. onPlayTimeChanged compares each reported frame time
     * with it so progress only moves forward, and onSearchResult uses it to pick the file to play.
     */
    public String currentTime;
    /**
     * Stays -1 unless the cloud info carries an Integer maxchannel entry. updateChannelState
     * treats -1 like having more channels than valid subscriptions.
     */
    public int maxChannel = -1; // 最大通道数

    /**
     * Collects the upload bodies from every clip-info reply of one batch upload. startCloudUpload
     * clears it, and it goes to uploadToCloud once numb reaches zero.
     */
    public ArrayList<CloudToDiskRequestBody> videoInfoList = new ArrayList<>(); // 待上传的数据
    /**
     * Picture bodies for the pending batch upload. The first clip-info reply merges them into
     * videoInfoList and then sets this to null, so later replies do not add them again.
     */
    public ArrayList<CloudToDiskRequestBody> picInfos; // 存放图片数据
    /**
     * Activity that started the batch upload. The SDK reply path uses it to dismiss the loading
     * dialog and as the target of uploadToCloud.
     */
    public BaseActivity flag;
    /**
     * Number of clip-info requests still waiting for a reply. For example, 120 videos give 3
     * requests, and the upload starts when the third reply brings the count to 0.
     */
    public AtomicInteger numb = new AtomicInteger(); // 需要发送请求的次数

    /**
     * Sets up SDK routing, the working date, the channel manager and an empty search queue.
     * deviceId is still null here; setDeviceId supplies it later.
     */
    public AlarmPicVideoShowPresenter(AlarmPlaybackView alarmPlaybackView) {
        view = alarmPlaybackView;
        funSdkId = FunSDK.GetId(funSdkId, this);
        calendar = Calendar.getInstance();
        channelManager = ChannelInfoManager.getInstance();
        searchQueue = new LinkedBlockingDeque<>();

    }

    /**
     * 从分组中移除已删除的报警信息
     */
    public final void removeSelectedFromGroups() {
        // Runs after the last delete batch is acknowledged. For each selected alarm it removes
        // that AlarmInfo from the first group holding it and stops scanning groups. Any exception
        // is only logged.
        synchronized (alarmGroups) {
            try {
                if (selectedInfos != null && alarmGroups != null && !alarmGroups.isEmpty()) {
                    for (AlarmPicVideoInfo info : selectedInfos) {
                        if (info == null) {
                            continue;
                        }
                        for (AlarmGroup alarmGroup : alarmGroups) {
                            if (alarmGroup != null) {
                                List<AlarmInfo> infoList = alarmGroup.getInfoList();
                                if (infoList != null && infoList.contains(info.getAlarmInfo())) {
                                    infoList.remove(info.getAlarmInfo());
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Switched on after pruning. The failure branch of the delete reply is the path that
        // switches it off.
        view.setLoadingVisible(true);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Deletes a single alarm by making it the whole selection. The later removeSelectedFromGroups
     * then prunes exactly that entry. A null info, or one without an AlarmInfo, only hides the
     * loading indicator.
     */
    public void selectInfo(AlarmPicVideoInfo picVideoInfo) {
        synchronized (alarmGroups) {
            try {
                // 校验集合是否为空
                if (picVideoInfo == null || picVideoInfo.getAlarmInfo() == null) {
                    view.setLoadingVisible(false);
                    return;
                }
                // 需要删除了
                selectedInfos = new ArrayList<>();
                selectedInfos.add(picVideoInfo);
                deleteSelected(selectedInfos);
            } catch (Exception e) {
                e.printStackTrace();
                view.setLoadingVisible(false);
            }
        }
    }

    /**
     * While paused is set, setPlayRange refuses to start, so search results that arrive later do
     * not restart a paused player.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) {
            stopPlayback();
        }
    }

    /**
     * Bulk form of selectInfo. It collects the non-null values of the map into selectedInfos,
     * ignoring the keys, and sends them to deleteSelected. With no alarm groups it returns before
     * touching the loading indicator.
     */
    public void selectFromMap(HashMap<Integer, AlarmPicVideoInfo> allNeedDeletedItems) {
        if (alarmGroups == null || alarmGroups.isEmpty()) {
            return;
        }
        synchronized (alarmGroups) {
            try {
                // 校验集合是否为空
                if (allNeedDeletedItems == null || allNeedDeletedItems.isEmpty()) {
                    view.setLoadingVisible(false);
                    return;
                }
                // 需要删除了
                selectedInfos = new ArrayList<>();
                Set<Map.Entry<Integer, AlarmPicVideoInfo>> entries = allNeedDeletedItems.entrySet();
                for (Map.Entry<Integer, AlarmPicVideoInfo> entry : entries) {
                    AlarmPicVideoInfo alarmInfo = entry.getValue();
                    if (alarmInfo != null) {
                        selectedInfos.add(alarmInfo);
                    }
                }
                deleteSelected(selectedInfos);
            } catch (Exception e) {
                e.printStackTrace();
                view.setLoadingVisible(false);
            }
        }
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    /**
     * Mirrors the player's state to the view on every event. When playState equals 15, it records
     * the current file's start as currentTime so later time reports are measured from it.
     */
    @Override
    public void onDeviceEvent(final String szDevId, final int channelId, final int percent, final int playState) {
        if (view != null) {
            view.setPlayerState(playbackPresenter.getPlayState());
        }
        // 开始播放, 保存当前播放时间
        if (playState == 15) {
            if (currentBean != null) {
                currentTime = currentBean.startTime;
            }
        }
    }

    /**
     * Releases the player rather than stopping it. release uses this method, while the pause paths
     * call stopPlayback.
     */
    public void stopPlayer() {
        if (playbackPresenter != null) {
            playbackPresenter.releasePlayer();
        }
    }

    public void setChannelFilter(int channelFilter) {
        this.channelFilter = channelFilter;
    }

    /**
     * Adds a download entry for the selected alarm to the shared download list. If the file
     * already exists with a non-zero size, it adds a finished entry (state 3, progress 100) unless
     * that path is already listed. Otherwise it drops any stale entry for the path and starts
     * VideoDownLoadService with the new DownloadInfo.
     */
    public final void prepareDownload(H264_DVR_FILE_DATA h264_dvr_file_data) {
        if (view.getSelectedInfo() == null || view.getSelectedInfo().getAlarmInfo() == null) {
            return;
        }

        String fileName = MyApplication.getDevicePath(deviceId) +
                File.separator + AlarmFileNames.getFileName(deviceId, view.getSelectedInfo().getAlarmInfo(), false);
        List<DownloadInfo> downloadInfos = DataCenter.getInstance().getDownloadInfos();
        DownloadInfo<H264_DVR_FILE_DATA> downloadInfo;
        if (FileUtils2.getFileSize(fileName) > 0) {
            int index = DownloadTaskActivity.getDownloadIndex(fileName);
            if (index != -1) {
                return;
            }
            h264_dvr_file_data.downloadStatus = 3;
            h264_dvr_file_data.setRecordLenType(RecordLenType.RECORD_LEN_SHORT);
            downloadInfo = new DownloadInfo<>(0, deviceId, h264_dvr_file_data);
            downloadInfo.setDownloadState(3);
            downloadInfo.setChnId(h264_dvr_file_data.st_0_ch);
            downloadInfo.setFileName(fileName);
            downloadInfo.setProgress(100);
        } else {
            int index = DownloadTaskActivity.getDownloadIndex(fileName);
            // Removing the entry found for this path means the entry appended below replaces it
            // instead of adding a second one.
            if (index != -1 && downloadInfos != null) { // 列表中删除
                downloadInfos.remove(index);
            }
            h264_dvr_file_data.downloadStatus = -1;
            h264_dvr_file_data.setRecordLenType(RecordLenType.RECORD_LEN_SHORT);
            downloadInfo = new DownloadInfo<>(0, deviceId, h264_dvr_file_data);
            downloadInfo.setFileName(fileName);
            downloadInfo.setTempFileName(tempFilePath);
            downloadInfo.setChnId(h264_dvr_file_data.st_0_ch);
            // The DownloadInfo travels to the service as an Intent extra, so it has to be
            // Serializable or Parcelable for putExtra to accept it.
            Intent intent = new Intent(view.getContext(), VideoDownLoadService.class);
            intent.putExtra("download_info", downloadInfo);
            view.getContext().startService(intent);
        }
        if (downloadInfos != null) {
            downloadInfos.add(downloadInfo);
        }
    }

    public void setScreenMode(int isFourScreen) {
        if (playbackPresenter != null) {
            playbackPresenter.setTwoLensesScreen(isFourScreen);
        }
    }

    /**
     * 下载第一个文件
     *
     * @return 是否成功
     */
    public boolean downloadFirstFile() {
        // Converts the cloud file list to file-data records and downloads only the first one. It
        // returns false when the player, its file list or the first record is missing.
        if (playbackPresenter != null && playbackPresenter.mediaFiles != null) {
            List<H264_DVR_FILE_DATA> h264_dvr_file_data = playbackPresenter.mediaFiles.cloudMediaInfoToH264FileData();
            if (h264_dvr_file_data != null && !h264_dvr_file_data.isEmpty()) {
                H264_DVR_FILE_DATA h264_dvr_file_data1 = h264_dvr_file_data.get(0);
                if (h264_dvr_file_data1 != null) {
                    prepareDownload(h264_dvr_file_data1);
                    return true;
                }
            }
        }
        return false;
    }

    public boolean toggleSound(boolean on) {
        // Sound changes only while the player state is 0. In any other state nothing changes, and
        // false tells the caller the toggle did not apply.
        if (playbackPresenter != null && playbackPresenter.getPlayState() == 0) {
            if (on) {
                playbackPresenter.turnSoundOn();
            } else {
                playbackPresenter.turnSoundOff();
            }
            return true;
        }
        return false;
    }

    public List<AlarmPicVideoInfo> loadAlarms(String eventFilter, int channelFilter) {
        // Stores the new filters and rebuilds the rows from the groups already loaded, without a
        // new request. It then decides whether another day must be fetched.
        this.eventFilter = eventFilter;
        this.channelFilter = channelFilter;
        buildPicVideoList();
        // 不足30条时继续搜索下一天
        if (picVideoInfos != null && !picVideoInfos.isEmpty() && picVideoInfos.size() >= 30 || !searchNextQueued()) {
            view.setLoadingState(false);
            return picVideoInfos;
        }
        // A search was issued, so loading stays set until a reply reaches finishSearch.
        view.setLoadingState(true);
        loading = true;
        return picVideoInfos;
    }

    public void stopPlayback() {
        // 停止播放
        if (playbackPresenter != null) {
            playbackPresenter.stopPlay();
        }
    }

    public int getVidStatus() {
        return vidStatus;
    }

    public final void uploadToCloud(final BaseActivity activity, ArrayList<CloudToDiskRequestBody> infos) {
        // Saves the bodies to the cloud disk in requests of at most 50. Before sending, it checks
        // in order for an empty list, an expired subscription and too little space for the summed
        // file sizes; each failed check dismisses the dialog and returns. A missing or destroyed
        // activity dismisses the top activity's dialog instead.
        if (activity == null || activity.isDestroyed()) {
            LoadingDialog.getInstance(MyApplication.getTopActivity()).dismiss();
            return;
        }
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("uid", DataCenter.getUserId());
        long size = 0;
        for (CloudToDiskRequestBody body : infos) {
            size += body.getFile_size();
        }
        if (infos.size() == 0) {
            LoadingDialog.getInstance(activity).dismiss();
            TipDialogHelper.showTip(FunSDK.TS("TR_CLOUD_Disk_select_unuse_file"));
            return;
        }
        // 每次只能传输50个
        int times = infos.size() / 50;
        if (infos.size() % 50 != 0) {
            times++;
        }

        if (CloudMemberData.cloudInfo.expireIs()) {
            UploadManager.instance.showExpiredDialog(activity, false);
            LoadingDialog.getInstance(activity).dismiss();
            return;
        }

        if (CloudMemberData.isSpaceInsufficient(size)) {
            UploadManager.instance.showSpaceFullDialog(activity, false);
            LoadingDialog.getInstance(activity).dismiss();
            return;
        }

        LoadingDialog.getInstance(activity).show();
        // Countdown of outstanding requests. Each onFinish decrements it, and the call that
        // reaches 0 dismisses the dialog if the activity is still alive.
        final AtomicInteger count = new AtomicInteger();
        count.set(times);
        for (int i = 0; i < times; i++) {
            int start = i * 50;
            // subList returns a view backed by infos, so infos must not change size while the
            // batches are being built.
            List<CloudToDiskRequestBody> uploadList = infos.subList(start, Math.min((i + 1) * 50, infos.size()));
            final List<CloudToDiskRequestBody> uploadObs = uploadList;
            hashMap.put("storagetojdrive", uploadObs);
            ActionLog.debug("tag1", "uploadList = " + uploadObs.size());
            FunSDK.Log("云事件上传" + uploadObs.size());
            ApiFactory.create(CloudApi.class).saveToCloudDisk(hashMap).enqueue(
                    new RequestCallBack<BaseResponse>(activity.getLifecycle()) {
                        @Override
                        public void onSuccess(Response<BaseResponse> response) {
                            TipDialogHelper.showMessage("TR_CLOUD_DISK_upload_success_to_view");
                            if (view != null) {
                                view.refreshList();
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            TipDialogHelper.showMessage(msg);
                        }

                        @Override
                        public void onFinish() {
                            count.decrementAndGet();
                            if (count.get() == 0) {
                                if (activity != null && !activity.isDestroyed()) {
                                    LoadingDialog.getInstance(activity).dismiss();
                                }
                            }
                        }
                    }
            );
        }
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    @Override
    public void onSearchResult(Object result, boolean isSuccess) {
        // Runs when the player's cloud file search completes. It picks the file containing
        // currentTime, adopts that file's start as currentTime and, unless the view wants playback
        // held, sets the play range to it; a successful range clears the loading state. An empty
        // list or no matching file reports state -1.
        if (playbackPresenter != null && playbackPresenter.mediaFiles != null) {
            List<CloudMediaFileInfoBean> fileList = playbackPresenter.mediaFiles.fileList;
            if (fileList != null && !fileList.isEmpty()) {
                currentBean = playbackPresenter.mediaFiles.getContain(currentTime);
                if (currentBean != null) {
                    currentTime = currentBean.startTime;
                    if (view != null && view.shouldHoldPlayback()) {
                        view.onPlaybackHeld();
                    } else if (setPlayRange(currentBean.startTime, currentBean.endTime)) {
                        if (view != null) {
                            view.setLoadingState(false);
                        }
                    }
                    return;
                }
            }
        }
        if (view != null) {
            view.setPlayerState(-1);
        }
    }

    public String getTempFilePath() {
        return tempFilePath;
    }

    public void reloadCalendar() {
        // Runs the whole day search again for the current date, which clears the loaded groups,
        // rows and queue.
        loadDate(this.calendar);
    }

    /**
     * 获取电池电量
     *
     * @param electricityStr 电池电量jsonStr
     * @return 电池电量
     */
    public int parseElectricity(String electricityStr) {
        // Reads the "Electricity" integer from a JSON string and accepts only 0 to 100. For
        // example, {"Electricity":85} gives 85, while a value of 120, a missing key, null input or
        // unparsable text gives -1.
        if (electricityStr == null) {
            return -1;
        }
        try {
            JSONObject jsonObject = JSON.parseObject(electricityStr);
            if (jsonObject != null) {
                Integer electricity = jsonObject.getInteger("Electricity");
                return (electricity == null || electricity > 100 || electricity < 0) ? -1 : electricity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public void updateChannelState(int channelId) {
        // Tells the view whether this channel needs a cloud purchase (first argument) and whether
        // the cloud menu may show (second). The menu flag is forbidMenu && supportCloud;
        // forbidMenu holds when maxChannel is unknown or larger than the valid subscriptions, e.g.
        // maxChannel 4 with one valid channel. Nothing happens when the arrays are missing,
        // mismatched or shorter than channelId + 1.
        if (enableChannels != null && expirationTimes != null && enableChannels.length == expirationTimes.length) {
            if (enableChannels.length > channelId) {
                try {
                    boolean supportCloud = DataCenter.getInstance().hasViewCloudWebPermission(deviceId); // 是否有云服务网页权限
                    boolean forbidMenu = maxChannel < 0 || maxChannel > countValidChannels();
                    boolean isVip = "true".equals(enableChannels[channelId]); // 是否购买vip
                    // Expiry is compared in seconds with currentTimeMillis / 1000. A non-numeric
                    // value throws and lands in the catch, which reports "needs purchase" with the
                    // menu hidden.
                    long timeDd = Long.parseLong(expirationTimes[channelId]); // 到期时间
                    if (isVip) { // 是云服VIP
                        if (timeDd > System.currentTimeMillis() / 1000) { // 未过期
                            view.updateCloudStatus(false, forbidMenu && supportCloud);
                        } else { // 已过期
                            view.updateCloudStatus(true, forbidMenu && supportCloud);
                        }
                    } else { // 不是vip
                        view.updateCloudStatus(true, forbidMenu && supportCloud);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.updateCloudStatus(true, false);
                }
            }
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void checkCloudPermission() {
        // Requests cloud info and, once a map arrives, reports a single-channel device as not
        // needing a purchase and any other channel count as needing one. The web permission is the
        // menu flag. A null map leaves the view unchanged.
        ChannelInfoManager.getInstance().queryCloudInfo(view.getContext(), deviceId, false, new OnDetectionResultCallback<Map<String, Object>>() {
            @Override
            public void onResult(Map<String, Object> map) {
                boolean webViewPermission;
                if (map != null) {
                    webViewPermission = DataCenter.getInstance().hasViewCloudWebPermission(deviceId);
                    int channelCount = ChannelInfoManager.getInstance().getChannelCount(map);
                    if (channelCount == 1) {
                        view.updateCloudStatus(false, webViewPermission);
                    } else {
                        view.updateCloudStatus(true, webViewPermission);
                    }
                }
            }
        });
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    // 点击批量云存储使用
    public void startCloudUpload(final BaseActivity flag, final HashMap<Integer, AlarmPicVideoInfo> selectedInfoMap) {
        // Splits the selection into video and picture alarms. Pictures convert directly, but
        // videos first need their clip info: one BatchSearchVideoClipInfo request goes out per 50
        // videos, and the replies in OnFunSDKResult assemble the final list before uploadToCloud
        // runs. Without videos the pictures upload at once, and with nothing usable a tip is
        // shown.
        Collection<AlarmPicVideoInfo> values = selectedInfoMap.values();
        FunSDK.Log("云事件上传 总item数量" + values.size());
        ArrayList<AlarmInfo> picInInfos = new ArrayList<>();
        final ArrayList<AlarmInfo> videoInInfos = new ArrayList<>();
        for (AlarmPicVideoInfo info : values) {
            AlarmInfo alarmInfo = info.getAlarmInfo();
            if (alarmInfo == null) {
                continue;
            }
            if (alarmInfo.isVideoInfo()) {
                videoInInfos.add(alarmInfo);
            } else {
                picInInfos.add(alarmInfo);
            }
        }
        if (picInInfos.size() != 0 || videoInInfos.size() != 0) {
            if (videoInInfos.size() != 0) {
                int times = videoInInfos.size() / 50; // 50个为一组发送请求
                if (videoInInfos.size() % 50 != 0) {
                    times++; // 请求次数
                }
                // numb must be set before any request is sent, because each reply decrements it
                // and the upload fires when it reaches 0.
                numb.set(times);
                videoInfoList.clear();
                LoadingDialog.getInstance(flag).show();
                FunSDK.Log("云事件上传 视频数量" + times);
                for (int i = 0; i < times; i++) {
                    int start = i * 50;
                    List<AlarmInfo> uploadList = videoInInfos.subList(start, Math.min((i + 1) * 50, videoInInfos.size()));
                    String data = buildBatchRequestJson(uploadList);
                    this.flag = flag;
                    // Gives the same result on every pass. The value read by the first clip-info
                    // reply is what gets merged.
                    picInfos = toPicRequests(picInInfos);
                    ActionLog.debug("tag1", "data = " + uploadList.size());
                    // Every batch is sent with 0 as its last argument, so the replies are counted
                    // rather than told apart.
                    MpsClient.BatchSearchVideoClipInfo(funSdkId, data, 0);
                }
            } else {
                ArrayList<CloudToDiskRequestBody> requests = toPicRequests(picInInfos);
                uploadToCloud(flag, requests);
            }
        } else {
            TipDialogHelper.showTip(FunSDK.TS("TR_CLOUD_Disk_select_unuse_file"));
        }

    }

    @Override
    public void onDeviceMessage(Message msg, MsgContent msgContent) {
        // 播放失败
        if (view != null) {
            view.setPlayerState(-1);
        }
    }

    public int countValidChannels() {
        // Counts channels whose flag is "true" and whose expiry, in epoch seconds, is positive and
        // later than now. For example, flags true_false_true with expiries in the future, zero and
        // the past give 1. A non-numeric expiry ends the loop, and the count reached so far is
        // returned.
        int count = 0;
        try {
            if (expirationTimes != null && enableChannels != null && enableChannels.length == expirationTimes.length) {
                for (int i = 0; i < expirationTimes.length; i++) {
                    long timeDd = Long.parseLong(expirationTimes[i]); // 到期时间
                    if (timeDd > 0) { // 有效vip
                        boolean isVip = "true".equals(enableChannels[i]);
                        if (isVip && timeDd > System.currentTimeMillis() / 1000) {
                            count++;
                        }
                    }
                } // for
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * 设置播放时间范围
     *
     * @param timeStart 开始
     * @param timeEnd   结束
     * @return 是否设置成功
     */
    public final boolean setPlayRange(String timeStart, String timeEnd) {
        // Refuses while paused or when there is no start time. A missing end becomes 23:59:59 on
        // the day held in calendar, so an alarm with only a start time plays to the end of that
        // day.
        if (paused) {
            return false;
        }
        if (StringUtils.isStringNULL(timeStart)) {
            return false;
        }
        int startT;
        int endT;
        Calendar start = TimeUtils.parseDateTime(timeStart);
        Calendar end;
        if (StringUtils.isStringNULL(timeEnd)) {
            // 结束时间是当天的23:59:59
            end = Calendar.getInstance();
            end.setTime(calendar.getTime());
            end.set(Calendar.HOUR_OF_DAY, 23);
            end.set(Calendar.MINUTE, 59);
            end.set(Calendar.SECOND, 59);
        } else {
            end = TimeUtils.parseDateTime(timeEnd);
        }

        // Calendar months run from 0 to 11, hence the +1 before the year, month, day, hour, minute
        // and second are handed to FunSDK.ToTimeType.
        startT = FunSDK.ToTimeType(new int[]{start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH),
                start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), start.get(Calendar.SECOND)});
        endT = FunSDK.ToTimeType(new int[]{end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH),
                end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE), end.get(Calendar.SECOND)});

        // Success means setTimeRange returned 0. Any other value makes onSearchResult keep its
        // loading state.
        return playbackPresenter.setTimeRange(startT, endT) == 0;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Negative results are screened first. Channel-name failures are ignored and clip-info
        // failures abort the batch upload. The codes below get their own handling whatever
        // msg.what is, and other failures fall through to the per-message switch.
        if (msg.arg1 < 0) {
            if (msg.what == EUIMSG.CHANNEL_NAMES) {
                return 0;
            }
            if (msg.what == EUIMSG.MPS_CLIP_INFO) {
                LoadingDialog.getInstance(flag).dismiss();
                TipDialogHelper.showTip(FunSDK.TS("operator_failed"));
                return 0;
            }
            // The day at the queue head is done. With nothing loaded yet, it moves to the next day
            // and shows the not-found toast only when no day is left. With data loaded, it moves
            // on only while under the 150 cap.
            if (msg.arg1 == -222400) { // 未搜索到数据
                searchQueue.poll();
                if (!hasAlarms()) {
                    // 没有报警数据且没有下一天可搜索, 搜索结束
                    if (!searchNextQueued()) {
                        Toast.makeText(view.getContext(), FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), Toast.LENGTH_SHORT).show();
                        finishSearch();
                    }
                } else if (!canQueryMore() || !searchNextQueued()) {
                    finishSearch();
                }
                return 0;
            } else if (msg.arg1 == -11301 || msg.arg1 == -11318) {
                loading = false;
                DialogHelper.showDeviceSettingsDialog(AppContext.getCurrentActivity(),
                        DataCenter.getInstance().findDeviceInfo(deviceId),
                        msg.what,
                        FunSDK.TS("input_device_psd"),
                        2,
                        true,
                        dialog -> {
                            view.setLoadingState(true);
                            reloadDevice();
                        }, true);
                return 0;
            } else if (msg.arg1 == -11302) {
                loading = false;
                DialogHelper.showDeviceSettingsDialog(AppContext.getCurrentActivity(),
                        DataCenter.getInstance().findDeviceInfo(deviceId),
                        msg.what,
                        FunSDK.TS("TR_Dlg_User_Exit_Title"),
                        1,
                        true,
                        dialog -> {
                            view.setLoadingState(true);
                            reloadDevice();
                        }, true);
                return 0;
            }
        }
        switch (msg.what) {
            // One reply arrives per 50-video batch. Its JSON is turned into upload bodies, the
            // picture bodies are merged in once, and when numb reaches 0 the combined list goes to
            // uploadToCloud. A parse failure dismisses the dialog and shows a failure tip.
            case EUIMSG.MPS_CLIP_INFO: { // 批量查询视频片段
                try {
                    MsgContent ex_ = (MsgContent) msg.obj;
                    String str_ = ex_.str;
                    Gson gson = new Gson();
                    VideoClipBean videoClipBean = gson.fromJson(str_, VideoClipBean.class);
                    List<VidBean> vidList_ = videoClipBean.getVidlist();
                    FunSDK.Log("云事件上传 转换后" + vidList_.size());
                    ArrayList<CloudToDiskRequestBody> videoInfos = toVideoRequests(vidList_);
                    ActionLog.debug("tag1", "videoList = " + videoInfos.size());
                    if (picInfos != null) { // 添加图片
                        videoInfoList.addAll(picInfos);
                        FunSDK.Log("云事件上传 图片" + picInfos.size());
                        ActionLog.debug("tag1", "picInfos = " + picInfos.size());
                        picInfos = null;
                    }
                    videoInfoList.addAll(videoInfos);
                    numb.decrementAndGet();
                    if (numb.get() == 0) {
                        ActionLog.debug("tag1", "result = " + videoInfoList.size());
                        uploadToCloud(flag, videoInfoList);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LoadingDialog.getInstance(flag).dismiss();
                    TipDialogHelper.showTip(FunSDK.TS("operator_failed"));
                }
                break;
            }
            case EUIMSG.MPS_DELETE_MEDIA: { // 删除报警
                if (msg.arg1 >= 0) {
                    // deleteSelected gives seq 1 only to the last batch, so only that reply prunes
                    // the local groups. Successful replies for earlier batches change nothing
                    // here.
                    if (ex.seq == 1)
                        removeSelectedFromGroups();
                } else {
                    view.setLoadingVisible(false);
                    ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, ex.str, false);
                }
                break;
            }
            case EUIMSG.MPS_SEARCH_ALARM: { // 搜索报警
                if (msg.arg1 < 0) {
                    ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, ex.str, true);
                    finishSearch();
                } else {
                    // arg3 carries the item count and pData the packed item strings. seq is passed
                    // on as the day offset that searchBefore uses to find the day's midnight.
                    handleAlarmData(ex.arg3, ex.pData, ex.seq);
                }
                break;
            }
            case EUIMSG.CHANNEL_NAMES: { // 通道名
                if (ex.pData != null) {
                    SDK_ChannelNameConfigAll channelNames = new SDK_ChannelNameConfigAll();
                    // The count from arg3 overrides nChnCount after unpacking. The same count is
                    // saved in shared preferences under a key built from the device id, and then
                    // the view redraws the channel names.
                    ByteCodec.unpack(channelNames, ex.pData);
                    channelNames.nChnCount = ex.arg3;
                    // 显示通道名, 设备信息中加入通道名
                    SDBDeviceInfo deviceInfo = DataCenter.getInstance().findDeviceInfo(deviceId);
                    if (deviceInfo != null) {
                        deviceInfo.setChannel(channelNames);
                    }
                    SharedPrefsHelper.getInstance(view.getContext()).putInt("device_chn_count" + deviceId, ex.arg3);
                    view.refreshChannelNames();
                }
                break;
            }
            case EUIMSG.DEV_GET_CONFIG: { // 设备配置
                // Only SystemInfo replies are handled. On success the hardware and software
                // versions are cached per serial number. A device with subscribe status 0, no
                // new-push flag and alarm-push permission is given status 2.
                if ("SystemInfo".equals(ex.str)) {
                    if (msg.arg1 >= 0) {
                        HandleConfigData handleConfigData = new HandleConfigData();
                        if (ex.pData != null && handleConfigData.getDataObj(ByteCodec.decodeUtf8Text(ex.pData), SystemInfoBean.class)) {
                            SystemInfoBean obj = (SystemInfoBean) handleConfigData.getObj();
                            if (obj != null) {
                                String hardWare = obj.getHardWare();
                                String softWareVersion = obj.getSoftWareVersion();
                                DataCenter.getInstance().setChannelFlagAndInfo(obj.getSerialNo(), obj, msg.arg2);
                                SharedPrefsHelper.getInstance(view.getContext()).putString("device_hardware" + obj.getSerialNo(), hardWare);
                                SharedPrefsHelper.getInstance(view.getContext()).putString("device_software" + obj.getSerialNo(), softWareVersion);
                                int subscribeStatus = SharedPrefsHelper.getInstance(view.getContext()).getInt("device_subscribe_status_" + obj.getSerialNo(), 0);
                                boolean newPush = SharedPrefsHelper.getInstance(view.getContext()).getBoolean("device_push_" + obj.getSerialNo(), false);
                                if (subscribeStatus == 0 && !newPush && DataCenter.getInstance().hasAlarmPushPermission(obj.getSerialNo())) {
                                    SharedPrefsHelper.getInstance(view.getContext()).putInt("device_subscribe_status_" + obj.getSerialNo(), 2);
                                }
                            }
                        }
                        // Success is reported even when the payload could not be parsed. Channel
                        // names are then requested for multi-channel or type-0 devices that have
                        // none yet, and that reply arrives in the CHANNEL_NAMES case.
                        view.onSystemInfoResult(true, 0);
                        // 设置设备支持的通道数
                        SDBDeviceInfo deviceInfo = DataCenter.getInstance().findDeviceInfo(deviceId);
                        if (
                                deviceInfo != null &&
                                        (DeviceTypeUtil.isMultiChannelType(deviceInfo.st_7_nType) ||
                                                deviceInfo.st_7_nType == 0 ||
                                                DeviceTypeUtil.isMultiChannelDevice(view.getContext(), deviceInfo.getSN())) &&
                                        deviceInfo.getChannel() == null
                        ) {
                            FunSDK.DevGetChnName(funSdkId, deviceId, "", "", 0);
                        }
                    } else {
                        loading = false;
                        ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, ex.str, true);
                        view.onSystemInfoResult(false, msg.arg1);
                    }
                }
                break;
            }
            default:
                break;
        }
        return 0;
    }

    public int getChannelFilter() {
        return channelFilter;
    }

    public String getEventFilter() {
        return eventFilter;
    }

    /**
     * 获取搜索的起止日期
     *
     * @return 开始日期和结束日期
     */
    public List<Date> getDateRange() {
        // The start is calendar moved back dayRange - 1 days. With dayRange 7 and calendar on day
        // 10, the range runs from day 4 to day 10, and both ends keep calendar's time of day.
        List<Date> dates = new ArrayList<>();
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(calendar.getTime());
        startCalendar.add(Calendar.DAY_OF_MONTH, 1 - dayRange);
        dates.add(startCalendar.getTime());
        dates.add(calendar.getTime());
        return dates;
    }

    public int getDayRange() {
        return dayRange;
    }

    /**
     * 首次加载时获取目标报警的位置
     *
     * @return 位置, 无需定位时返回-1
     */
    public int getTargetPosition() {
        // Answers only when no search is running and the list is on its first load; otherwise it
        // returns -1. It stops a player in state 0, then returns the row whose alarm time equals
        // targetTime, or 0 if none does. firstLoad is cleared only on the fall-through path with a
        // non-empty list, so a matched target leaves it set.
        if (!loading && firstLoad) {
            if (playbackPresenter != null && playbackPresenter.getPlayState() == 0) {
                stopPlayback();
            }
            if (targetTime != null && picVideoInfos != null) {
                for (int i = 0; i < picVideoInfos.size(); i++) {
                    AlarmPicVideoInfo info = picVideoInfos.get(i);
                    if (info != null && StringUtils.contrast(info.getAlarmTime(), targetTime)) {
                        return i;
                    }
                }
            }
            if (picVideoInfos != null && !picVideoInfos.isEmpty()) {
                firstLoad = false;
            }
            return 0;
        }
        return -1;
    }

    public int getVRSoftMode() {
        if (playbackPresenter != null) {
            return playbackPresenter.getDisplayMode();
        }
        return -1;
    }

    /**
     * 定位到指定报警时间, 并加载当天数据
     */
    public boolean locateAlarm(String targetTime) {
        // targetTime is stored even when empty. A non-empty one triggers loadDate for its day, and
        // that search fills the rows getTargetPosition scans.
        this.targetTime = targetTime;
        if (StringUtils.isStringNULL(targetTime)) {
            return false;
        }
        loadDate(TimeUtils.parseDateTime(targetTime));
        return true;
    }

    public void initPlayer(Context context, ViewGroup viewGroup) {
        // Creates the player only once; later calls are ignored even with another context or
        // container. The player gets a cloud file list bound to calendar and reports state,
        // selection and status back to this presenter.
        if (playbackPresenter == null) {
            playbackPresenter = new PlaybackPresenter(context, 1, viewGroup, new CloudMediaFilesBean(calendar), deviceId);
            playbackPresenter.setOnPlayStateListener(this);
            playbackPresenter.setOnSelectionChangedListener(this);
            playbackPresenter.setStatusListener(this);
            playbackPresenter.setGestureListener(new VideoWndCtrl.OnVideoWndGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(View v, MotionEvent event) {
                    if (view != null) {
                        view.onVideoWndClick(v, event);
                    }
                    return false;
                }

                @Override
                public boolean onDoubleTap(View v, MotionEvent event) {
                    if (view != null) {
                        view.onVideoWndDoubleClick();
                    }
                    return false;
                }

                @Override
                public void onLongPress(View v, MotionEvent event) {
                }

                @Override
                public boolean onDown(View v, MotionEvent event) {
                    return false;
                }

                @Override
                public boolean onFling(View v, MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
                    return false;
                }

                @Override
                public boolean onSingleTapUp(View v, MotionEvent event) {
                    return false;
                }

                @Override
                public boolean onScroll(View v, MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(View v, MotionEvent event) {
                    return false;
                }
            });
            playbackPresenter.setRecordLenType(RecordLenType.RECORD_LEN_SHORT);
            playbackPresenter.setFishEyeFrameListener(new FishEyeFrameListener() {
                @Override
                public void onFishEyeFrame(PlayerInfo window, SDK_FishEyeFrame frame) {
                    if (frame instanceof SDK_FishEyeFrameSW) {
                        // The view work is posted to the main looper's handler. Only a software
                        // fish-eye frame with lensType 9 hides the player's own fish-eye display
                        // and shows the view's.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (((SDK_FishEyeFrameSW) frame).st_1_lensType == 9) {
                                playbackPresenter.setShowFish(false);
                                if (view != null) {
                                    view.showFishEyeView(frame);
                                    adjustFishEyeView();
                                }
                            }
                        });
                    }
                }
            });
            playbackPresenter.setDataCallback(new DataCallback() {
                @Override
                public void onMediaResult(MsgContent content) {
                    // When media data arrives, the view learns that the video is ready and the
                    // fish-eye layout is applied again.
                    if (view != null) {
                        view.onVideoReady();
                        adjustFishEyeView();
                    }
                }
            });
        }
    }

    public final boolean hasAlarms() {
        if (alarmGroups == null) {
            return false;
        }
        // Locks on the list itself, the same monitor the selection and removal methods use.
        synchronized (alarmGroups) {
            return !alarmGroups.isEmpty();
        }
    }

    public final boolean searchNextQueued() {
        // Starts a search for the queue head without removing it; the head is polled only once its
        // day is exhausted. False means nothing is left to search, which callers use to end a
        // search round.
        if (searchQueue == null || searchQueue.isEmpty()) { // 没有待搜索的日期
            return false;
        }
        synchronized (searchQueue) {
            SearchAlarmInfo alarmInfoModel = searchQueue.peek();
            if (alarmInfoModel == null) {
                return false;
            }
            return searchDay(alarmInfoModel.getSearchCalendar(), alarmInfoModel.getFlag());
        }
    }

    // 计算时间范围
    /**************************** 加载数据 *****************************/
    public final boolean searchDay(Calendar date, int flag) {
        // Searches from 00:00:00 of the given day up to that day's own time of day. For a queued
        // entry this is 23:59:59, or the resume point stored when the 150 cap stopped a search, so
        // resuming continues just below the last alarm received.
        if (date == null) {
            return false;
        }
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTime(date.getTime());
        calendarStart.set(Calendar.HOUR_OF_DAY, 0);
        calendarStart.set(Calendar.MINUTE, 0);
        calendarStart.set(Calendar.SECOND, 0);
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(date.getTime());
        requestAlarmByTime(calendarStart, calendarEnd, flag);
        return true;
    }

    public final String buildBatchRequestJson(List<AlarmInfo> uploadList) {
        // Builds the clip-info query from the message type "short_video_clip", the device serial
        // and the start time of each alarm in the batch, and returns it as Gson JSON.
        BatchSearchVideoClipInfoReqJson batchSearchVideoClipInfoReqJson = new BatchSearchVideoClipInfoReqJson();
        batchSearchVideoClipInfoReqJson.setMsg("short_video_clip");
        batchSearchVideoClipInfoReqJson.setSn(deviceId);
        ArrayList<String> times = new ArrayList<>();
        for (AlarmInfo info : uploadList) {
            times.add(info.getStartTime());
        }
        batchSearchVideoClipInfoReqJson.setTime(times);
        return new Gson().toJson(batchSearchVideoClipInfoReqJson);
    }

    public final List<AlarmPicVideoInfo> buildPicVideoList() {
        // Flattens the groups into display rows under the current filters. The first row kept from
        // each group gets the top flag; after each group, the last row added so far gets the
        // bottom flag, so a fully filtered group marks the previous group's last row again.
        // Returns null when there are no groups.
        if (alarmGroups != null) {
            picVideoInfos = new ArrayList<>();
            int index = -1;//下标
            // 根据过滤条件生成显示条目
            for (int gi = 0; gi < alarmGroups.size(); ++gi) {
                AlarmGroup alarmGroup = alarmGroups.get(gi);
                if (alarmGroup == null) {
                    continue;
                }
                List<AlarmInfo> alarmGroupInfoList = alarmGroup.getInfoList();
                if (alarmGroupInfoList == null) {
                    continue;
                }
                boolean showTopFlag = true;
                for (int ii = 0; ii < alarmGroup.getCount(); ++ii) {
                    AlarmInfo info = alarmGroupInfoList.get(ii);
                    if (info == null) {
                        continue;
                    }
                    // 过滤事件筛选
                    if (!matchesEvent(info.getEvent())) {
                        continue;
                    }
                    // 过滤通道筛选
                    if (!matchesChannel(info.getChannel())) {
                        continue;
                    }
                    // 指定通道时过滤IOT报警
                    boolean isAlarmTime = channelFilter == -1 || !"IOTAlarm".equals(info.getEvent());
                    if (!isAlarmTime) {
                        continue;
                    }

                    AlarmPicVideoInfo picVideoInfo = new AlarmPicVideoInfo();
                    picVideoInfo.setAlarmEvent(AlarmPushManager.getAlarmDisplayName(info.getEvent()));
                    picVideoInfo.setAlarmTime(info.getStartTime());
                    picVideoInfo.setHavePic(info.isHavePic());
                    picVideoInfo.setHaveVideo(info.isVideoInfo());
                    picVideoInfo.setShowTopFlag(showTopFlag);
                    // Today and yesterday show as translated words, and other dates keep the
                    // group's date string.
                    picVideoInfo.setAlarmDate(formatAlarmDate(alarmGroup.getDate()));
                    if (showTopFlag) {
                        showTopFlag = false;
                    }
                    picVideoInfo.setAlarmInfo(info);
                    picVideoInfos.add(picVideoInfo);
                    // 下标递增
                    index++;
                }
                if (index >= 0) {
                    if (index >= 0 && index < picVideoInfos.size()) {
                        AlarmPicVideoInfo picVideoInfo = picVideoInfos.get(index);
                        if (picVideoInfo != null) {
                            picVideoInfo.setShowBottomFlag(true);
                        }
                    }
                }
            }
            if (picVideoInfos == null || picVideoInfos.isEmpty()) {
                // An empty result hides the player's list. This relies on initPlayer having
                // created playbackPresenter.
                playbackPresenter.setListVisible(false);
            }
            return picVideoInfos;
        }
        return null;
    }


    /*****************************
     * 过滤条件 报警类型, 通道过滤
     *****************************/
    public final boolean matchesEvent(String event) {
        // 校验报警类型
        if (StringUtils.contrast(event, eventFilter) || StringUtils.isStringNULL(eventFilter)) {
            // Reached when the event equals the filter or the filter is null or empty, so an unset
            // filter admits every event.
            return true;
        }
        return false;
    }

    /**
     * -1 turns channel filtering off; any other value admits only alarms on exactly that channel.
     */
    public final boolean matchesChannel(int channel) {
        // 校验通道
        return channelFilter == -1 || channel == channelFilter;
    }

    public boolean hasChannelFlags() {
        return enableChannels != null && expirationTimes != null && enableChannels.length == expirationTimes.length;
    }

    public boolean isVideoDisplaying() {
        if (playbackPresenter != null) {
            return playbackPresenter.isVideoShowing();
        }
        return false;
    }

    /**
     * 判断当前是否有下载好的文件
     *
     * @return 是否有
     */
    public boolean hasCurrentFile() {
        // Also refreshes localFilePath and tempFilePath for the selected row through
        // isFileDownloaded.
        if (view.getSelectedInfo() == null || view.getSelectedInfo().getAlarmInfo() == null) {
            return false;
        } else {
            return isFileDownloaded(view.getSelectedInfo());
        }
    }

    public boolean isFileDownloaded(AlarmPicVideoInfo alarmPicVideoInfo) {
        // Builds the final and temporary file paths from the device directory and the alarm's file
        // name, and stores both in fields. It returns true only when the final file exists with a
        // non-zero size.
        if (alarmPicVideoInfo != null && alarmPicVideoInfo.getAlarmInfo() != null) {
            AlarmInfo alarmInfo = alarmPicVideoInfo.getAlarmInfo();
            localFilePath = MyApplication.getDevicePath(deviceId) +
                    File.separator + AlarmFileNames.getFileName(deviceId, alarmInfo, false);
            tempFilePath = MyApplication.getDevicePath(deviceId) +
                    File.separator + AlarmFileNames.getFileName(deviceId, alarmInfo, true);
            if (FileUtils2.getFileSize(localFilePath) > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isFishEyeInView() {
        // True only when the cached frame for this device is a software fish-eye frame with
        // lensType 9, the scale is below 1.0 and the shape type is 24. The cache key is the device
        // id with the window index appended.
        if (playbackPresenter != null) {
            float scaleValue = playbackPresenter.getScale();
            int vrSoftShapeType = playbackPresenter.getVRSoftShapeType();
            SDK_FishEyeFrame frame = FishEyeFrameCache.getInstance().get(playbackPresenter.getDeviceId() + playbackPresenter.getWindowIndex());
            boolean isFishEye = frame instanceof SDK_FishEyeFrameSW && ((SDK_FishEyeFrameSW) frame).st_1_lensType == 9;
            return isFishEye && scaleValue < 1.0f && vrSoftShapeType == 24;
        }
        return false;
    }

    public ArrayList<CloudToDiskRequestBody> toPicRequests(ArrayList<AlarmInfo> arrayList) {
        // Converts each alarm with getInstancePic and drops nulls, so the result can be shorter
        // than the input. An empty input gives an empty list, which uploadToCloud answers with a
        // tip.
        ArrayList<CloudToDiskRequestBody> requestBodies = new ArrayList<>();
        for (AlarmInfo alarmInfo : arrayList) {
            CloudToDiskRequestBody instance = CloudToDiskRequestBody.getInstancePic(alarmInfo);
            if (instance != null) {
                requestBodies.add(instance);
            }
        }
        return requestBodies;
    }

    public ArrayList<CloudToDiskRequestBody> toVideoRequests(List<VidBean> vidList) {
        // Same pattern for the vid list of a clip-info reply: each entry becomes a video body
        // through getInstanceVideo, and nulls are dropped.
        ArrayList<CloudToDiskRequestBody> requestBodies = new ArrayList<>();
        for (VidBean vidBean : vidList) {
            CloudToDiskRequestBody instance = CloudToDiskRequestBody.getInstanceVideo(vidBean);
            if (instance != null) {
                requestBodies.add(instance);
            }
        }
        return requestBodies;
    }

    public final void handleAlarmData(int itemNum, byte[] pData, int flag) {
        // Handles one search reply. A count of zero or less closes the day: it is polled, and the
        // next day is searched while under the cap, otherwise the search finishes. A positive
        // count is parsed and sorted, call records are marked, and paging continues backward
        // within the same day.
        if (itemNum <= 0) { // 当天搜索完毕
            searchQueue.poll();
            if (searching) {
                if (canQueryMore()) {
                    if (!searchNextQueued()) {
                        finishSearch();
                    }
                } else {
                    finishSearch();
                }
            } else {
                finishSearch();
            }
            return;
        }
        AlarmInfo itemAlarmInfo = parseAlarmInfos(itemNum, pData);

        // Group dates are the "yyyy-MM-dd" part of the start time, so string comparison orders
        // them by date. Comparing o2 with o1 puts the newest date first.
        Collections.sort(alarmGroups, (o1, o2) -> o2.getDate().compareTo(o1.getDate()));
        markCallRecords(); // 呼叫记录

        if (searching) {
            if (itemAlarmInfo != null) {
                if (canQueryMore()) {
                    // Next page: from midnight of this day up to one second before the last parsed
                    // alarm.
                    searchBefore(itemAlarmInfo.getStartTime(), flag);
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date endTime = new Date();
                    try {
                        endTime = sdf.parse(itemAlarmInfo.getStartTime());
                    } catch (ParseException e) {
                        Log.e("AlarmSearch", "查询报警消息时，服务器返回的时间格式不对");
                        e.printStackTrace();
                    }
                    // At the cap, the resume point (one second before the last alarm) is written
                    // onto the queue head, so a later searchNextQueued continues below it. If the
                    // time fails to parse, endTime stays at the current time.
                    Calendar calendarEnd = Calendar.getInstance();
                    calendarEnd.setTime(endTime);
                    calendarEnd.add(Calendar.SECOND, -1);
                    SearchAlarmInfo infoSerch = searchQueue.peek();
                    if (infoSerch != null) {
                        infoSerch.setSearchCalendar(calendarEnd);
                    }
                    finishSearch();
                }
            }
        } else {
            finishSearch();
        }
    }

    public final void markCallRecords() {
        // Loads the call records stored since the start time of the last alarm in the last group,
        // which is the oldest date after the newest-first sort. For each record it finds the alarm
        // whose id equals the record's alarm id and stops at the first match. A matched LocalAlarm
        // is renamed TYPE_RECEIVED_CALL, and other events are left alone.
        if (alarmGroups == null || alarmGroups.isEmpty()) {
            return;
        }
        // 碰到联系记录,将主机告警改为来电告警
        int lastIndex = alarmGroups.size() - 1;
        List<AlarmInfo> lastAlarmGroups = alarmGroups.get(lastIndex).getInfoList();
        int lastInfoIndex = alarmGroups.get(lastIndex).getInfoList().size() - 1;
        String startTime = lastAlarmGroups.get(lastInfoIndex).getStartTime();

        List<CallRecordNew> list = CallRecordDao.queryRecords(view.getContext(), deviceId, startTime);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            CallRecordNew info = list.get(i);
            String alarmID = info.getAlarmID();
            String strID = String.valueOf(alarmID);
            boolean isFind = false;
            int size2 = alarmGroups.size();
            for (int j = 0; j < size2; j++) {
                List<AlarmInfo> infos = alarmGroups.get(j).getInfoList();
                int size3 = infos.size();
                for (int k = 0; k < size3; k++) {
                    if (strID.equals(infos.get(k).getId())) {
                        if (StringUtils.contrast(infos.get(k).getEvent(), "LocalAlarm")) {
                            infos.get(k).setEvent("TYPE_RECEIVED_CALL");
                        }
                        isFind = true;
                        break;
                    }
                }
                if (isFind) {
                    break;
                }
            }
        }
    }

    public boolean syncPlayerState() {
        // Play/pause toggle. In state 4 or -1 it restarts from the first cloud file by setting
        // that file's range; in state 0 or 1 it toggles pause. It returns true whenever one of
        // these states was seen, even if no file was there to restart.
        if (playbackPresenter != null) {
            final int playState = playbackPresenter.getPlayState();
            if (playState == 4 || playState == -1) {
                if (playbackPresenter.mediaFiles != null) {
                    if (playbackPresenter.mediaFiles.fileList == null || playbackPresenter.mediaFiles.fileList.isEmpty()) {
                    } else {
                        currentBean = playbackPresenter.mediaFiles.fileList.get(0);
                        if (currentBean != null) {
                            setPlayRange(currentBean.startTime, currentBean.endTime);
                        }
                    }
                }
                return true;
            } else if (playState == 0 || playState == 1) {
                playbackPresenter.togglePause();
                return true;
            }
        }
        return false;
    }

    public final AlarmInfo parseAlarmInfos(int itemNum, byte[] pData) {
        // Reads itemNum strings from pData, one per item, and parses each one, retrying with a
        // leading "{" when the first parse fails. Alarms with non-empty extended user data are
        // skipped. Each parsed alarm is appended to every group with the same date, or to a new
        // group. The return is the AlarmInfo made for the last item read, which is used as the
        // paging anchor.
        if (alarmGroups == null) {
            alarmGroups = new ArrayList<>();
        }

        // A one-element array lets readCString hand the next read position back to this loop.
        int[] offset = new int[]{0};
        AlarmInfo result = null;
        String date = "";
        for (int i = 0; i < itemNum; ++i) { // 遍历搜索到的任务
            String itemStr = ByteCodec.readCString(pData, offset[0], offset);
            AlarmInfo ainfo = new AlarmInfo();
            result = ainfo;
            if (ainfo.onParse(itemStr) || ainfo.onParse("{" + itemStr)) { // 解析报警的详细信息
                // 跳过带扩展用户数据的报警
                if (ainfo.getExtInfo() != null) {
                    String userData = ainfo.getExtUserData();
                    if (userData != null && userData.length() > 0) {
                        continue;
                    }
                }

                if (CommonUtils.isNotEmpty(ainfo.getStartTime())) {
                    if (ainfo.getStartTime().split(" ").length > 0) {
                        String time = ainfo.getStartTime();
                        date = time.split(" ")[0];
                    }
                }
                // 报警信息解析完成, 加入当天数据中
                AlarmGroup temp = null;
                if (alarmGroups.isEmpty()) { // 报警数据是空的
                    temp = new AlarmGroup();
                    temp.setDate(date);
                    temp.getInfoList().add(ainfo);
                } else { // 报警数据是非空的
                    boolean found = false;
                    for (AlarmGroup alarmGroup : alarmGroups) {
                        if (alarmGroup.getDate().equals(date)) { // 查询到相同的日期
                            alarmGroup.getInfoList().add(ainfo);
                            found = true;
                        }
                    }
                    if (!found) {
                        temp = new AlarmGroup();
                        temp.setDate(date);
                        temp.getInfoList().add(ainfo);
                    }
                }

                if (temp != null && alarmGroups != null) {
                    alarmGroups.add(temp);
                }
            }
        }
        return result;
    }

    @Override
    public void onPlayTimeChanged(String[] s, String[] s2) {
        // Builds a "year-month-day hour:minute:second" string from the date parts in s and the
        // time parts in s2, keeping only the text before ";" in the seconds part. Reports not
        // later than currentTime are ignored. At or past the current file's end it resets
        // currentTime to the file start and stops; otherwise it moves currentTime forward and
        // sends a percentage to the view.
        if (s == null || s.length < 3) {
            return;
        }
        if (s2 == null || s2.length < 3) {
            return;
        }

        String[] secondLensS = s2[2].split(";");

        String timeInfo = s[0] + "-" + s[1] + "-" + s[2] + " " + s2[0] + ":" + s2[1] + ":" + secondLensS[0];

        System.out.println("timeInfo:" + timeInfo);
        Calendar timeInfoTime = TimeUtils.parseDateTime(timeInfo);
        Calendar startTime = TimeUtils.parseDateTime(currentTime);
        if (StringUtils.isStringNULL(currentTime) || timeInfoTime.getTimeInMillis() > startTime.getTimeInMillis()) {
            if (currentBean != null) {
                Date nexFileSTime = currentBean.getEndTimeByYear();
                if (nexFileSTime != null && timeInfoTime.getTimeInMillis() >= nexFileSTime.getTime()) {
                    currentTime = currentBean.startTime;
                    stopPlayback();
                    return;
                }
            }
            currentTime = timeInfo;
            if (currentBean == null) {
                return;
            }
            long sTime = currentBean.getStartTimeByYear().getTime() / 1000;
            long eTime = currentBean.getEndTimeByYear().getTime() / 1000;
            long playTime = timeInfoTime.getTimeInMillis() / 1000;
            // Percentage of the file played: with sTime 1000, eTime 1060 and playTime 1030 it is
            // 30 * 100 / 60 = 50. Multiplying before dividing keeps integer precision.
            int progress = (int) ((playTime - sTime) * 100 / (eTime - sTime));
            System.out.println("eTime:" + eTime + " playTime:" + playTime + " progress:" + progress + "mCurPlayTime:" + currentTime);
            if (view != null) {
                view.updateProgress(progress, (int) (playTime - sTime), currentBean.getFileTimeLong());
            }
        }
    }

    public void setViewSize(int width, int height) {
        if (playbackPresenter != null) {
            playbackPresenter.setViewSize(width, height);
        }
    }

    public void loadDate(Calendar calendar) {

        // Resets the groups, rows and queue and takes the new date. Once cloud info arrives, it
        // queues dayRange days and starts the first search. Each queued day is set to 23:59:59 and
        // carries its offset as its flag, so dayRange 7 gives offsets 0 to -6, newest first.
        // firstLoad is set at once, before the asynchronous search begins.
        if (calendar == null) {
            return;
        }
        if (alarmGroups != null)
            alarmGroups.clear();

        if (picVideoInfos != null)
            picVideoInfos.clear();

        if (searchQueue != null)
            searchQueue.clear();

        this.calendar = calendar;
        ChannelInfoManager.getInstance().queryCloudInfo(view.getContext(), deviceId, false, new OnDetectionResultCallback<Map<String, Object>>() {
            @Override
            public void onResult(Map<String, Object> map) {
                if (null == map) {
                    searching = false;
                }
                try {
                    searching = true;
                    if (searching) {
                        // 从当天开始往前逐天加入搜索队列
                        for (int i = 0; i >= 1 - dayRange; i--) {
                            Calendar calendar2 = Calendar.getInstance();
                            calendar2.setTime(AlarmPicVideoShowPresenter.this.calendar.getTime());
                            calendar2.add(Calendar.DAY_OF_MONTH, i);
                            calendar2.set(Calendar.HOUR_OF_DAY, 23);
                            calendar2.set(Calendar.MINUTE, 59);
                            calendar2.set(Calendar.SECOND, 59);
                            SearchAlarmInfo searchAlarmInfo = new SearchAlarmInfo();
                            searchAlarmInfo.setSearchCalendar(calendar2);
                            searchAlarmInfo.setFlag(i);
                            searchQueue.offer(searchAlarmInfo);
                        }
                        searchNextQueued();
                    } else {
                        requestAlarmInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        firstLoad = true;
    }


    public void reloadDevice() {
        eventFilter = null;
        // Clears the event filter. For a device DataCenter marks as unknown, it requests
        // SystemInfo if the device is online and not wake-blocked; the reply reaches the
        // DEV_GET_CONFIG case. A blocked device reports -1 to the view and an offline one -2,
        // while known devices report success at once.
        if (DataCenter.getInstance().isUnknownDevice(view.getContext(), getDeviceId())) {
            SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfo(getDeviceId());
            if (CloudSessionHelper.isWakeUpBlocked(getDeviceId())) {
                view.onSystemInfoResult(false, -1);
            } else if (info != null && info.isOnline) {
                FunSDK.DevGetConfigByJson(funSdkId, deviceId, "SystemInfo", 1024, -1, 8000, 0);
            } else {
                view.onSystemInfoResult(false, -2);
            }
        } else {
            view.onSystemInfoResult(true, 0);
        }
    }

    /**
     * 设置日期和搜索天数, 并重新加载
     *
     * @param calendar 日期
     * @param dayRange 范围
     */
    public void setDateAndDays(Calendar calendar, int dayRange) {
        // dayRange must be set before loadDate, because the queue length is read from it.
        this.dayRange = dayRange;
        loadDate(calendar);
    }


    public void loadMoreIfNeeded(int startIndex) {
        // Fetches the next queued day once the user scrolls past the middle. With 40 rows, index
        // 21 qualifies and index 20 does not. pendingLoadMore lets finishSearch tell the view this
        // load extended the list.
        if (picVideoInfos != null && !picVideoInfos.isEmpty()) {
            if (loading) {
                return;
            }
            if (startIndex > picVideoInfos.size() / 2) // 已浏览过半, 加载下一天
            {
                pendingLoadMore = true;
                if (!searchNextQueued()) { // 没有更多日期了, 不要管了
                    pendingLoadMore = false;
                }
            }
        }
    }

    // 请求报警数据
    /*****************************/
    public final void requestAlarmInfo() {
        // Whole-day search for calendar's date, from 00:00:00 to 23:59:59, on the channel filter.
        // It uses SearchAlarmInfo with a fixed last argument of 0 instead of the timed variant.
        loading = true;
        XPMS_SEARCH_ALARMINFO_REQ req = new XPMS_SEARCH_ALARMINFO_REQ();
        ByteCodec.copyStringTo(req.st_00_Uuid, deviceId);
        Calendar timeStart = Calendar.getInstance();
        timeStart.setTime(calendar.getTime());
        req.st_02_StarTime.st_0_year = timeStart.get(Calendar.YEAR);
        req.st_02_StarTime.st_1_month = timeStart.get(Calendar.MONTH) + 1;
        req.st_02_StarTime.st_2_day = timeStart.get(Calendar.DAY_OF_MONTH);
        req.st_02_StarTime.st_4_hour = 0;
        req.st_02_StarTime.st_5_minute = 0;
        req.st_02_StarTime.st_6_second = 0;

        req.st_03_EndTime.st_0_year = timeStart.get(Calendar.YEAR);
        req.st_03_EndTime.st_1_month = timeStart.get(Calendar.MONTH) + 1;
        req.st_03_EndTime.st_2_day = timeStart.get(Calendar.DAY_OF_MONTH);
        req.st_03_EndTime.st_4_hour = 23;
        req.st_03_EndTime.st_5_minute = 59;
        req.st_03_EndTime.st_6_second = 59;

        req.st_04_Channel = channelFilter;
        req.st_06_Number = 0;
        MpsClient.SearchAlarmInfo(funSdkId, ByteCodec.pack(req), 0);
    }

    public final void searchBefore(String startTime, int flag) {
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(calendar.getTime());
        calendarEnd.add(Calendar.DATE, flag);
        calendarEnd.set(Calendar.HOUR_OF_DAY, 0);
        calendarEnd.set(Calendar.MINUTE, 0);
        calendarEnd.set(Calendar.SECOND, 0);

        XPMS_SEARCH_ALARMINFO_REQ req = new XPMS_SEARCH_ALARMINFO_REQ();
        ByteCodec.copyStringTo(req.st_00_Uuid, deviceId);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date endTime = sdf.parse(startTime);
            // 对收集到的时间减一秒
            Calendar calendarStart = Calendar.getInstance();
            calendarStart.setTime(endTime);
            calendarStart.add(Calendar.SECOND, -1);
            if (canQueryMore()) {
                // The names are swapped here: calendarEnd (midnight of the day at offset flag) is
                // the request start, and calendarStart (one second before startTime) is its end.
                // For example, flag -2 with an alarm at 14:30:00 searches from midnight two days
                // before calendar up to 14:29:59.
                requestAlarmByTime(calendarEnd, calendarStart, flag);
            } else {
                // Under the cap, the resume point is stored on the queue head and the round ends,
                // the same way handleAlarmData does.
                SearchAlarmInfo info = searchQueue.peek();
                if (info != null) {
                    info.setSearchCalendar(calendarStart);
                }
                finishSearch();
            }
        } catch (ParseException e) {
            Log.e("AlarmSearch", "查询报警消息时，服务器返回的时间格式不对");
            e.printStackTrace();
        }
    }

    public void release() {
        // Clears the shared collections in place rather than replacing them, then releases the
        // player. setDeviceId calls this when the device changes.
        if (alarmGroups != null)
            alarmGroups.clear();
        if (selectedInfos != null)
            selectedInfos.clear();

        if (picVideoInfos != null)
            picVideoInfos.clear();
        if (searchQueue != null)
            searchQueue.clear();
        stopPlayer();
    }

    public final void requestAlarmByTime(Calendar startCalendar, Calendar endCalendar, int flag) {
        // Marks a search as running, then packs deviceId, the exact start and end times and the
        // channel filter into the SDK struct. flag is passed as the request's last argument.
        loading = true;
        XPMS_SEARCH_ALARMINFO_REQ req = new XPMS_SEARCH_ALARMINFO_REQ();
        ByteCodec.copyStringTo(req.st_00_Uuid, deviceId);
        req.st_02_StarTime.st_0_year = startCalendar.get(Calendar.YEAR);
        req.st_02_StarTime.st_1_month = startCalendar.get(Calendar.MONTH) + 1;
        req.st_02_StarTime.st_2_day = startCalendar.get(Calendar.DAY_OF_MONTH);
        req.st_02_StarTime.st_4_hour = startCalendar.get(Calendar.HOUR_OF_DAY);
        req.st_02_StarTime.st_5_minute = startCalendar.get(Calendar.MINUTE);
        req.st_02_StarTime.st_6_second = startCalendar.get(Calendar.SECOND);

        req.st_03_EndTime.st_0_year = endCalendar.get(Calendar.YEAR);
        req.st_03_EndTime.st_1_month = endCalendar.get(Calendar.MONTH) + 1;
        req.st_03_EndTime.st_2_day = endCalendar.get(Calendar.DAY_OF_MONTH);
        req.st_03_EndTime.st_4_hour = endCalendar.get(Calendar.HOUR_OF_DAY);
        req.st_03_EndTime.st_5_minute = endCalendar.get(Calendar.MINUTE);
        req.st_03_EndTime.st_6_second = endCalendar.get(Calendar.SECOND);

        req.st_04_Channel = channelFilter;
        req.st_06_Number = 0;
        MpsClient.SearchAlarmInfoByTime(funSdkId, ByteCodec.pack(req), flag);
    }

    /**
     * 多行删除, 每50个id以;拼接为一组发送
     *
     * @param selected 选择的数据列表
     * @return 发送的删除请求数
     */
    public final int deleteSelected(List<AlarmPicVideoInfo> selected) {
        // Joins alarm ids as "id;" strings and closes a group when the loop index reaches a
        // multiple of 50 or the last element; 120 alarms give groups at i = 49, 99 and 119. Only
        // the final request carries seq 1, which the delete reply uses to prune the local groups
        // once. Returns the number of requests sent, or 0 when nothing was collected.
        StringBuffer buffer = new StringBuffer();
        ArrayList<String> deleteList = new ArrayList<>();
        for (int i = 0; i < selected.size(); i++) {
            AlarmPicVideoInfo info = selected.get(i);
            if (info == null) {
                continue;
            }
            AlarmInfo alarmInfo = info.getAlarmInfo();
            if (alarmInfo == null) {
                continue;
            }
            buffer.append(alarmInfo.getId());
            buffer.append(";");
            if (!StringUtils.isStringNULL(buffer.toString()) && ((i + 1) % 50 == 0 || i + 1 == selected.size())) {
                deleteList.add(buffer.toString());
                buffer = new StringBuffer();
            }
        }
        if (deleteList.isEmpty()) {
            return 0;
        }
        for (int i = 0; i < deleteList.size(); i++) {
            MpsClient.DeleteMediaFile(funSdkId, deviceId, "MSG", deleteList.get(i), (i + 1) == deleteList.size() ? 1 : 0);
        }
        return deleteList.size();
    }

    public boolean increaseDayRange() {
        // Grows the window by one day, up to 7, and reloads. At 7 it restores the value and
        // returns false without reloading.
        dayRange++;
        if (dayRange > 7) { // 最大查七天
            dayRange--;
            return false;
        }
        loadDate(calendar);
        return true;
    }

    public boolean decreaseDayRange() {
        // Shrinks the window by one day, down to 1, and reloads. At 1 it restores the value and
        // returns false.
        dayRange--;
        if (dayRange <= 0) {
            dayRange++;
            return false;
        }
        loadDate(calendar);
        return true;
    }

    public final boolean canQueryMore() {
        // Sums getCount over all groups; at 150 or more, no further pages or days are requested.
        // No groups yet counts as room for more.
        if (alarmGroups == null || alarmGroups.isEmpty()) {
            return true;
        }
        // 最多加载150条
        int count = 0;
        for (AlarmGroup alarmGroup : alarmGroups) {
            if (alarmGroup != null) {
                count += alarmGroup.getCount();
            }
        }
        if (count >= 150) {
            return false;
        }
        return true;
    }

    public final String formatAlarmDate(String date) {
        // Zeroes seconds, milliseconds and the HOUR field on both the alarm date and now, then
        // labels by the difference in seconds. Under 86400 is today, under 172800 is yesterday,
        // and anything else returns the input unchanged.
        Calendar calendar = TimeUtils.parseDate(date);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.HOUR, 0);
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.set(Calendar.SECOND, 0);
        todayCalendar.set(Calendar.MILLISECOND, 0);
        todayCalendar.set(Calendar.HOUR, 0);
        long dur = (todayCalendar.getTimeInMillis() - calendar.getTimeInMillis()) / 1000;
        if (dur < 86400L) { // 今天
            return FunSDK.TS("TR_Today");
        } else if (dur < 86400L * 2) {
            return FunSDK.TS("TR_Yesterday");
        }
        return date;
    }

    public final void finishSearch() {
        // Ends a search round. It clears loading, passes pendingLoadMore to the view so it can
        // tell a list extension from a fresh load, and then resets the flag.
        loading = false;
        view.onLoadFinished(pendingLoadMore);
        pendingLoadMore = false;
    }

    /**
     * 从指定时间前5秒播放到后10秒
     */
    public boolean playFromTime(String currentTime, int channel) {
        // Plays a 15-second window on the given channel, from five seconds before currentTime to
        // ten seconds after. currentTime is also stored so later time reports are compared against
        // it. An empty or unparsable time returns false.
        if (StringUtils.isStringNULL(currentTime)) {
            return false;
        }
        this.currentTime = currentTime;
        Calendar time = TimeUtils.parseDateTime(currentTime);
        if (time == null) {
            return false;
        }
        Calendar start = (Calendar) time.clone();
        start.add(Calendar.SECOND, -5);
        Calendar end = (Calendar) time.clone();
        end.add(Calendar.SECOND, 10);
        int startT = FunSDK.ToTimeType(new int[]{start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH),
                start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), start.get(Calendar.SECOND)});
        int endT = FunSDK.ToTimeType(new int[]{end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH),
                end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE), end.get(Calendar.SECOND)});
        playbackPresenter.setPlayChannel(channel);
        playbackPresenter.playByTime(startT, endT);
        return true;
    }

    /**
     * 鱼眼画面时切换到鱼眼显示模式
     */
    public final void adjustFishEyeView() {
        // Whenever the fish-eye view is detected it applies shape 24. It switches to display mode
        // 1 with the fish-eye shown unless the mode is already 1 or 2.
        if (playbackPresenter != null && isFishEyeInView()) {
            playbackPresenter.setVRSoftShapeType(24);
            int mode = playbackPresenter.getDisplayMode();
            if (mode != 1 && mode != 2) {
                playbackPresenter.setDisplayMode(1);
                playbackPresenter.setShowFish(true);
            }
        }
    }


    public void setDeviceId(String deviceId) {
        // Changing to a different id releases the old lists and player first. It then clears the
        // new-push mark and reads cloud info asynchronously; the channel arrays, maxChannel and
        // vidStatus are filled from the map.
        if (!StringUtils.contrast(deviceId, this.deviceId)) {
            this.release();
        }
        this.deviceId = deviceId;
        if (view == null) {
            return;
        }
        AlarmPushManager.setNewPushMessage(view.getContext(), deviceId, false);
        channelManager.queryCloudInfo(view.getContext(), deviceId, false, new OnDetectionResultCallback<Map<String, Object>>() {
            @Override
            public void onResult(Map<String, Object> map) {
                if (map == null) {
                    return;
                }
                DataCenter.getInstance().hasViewCloudWebPermission(AlarmPicVideoShowPresenter.this.deviceId);
                try {
                    // A missing key counts as false. A present value that is not a Boolean throws
                    // in the cast and is caught, which leaves the later fields unchanged.
                    boolean supportCloud = map.containsKey("xmc.css.vid.support") ? (boolean) map.get("xmc.css.vid.support") : false; // 是否支持云服务
                    boolean isUser = map.containsKey("xmc.css.vid.enable") ? (boolean) map.get("xmc.css.vid.enable") : false; // 是否开通
                    boolean vidFinish = map.containsKey("xmc.css.vid.normal") ? (boolean) map.get("xmc.css.vid.normal") : false;
                    if (map.containsKey("xmc.css.vid.enable.channels") && map.get("xmc.css.vid.enable.channels") instanceof String) {
                        String channels = (String) map.get("xmc.css.vid.enable.channels");
                        if (channels != null) {
                            enableChannels = channels.split("_");
                        }
                    } else {
                        enableChannels = null;
                    }

                    if (map.containsKey("xmc.css.vid.expirationtime.channels") && map.get("xmc.css.vid.expirationtime.channels") instanceof String) {
                        String expirationtime = (String) map.get("xmc.css.vid.expirationtime.channels");
                        if (expirationtime != null) {
                            expirationTimes = expirationtime.split("_");
                        }
                    } else {
                        expirationTimes = null;
                    }
                    if (map.containsKey("xmc.css.maxchannel") && map.get("xmc.css.maxchannel") instanceof Integer) {
                        maxChannel = (int) map.get("xmc.css.maxchannel"); // 设备最大通道
                    } else {
                        maxChannel = -1;
                    }

                    // vidStatus becomes 0 when support is false, 3 when the normal flag is false,
                    // and 2 or 1 when the account is enabled with an expired or a valid expiry.
                    // Supported and normal but not enabled keeps the previous value.
                    if (supportCloud) {
                        if (!vidFinish) {
                            vidStatus = 3;
                        } else if (isUser) {
                            long expitionTime = Long.parseLong(map.get("xmc.css.vid.expirationtime").toString()); // 到期时间
                            if (expitionTime - System.currentTimeMillis() / 1000 <= 0) { // 到期
                                vidStatus = 2;
                            } else {
                                vidStatus = 1;
                            }
                        }
                    } else {
                        vidStatus = 0; // 不支持云服务
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Runs without waiting for the cloud info reply, so the player switches to the new device
        // at once.
        if (playbackPresenter != null) {
            playbackPresenter.setPlaybackDevice(deviceId);
        }
    }

}
