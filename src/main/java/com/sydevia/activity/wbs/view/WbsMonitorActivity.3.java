package com.sydevia.activity.wbs.view;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.lib.FunSDK;
import com.lib.sdk.bean.CameraParamExBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.doorlock.DoorLockAdded;
import com.lib.sdk.bean.multi.OPMultiChannelSplit;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.ButtonCheck;
import com.ui.controls.PanoramaView;
import com.xm.ui.widget.XMScaleVerticalSeekBar;
import com.sydevia.devset.doorlock.menu.DoorLockFragment;
import com.sydevia.devset.panoramic.view.PanoramicPTZActivity;
import com.sydevia.dialog.NumberPickDialog;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.SplitRelativeLayout;
import com.sydevia.widget.SwitchFishEyeView;

import app.misc.DeviceTypeUtil;
import app.misc.FishEyeFrameCache;
import app.misc.ShareHelper;
import app.codec.ByteCodec;
import app.util.CommonUtils;
import app.util.SharedPrefsHelper;
import app.util.WhiteListManager;
import app.context.AppContext;
import app.dialog.ChannelHelper;
import app.callback.ChannelCallback;
import app.callback.ControlCallback;
import app.callback.DataCallback;
import app.callback.FileActionListener;
import app.callback.FishEyeFrameListener;
import app.callback.OnDeviceEventListener;
import app.callback.OnViewModeListener;
import app.channel.OnChannelChangeListener;
import app.channel.OnChannelSelectListener;
import app.panorama.OnPanoramaListener;
import app.panel.PanelListener;
import app.alarm.push.ChannelManager;
import app.alarm.push.DeviceEventBus;
import app.alarm.push.PushEventHelper;
import app.alarm.push.DeviceSleepManager;
import app.devicelist.share.CapabilityChecker;
import app.devicelist.share.DeviceEventListener;
import app.playback.AbstractVideoPlayer;
import app.playback.window.PlayWindow;
import app.base.PermissionCheckActivity;
import app.view.PlaybackCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WbsMonitorActivity extends PermissionCheckActivity implements ButtonCheck.Listener, MultiWinLayout.WindowCallback, OnDeviceEventListener,
        DataCallback, ChannelCallback, OnViewModeListener, CompoundButton.OnCheckedChangeListener, OnChannelChangeListener,
        OnChannelSelectListener, FishEyeFrameListener, FileActionListener, ControlCallback, PlaybackCallback, View.OnLongClickListener,
        PanelListener.OnPanelActionListener, DeviceEventListener.Listener, CapabilityChecker.Listener, PushEventHelper.Listener,
        OnPanoramaListener, AbstractVideoPlayer.StatusListener, SplitRelativeLayout.ChangeListener {

    /**
     * 分屏配置
     */
    public OPMultiChannelSplit splitConfig;
    /**
     * 播放设备SN
     */
    public String[] deviceIds;
    public CameraParamExBean cameraParam;
    public ChannelHelper cameraController;
    /**
     * 播放窗口界面数组
     */
    public PlayWindow[] windows;
    public DoorLockFragment doorLockFragment;
    public RingProgressView progressRing,bufferRing;
    public String currentDeviceSn;
    public int viewCount = 4;

    public boolean combinedPreview;
    public boolean fullScreen = false;
    public ButtonCheck btnMute, btnZoomMode, layoutCtrlHost;
    public ImageView ivPtzIcon;

    public CheckBox cbSoundEnable;
    public ButtonCheck btnMute2;
    public XMScaleVerticalSeekBar verticalSeekBar;
    public Button btnSnapshot;

    public int currentChannel = 0;
    public TextView titleText;
    public float aspectRatio = 16f / 9f;

    public RecyclerView recyclerView;

    public MultiWinLayout multiWinLayout;
    public SplitRelativeLayout splitLayout;
    public boolean isSplitMode,hasNetworkSpeed = false;
    public int fixedWidth = 0, channelOffset = 0;
    public boolean[] channelAudioOn;
    public boolean[] channelChecked;

    public SwitchFishEyeView fishEyeView;
    public TextView speedText;

    public Map<String,DoorLockAdded> doorLockMap = new HashMap<>();
    public int lastSelectedId = -1;

    public HashMap<String,String> channelNames = new HashMap<>();
    public ImageView fullScreenIcon,zoomIcon,panoramicIcon;
    public PanoramaView panoramaView;
    public int splitWinType;
    public int lastWindowMode;
    public List<Integer> selectedChannels = new ArrayList<>();
    public int lastSplitMode = -1;

    public CapabilityChecker capabilityChecker;
    public DeviceEventListener callbackHelper;
    public int[] channelIds;
    public int groupStart;
    public ChannelManager channelDataHelper;
    public WbsMonitorBottomFragment bottomFragment;
    public NumberPickDialog numberPickDialog;

    /**
     * Watches the system auto-rotate setting. registerObserver and unregisterObserver must be
     * called in pairs.
     */
    public class RotationObserver extends ContentObserver {
        public ContentResolver resolver;

        public RotationObserver(Handler handler) {
            super(handler);
            resolver = getContentResolver();
        }
        public void registerObserver() {
            // false limits the watch to this one setting URI.
            resolver.registerContentObserver(
                    Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                    false, this);
        }
        public void unregisterObserver() {
            resolver.unregisterContentObserver(this);
        }

        /** 检测系统旋转锁定开关 */
        @Override
        public void onChange(boolean selfChange) {
            // Posted to the main handler because orientation and view changes must run there.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Setting 1 follows the sensor. Any other value locks orientation, clears
                    // split loading and refreshes the players.
                    if (DeviceSleepManager.getRotationSetting() == 1) {
                        getRotationHelper(WbsMonitorActivity.this).applyAutoRotation(WbsMonitorActivity.this);
                    } else {
                        getRotationHelper(WbsMonitorActivity.this).applyFixedOrientation(WbsMonitorActivity.this, true);
                        setLoadingSplit(WbsMonitorActivity.this, false);
                        refreshPlayers(WbsMonitorActivity.this);
                    }
                }
            });
        }
    }

    /**
     * 重置分屏参数
     */
    public final void refreshSplitLayout(){
        // A single full-screen view stretches the split container to the whole screen before the
        // windows are sized below.
        if (viewCount == 1 && fullScreen){
            int height = CommonUtils.getScreenHeight(this);
            int width = CommonUtils.getScreenWidth(this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)splitLayout.getLayoutParams();
            params.height = height;
            params.width = width;
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            splitLayout.setLayoutParams(params);
        }
        // Outside full screen the size comes from fixedWidth and channelOffset, so windows get
        // zero size until those are set.
        int width = fullScreen? CommonUtils.getScreenWidth(this):fixedWidth;
        int height = fullScreen? CommonUtils.getScreenHeight(this):channelOffset;
        // 每行/每列的窗口数
        int vc = (int) Math.sqrt(viewCount);
        for (int i = 0;i < windows.length; i++){
            float scale = windows[i].getScale();
            int curLensModes = windows[i].getShowMode(); // 展示的模式
            // The cache key is the device id with the channel number appended, so "abc" on channel
            // 3 reads "abc3".
            SDK_FishEyeFrame frame = FishEyeFrameCache.getInstance().getFrame(windows[i].getDevId() + windows[i].getChannel());
            boolean isSixEyes = false;
            if (frame instanceof SDK_FishEyeFrameSW) {
                if (((SDK_FishEyeFrameSW) frame).st_1_lensType == 9) {
                    isSixEyes = true;
                }
            }
            // A six-eye lens that is zoomed out in show mode 24 keeps mode 24, and its original
            // mode is forced to 1 unless it is already 1 or 2.
            if (isSixEyes && (scale < 1f && curLensModes == 24)) {
                windows[i].setShowMode(24);
                int orgLensModes = windows[i].getOrgMode();
                if (!(orgLensModes == 1 || orgLensModes == 2)) {
                    windows[i].setOrgMode(1);
                }
            }
            // Each window takes an equal share of the area. A 1080 by 608 area with viewCount 4
            // gives 540 by 304 per window.
            windows[i].setWindowSize(width / vc, height / vc);
        }
        boolean isViewOneShow = DataCenter.getInstance().isSupportCtrl(windows[multiWinLayout.getSelectedId()].getDevId());
        // The && binds tighter than ||: controls hide when the device lacks control support, or
        // when in monitor mode with the bottom panel collapsed.
        if (!isViewOneShow || isMonitorMode() && !bottomFragment.isExpanded()) {
            isViewOneShow = false;
        }else{
            isViewOneShow = true;
        }
        layoutCtrlHost.setVisibility(isViewOneShow ? View.VISIBLE : View.GONE);
        btnMute.setVisibility(isViewOneShow ? View.VISIBLE : View.GONE);
        if (bottomFragment != null) {
            bottomFragment.updateViews();
        }
    }
    public final void releaseChannel(PlayWindow window){
        if (window != null){
            // Play is stopped before it is destroyed. The window is then dropped from the event
            // bus by its device id; a null window is ignored.
            window.stopPlay();
            window.destroyPlay();
            DeviceEventBus.getInstance().unregister(window.getDevId(),this);
        }
    }
    @Override
    public void showNumberPickDialog(int unit,int pos,boolean isSpeed) {
        // The isAdded check keeps the same dialog instance from being shown twice. Data is set
        // only on the call that shows it.
        if (!numberPickDialog.isAdded()){
            numberPickDialog.show(getSupportFragmentManager(),"mNumberPickDialog");
            numberPickDialog.setData(unit,pos,isSpeed);
        }
    }

    /**
     * 订阅频道事件
     */
    public final void subscribeChannel(final String deviceId,final int channel){
        // A null device id subscribes nothing.
        if (deviceId == null){
            return;
        }
        DeviceEventBus.getInstance().register(deviceId, this, new DeviceEventBus.Callback() {
            @Override
            public boolean isChannelActive(String deviceId1) {
                // The first window that matches both device and channel decides, and play state 0
                // counts as active. With no match the channel is reported inactive.
                for (AbstractVideoPlayer mWindow : getWindows(WbsMonitorActivity.this)) {
                    if (mWindow.getDevId().equals(deviceId1) && mWindow.getChannel() == channel) {
                        return mWindow.getPlayState() == 0;
                    }
                }
                return false;
            }

            @Override
            public void onDeviceClosed(String deviceId1) {
                // Closing the device ends the whole activity, not just its window.
                finish();
            }

            @Override
            public void onChannelRefresh(String deviceId1) {
                for (AbstractVideoPlayer window1 : getWindows(WbsMonitorActivity.this)) {
                    if (window1.getDevId().equals(deviceId1)) {
                        // Every window on that device restarts, whatever its channel.
                        window1.restartPlay();
                    }
                }
            }

            @Override
            public void onChannelReady(String deviceId1) {
                for (PlayWindow window1 : getWindows(WbsMonitorActivity.this)) {
                    // Only windows in play state 1 are reapplied.
                    if (window1.getDevId().equals(deviceId1) && window1.getPlayState() == 1) {
                        applyWindow(WbsMonitorActivity.this, window1);
                    }
                }
            }
        });
    }
    /**
     * 释放所有频道
     */
    public final void releaseAllChannels(){
        // Touches at most the first four windows. channelChecked is then reset to all false, sized
        // to channelIds.
        for (int i = 0; i < 4; i++){
            if (i < windows.length){
                windows[i].stopPlay();
                windows[i].destroyPlay();
                DeviceEventBus.getInstance().unregister(windows[i].getDevId(),this);
            }
        }
        // Replaced with a fresh all-false array of the same length as channelIds.
        channelChecked = new boolean[channelIds.length];
    }
    @Override
    public void onChannelEvent(String deviceId, int code, final int channel, final int state) {
        // Acts on the selected window rather than the window of the event's channel. When that
        // window is not playing and not recording, the progress rings stop and its recording flag
        // is cleared.
        if (windows[multiWinLayout.getSelectedId()].getPlayState() != 0
                && (windows[multiWinLayout.getSelectedId()].getRecordFile() == null
                || !windows[multiWinLayout.getSelectedId()].isRecording())) {
            progressRing.stop();
            bufferRing.stop();
            windows[multiWinLayout.getSelectedId()].setRecording(false);
        }
        if (windows[multiWinLayout.getSelectedId()].getPlayState() == 0){
            if (viewCount == 1){
                // A fish-eye device takes precedence over a fish-eye stream. Either menu is shown
                // only if no menu is already up.
                if (windows[multiWinLayout.getSelectedId()].isFishEyeDevice()) {
                    if (!fishEyeView.isMenuShown()) {
                        fishEyeView.showDefaultMenu();
                    }
                } else if (windows[multiWinLayout.getSelectedId()].isFishEyeStream()) {
                    if (!fishEyeView.isMenuShown()) {
                        fishEyeView.showMenu(windows[multiWinLayout.getSelectedId()].getLensType());
                    }
                }
                refreshSplitLayout();
            }
        }else if (state == 14){
            showNotPreviewTips(deviceId);
        }
        if (state == 0){
            subscribeChannel(deviceId,channel);
            updateWifiSignal(channel);
        }
        if(state == 20){
            // Takes the first window whose play channel matches. Nothing runs after this branch.
            PlayWindow tmpChn = null;
            for(PlayWindow w : windows){
                if(w != null && channel == w.getPlayChannel()){
                    tmpChn = w;
                    break;
                }
            }
            if(tmpChn != null){
                showPlayErrorToast(tmpChn.getErrorCode());
            }
            return;
        }
    }

    /**
     * 重新订阅已存在的预览频道
     */
    public final void resubscribeChannels(){
        // Unregisters before subscribing so each playing window is registered once with its new
        // callback. Windows not in play state 0 are left alone.
        if (windows != null){
            for (AbstractVideoPlayer window : windows) {
                if (window.getPlayState() == 0) {
                    DeviceEventBus.getInstance().unregister(window.getDevId(), this);
                    subscribeChannel(window.getDevId(), window.getChannel());
                }
            }
        }
    }
    /**
     * 显示/隐藏门禁面板
     */
    public final void showDoorLockPanel(String devSn,int chn, boolean show) {
        FragmentManager fm = getSupportFragmentManager();
        // Created once and reused for every later show and hide.
        if (doorLockFragment == null){
            doorLockFragment = DoorLockFragment.newInstance(false);
        }
        if (show){
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(com.mobile.lite.R.anim.quick_left_in, com.mobile.lite.R.anim.quick_left_out);
            ft.replace(com.mobile.lite.R.id.fragment_container, doorLockFragment,DoorLockFragment.class.getName());
            ft.commitAllowingStateLoss();
            // Uses the first DoorLockID stored for devSn, so doorLockMap must hold devSn with at
            // least one id before the panel is shown.
            doorLockFragment.setDoorlockInfo(devSn,doorLockMap.get(devSn).DoorLockID.get(0),chn);
        }else if (!show && fm.findFragmentByTag(DoorLockFragment.class.getName()) != null){
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(com.mobile.lite.R.anim.quick_left_in, com.mobile.lite.R.anim.quick_left_out);
            ft.remove(doorLockFragment);
            ft.commit();
        }
    }
    @Override
    public void onPreviewRequested() {
        // Nothing happens when the selected window has no device SN.
        if (com.lib.sdk.bean.StringUtils.isStringNULL(deviceIds[multiWinLayout.getSelectedId()])) {
            return;
        }
        if (isSplitMode && splitLayout != null) {
            // In split mode a disabled combined preview shows a toast instead of taking the
            // snapshot.
            if (!splitLayout.isPreviewEnabled()) {
                AppContext.showToast(FunSDK.TS("TR_Combined_Codec_Preview_Disable"));
                return;
            }
        }
        // The preview refreshes only when the snapshot returns a non-null result.
        if (windows[multiWinLayout.getSelectedId()].takeSnapshot(MyApplication.getSnapshotDir(deviceIds[multiWinLayout.getSelectedId()])) != null) {
            refreshPreview();
        }
    }
    /**
     * 根据分屏模式更新控件显隐
     */
    public final void updatePreviewVisibility(){
        if (isSplitMode){
            if (splitWinType == 4){
                // In split type 4 the channel list is shown only with more than one audio entry;
                // otherwise its visibility is left unchanged.
                if (channelAudioOn!=null && channelAudioOn.length > 1){
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }else{
                recyclerView.setVisibility(View.GONE);
            }
        }else{
            if (viewCount == 4){
                // The tip shows while the flag is true, and the flag is then cleared so it appears
                // once.
                if (SharedPrefsHelper.getInstance(this).getBoolean("trans_tip",false)) {
                    Toast trans_tip = Toast.makeText(this, FunSDK.TS("trans_tip"), Toast.LENGTH_LONG);
                    trans_tip.setMargin(0, 0.15f);
                    trans_tip.show();
                    SharedPrefsHelper.getInstance(this).putBoolean("trans_tip", false);
                }
                channelDataHelper.refresh();
                bottomFragment.onMultiWindow();
                if (panoramicIcon.getVisibility() == View.VISIBLE){
                    panoramicIcon.setVisibility(View.GONE);
                }
                if (panoramaView.getVisibility() == View.VISIBLE){
                    panoramaView.setVisibility(View.GONE);
                }
                if (channelAudioOn!=null && channelAudioOn.length > 1){
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }else {
                if (hasNetworkSpeed){
                    titleText.setVisibility(View.VISIBLE);
                }
                channelDataHelper.refresh();
                // Support is stored per device under "is_support_panoramicPTZ" followed by the
                // device id.
                if (SharedPrefsHelper.getInstance(this).getBoolean("is_support_panoramicPTZ" + getDevId(), false)) {
                    panoramicIcon.setVisibility(View.VISIBLE);
                }else{
                    panoramicIcon.setVisibility(View.GONE);
                }
                if (SharedPrefsHelper.getInstance(this).getBoolean("is_support_panoramicPTZ" + getDevId(), false)) {
                    panoramaView.setVisibility(View.VISIBLE);
                }else{
                    panoramaView.setVisibility(View.GONE);
                }
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    public final void checkMultiChannelSplit(boolean isSplit){
        String sn = DataCenter.getInstance().getCurrentSn();
        // Split mode is off when the mixed channel count is non-negative and the device is not
        // found by search. Otherwise it follows the saved per-device flag or the MultiChannel
        // ability, and is then cleared again for searched or unsupported devices.
        int devChnNum = FunSDK.GetDSSMixedChannel(sn, 0);
        if (devChnNum >= 0 && FunSDK.DevIsSearched(sn, ByteCodec.pack(new SDK_CONFIG_NET_COMMON_V2())) != 1) {
            isSplitMode = false;
        } else {
            isSplitMode = SharedPrefsHelper.getInstance(this).getInt("MultiChannel" + sn, -1) == 1
                    || FunSDK.GetDevAbility(sn, "EncodeFunction/MultiChannel") > 0;
            lastSplitMode = -1;
            if (FunSDK.DevIsSearched(sn, ByteCodec.pack(new SDK_CONFIG_NET_COMMON_V2())) == 1
                    || !CommonUtils.isSupportedDevice(sn)) {
                isSplitMode = false;
            }
        }
        SDBDeviceInfo dev = DataCenter.getInstance().getDevInfo(sn);
        // Fish-eye devices never use split mode, except the one device type excluded here.
        if (dev != null && DeviceTypeUtil.isFishEyeType(dev.st_7_nType) && dev.st_7_nType != 305201668) {
            isSplitMode = false;
        }
        List<Integer> multiWinChannels = new ArrayList<>();

        if (isSplit && isSplitMode){
            // 查询当前选中通道位于哪个分组中
            int start = 0;
            // Finds the block of four that holds groupStart. With 10 channels and groupStart 5,
            // group is 1 and the block at start 4 matches, giving channelIds[4..7]. With
            // groupStart 9, the block at start 8 matches and holds only channelIds[8] and [9].
            int group = groupStart / 4;
            while (start < channelIds.length){
                if ((start <= group * 4 && groupStart < start + 4)){
                    // The last block may hold fewer than four channels, so it copies up to the end
                    // of channelIds and stops the scan.
                    if (start + 4 >= channelIds.length){
                        multiWinChannels.clear();
                        for (int i =  start;i < channelIds.length;i++){
                            multiWinChannels.add(channelIds[i]);
                        }break;
                    } else {
                        multiWinChannels.clear();
                        multiWinChannels.add(channelIds[start]);
                        multiWinChannels.add(channelIds[start + 1]);
                        multiWinChannels.add(channelIds[start + 2]);
                        multiWinChannels.add(channelIds[start + 3]);
                    }
                }
                start += 4;
            }
            if (selectedChannels != null){
                selectedChannels.clear();
            }
            for (int i = 0;i < multiWinChannels.size();i++){
                selectedChannels.add(multiWinChannels.get(i));
            }
            // Split preview plays the whole group in one window, so the window count drops to one.
            viewCount = 1;
            splitConfig = new OPMultiChannelSplit();
            combinedPreview = true;
            lastWindowMode = 4;
            splitWinType = 4;
            splitConfig.setSplitWinType(4);
            // At most splitWinType channels go into the split config, even if the group holds
            // more.
            int len = Math.min(multiWinChannels.size(), splitWinType);
            int[] channels = new int[len];
            for (int i = 0;i < len; i++){
                channels[i] = multiWinChannels.get(i);
            }
            splitConfig.setChannelNumber(len); // 通道数
            splitConfig.setSplitChannel(channels);
            splitLayout.setCurrentChn(channels);
            // Reads channels[0], so channelIds must not be empty when split mode is entered.
            DataCenter.getInstance().setCurrentChannel(channels[0]);
        } else {
            // Any path that is not split falls back to four separate windows.
            isSplitMode = false;
            viewCount = 4;
        }
    }
    /**
     * 更新分屏图标
     */
    public final void updateSplitIcons(int splitWinType){
        // This local shadows the field; only type 1 picks the single-window icon.
        boolean fullScreen = splitWinType == 1;

        fullScreenIcon.setImageResource(fullScreen ? com.mobile.lite.R.drawable.video_win1_split_sel
                : com.mobile.lite.R.drawable.video_win4_sel);

        // Types other than 1, 4 and 9 leave both button backgrounds unchanged.
        switch (splitWinType) {
            case 1:
                btnMute2.setNormalBg(com.mobile.lite.R.drawable.monitor_one_split_sel);
                btnZoomMode.setNormalBg(com.mobile.lite.R.drawable.monitor_one_split_sel);
                break;
            case 4:
                btnMute2.setNormalBg(com.mobile.lite.R.drawable.monitor_split_sel);
                btnZoomMode.setNormalBg(com.mobile.lite.R.drawable.monitor_split_sel);
                break;
            case 9:
                btnMute2.setNormalBg(com.mobile.lite.R.drawable.monitor_nine_split_sel);
                btnZoomMode.setNormalBg(com.mobile.lite.R.drawable.monitor_nine_split_sel);
                break;
        }
    }
    /**
     * 多通道 连接状态图标更新
     */
    public final void updateChannelState(int chnId, int chnState){
        boolean isExist = false;
        AbstractVideoPlayer tmpChn = null;
        // The first window on the channel is updated; an unknown channel changes nothing.
        for(AbstractVideoPlayer w : windows){
            if(w != null && chnId == w.getChannel()){
                tmpChn = w;
                isExist = true;
                break;
            }
        }
        if(!isExist){
            return;
        }
        ButtonCheck channel = tmpChn.getChannelButton();
        if (channel != null) {
            switch (chnState) {
                case 1:
                    channel.setNormalBg(com.mobile.lite.R.drawable.ic_chn_state_no_config);
                    channel.setBottomText(FunSDK.TS("TR_No_Config"));
                    break;
                case 2:
                    channel.setNormalBg(com.mobile.lite.R.drawable.ic_chn_state_no_login);
                    channel.setBottomText(FunSDK.TS("TR_Channel_Failed_2"));
                    break;
                case 3:
                    channel.setNormalBg(com.mobile.lite.R.drawable.ic_chn_state_no_login);
                    channel.setBottomText(FunSDK.TS("TR_Channel_Failed_3"));
                    break;
                case 4:
                    channel.setNormalBg(com.mobile.lite.R.drawable.icon_play);
                    channel.setBottomText(FunSDK.TS("TR_Online"));
                    break;
                case 5:
                    channel.setNormalBg(com.mobile.lite.R.drawable.ic_chn_state_no_login);
                    channel.setBottomText(FunSDK.TS("TR_Channel_Failed_5"));
                    break;
                case 6:
                    channel.setNormalBg(com.mobile.lite.R.drawable.ic_chn_state_offline);
                    channel.setBottomText(FunSDK.TS("TR_Offline"));
                    break;
                case 7:
                    channel.setNormalBg(com.mobile.lite.R.drawable.ic_chn_state_no_login);
                    channel.setBottomText(FunSDK.TS("TR_Channel_Failed_7"));
                    break;
                case 8:
                    channel.setNormalBg(com.mobile.lite.R.drawable.ic_chn_state_sleep);
                    channel.setBottomText(FunSDK.TS("TR_Sleep"));
                    break;
                // Any state not listed is shown as offline.
                default:
                    channel.setNormalBg(com.mobile.lite.R.drawable.ic_chn_state_offline);
                    channel.setBottomText(FunSDK.TS("TR_Offline"));
                    break;
            }
        }
    }

    @Override
    public void onScaleChanged(String deviceId,ArrayList<Float> scale) {
        // The scale list is not passed on; the selected window is rescaled for deviceId.
        applyScaleToWindow(deviceId, windows[multiWinLayout.getSelectedId()]);
    }

    @Override
    public void onActionSelected(int resId) {
        // Every panel action first re-subscribes the playing windows.
        resubscribeChannels();
        switch (resId) {
            case com.mobile.lite.R.id.tip_view:
            case com.mobile.lite.R.id.tip_view_src:
                DeviceEventBus.getInstance().handleTip(windows[multiWinLayout.getSelectedId()].getDevId());
                break;
            case com.mobile.lite.R.id.show_panorama:
                if (panoramaView.hasImage()) {
                    panoramaView.setVisibility(panoramaView.getVisibility() == View.VISIBLE ? View.GONE:View.VISIBLE);
                } else {
                    // The PTZ screen opens only while the icon's click count is at most 1.
                    if (WhiteListManager.getInstance().getClickCount(this, panoramicIcon.hashCode()) <= 1) {
                        startActivity(new Intent(this, PanoramicPTZActivity.class));
                    }
                }
                break;
            case com.mobile.lite.R.id.ll_show_notice_message:
                // currentChannel 1 shows messages and 2 shows upgrades; other values do nothing.
                if (currentChannel == 1) {
                    ShareHelper.getInstance(this).showMessage(currentDeviceSn);
                }
                if (currentChannel == 2) {
                    ShareHelper.getInstance(this).showUpgrade(currentDeviceSn);
                }
                break;
            case com.mobile.lite.R.id.low_lux:
                // Toggles LowLuxMode between 0 and 1 and then sends the whole cameraParam to the
                // current channel.
                if (cameraParam.LowLuxMode == 1) {
                    cameraParam.LowLuxMode = 0;
                    btnSnapshot.setBackgroundResource(com.mobile.lite.R.drawable.starlight_nor);
                } else {
                    cameraParam.LowLuxMode = 1;
                    btnSnapshot.setBackgroundResource(com.mobile.lite.R.drawable.starlight_sel);
                }
                FunSDK.DevSetConfigByJson(getUserId(), getDevId(), "Camera.ParamEx",
                        HandleConfigData.getSendData(HandleConfigData.getFullName("Camera.ParamEx", 0), "0x01",
                                cameraParam), DataCenter.getInstance().getCurrentChannel(), 8000, 1010);
                break;
            case com.mobile.lite.R.id.monitor_split:
                updatePopupLayout();
                break;
            case com.mobile.lite.R.id.monitor_montage:
            case com.mobile.lite.R.id.monitor_montage_scr:
                toggleRecording();
                break;
        }
    }
}
