package com.sydevia.activity.wbs.view;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.base.PermissionCheckActivity;
import app.core.callback.ChannelCallback;
import app.core.callback.ControlCallback;
import app.core.callback.DataCallback;
import app.core.callback.FileActionListener;
import app.core.callback.FishEyeFrameListener;
import app.core.callback.OnDeviceEventListener;
import app.core.callback.OnViewModeListener;
import app.core.channel.OnChannelChangeListener;
import app.core.channel.OnChannelSelectListener;
import app.core.control.MonitorControl;
import app.core.feature.lens.listener.OnPanoramaListener;
import app.core.feature.lens.request.LensRequester;
import app.core.feature.split.adapter.SplitWndAdapter;
import app.core.feature.split.callback.OnSplitWndCallback;
import app.alarm.push.DeviceSleepManager;
import app.core.monitor.DeviceTimeSync;
import app.core.monitor.MonitorHelper;
import app.devicelist.share.DeviceEventListener;
import app.core.monitor.listener.ShareCapabilityChecker;
import app.playback.AbstractVideoPlayer;
import app.core.player.window.PlayWindow;
import app.core.selector.SplitWndSelector;
import app.core.tool.panel.PanelListener;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.multi.OPMultiChannelSplit;
import com.mobile.lite.R;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.xm.ui.widget.XMScaleSeekBar;
import com.xm.ui.widget.XMScaleVerticalSeekBar;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.SplitRelativeLayout;
import com.sydevia.widget.TipView;
import java.util.HashMap;

/**
 * Monitor screen that pages a list of device and channel entries across a grid of play windows. It
 * receives callbacks from the player, the layout, the SDK and the capability and time-sync
 * helpers.
 */
public class WbsMonitorActivity extends PermissionCheckActivity implements ButtonCheck.OnCheckListener, MultiWinLayout.OnMultiWinListener,
        OnDeviceEventListener, DataCallback, OnViewModeListener, ChannelCallback,
        CompoundButton.OnCheckedChangeListener, OnChannelChangeListener,
        OnChannelSelectListener, FishEyeFrameListener, FileActionListener, ControlCallback,
        OnSplitWndCallback, View.OnLongClickListener, PanelListener.OnPanelActionListener,
        ShareCapabilityChecker.OnCapabilityListener, DeviceEventListener.OnEventListener,
        DeviceTimeSync.OnTimeSyncListener, OnPanoramaListener,
        AbstractVideoPlayer.StatusListener, SplitRelativeLayout.OnSplitListener {

    public static final String TAG = WbsMonitorActivity.class.getSimpleName();

    public TextView titleText;
    public TextView speedText;
    public int viewCount = 4;           //窗口数量默认为4
    public PlayWindow[] windows;
    public boolean fullScreen = false;  //是否全屏播放
    public float aspectRatio = 16f / 9f;//宽高比

    public DeviceSleepManager orientationHelper;              //设置屏幕的旋转
    public int splitWinType;
    public boolean[] channelChecked;
    public boolean hasNetworkSpeed = false;//网络速度

    public int lastSelectedId = -1;

    public String currentDeviceId = "";
    public boolean fullScreenMode;

    public HashMap<String, Boolean> channelEnabledMap = new HashMap<>();

    public MultiWinLayout multiWinLayout;
    public boolean[] channelFlags;
    public ButtonCheck recordButton;
    public ButtonCheck snapshotButton;
    public CheckBox playAllCheck;
    public SplitWndSelector splitWndSelector;
    public CheckBox muteCheck;
    public SplitWndAdapter splitWndAdapter;
    public ImageView menuImage;
    public SplitWndAdapter previewWndAdapter;
    public RingProgressView ringProgress;
    public SplitRelativeLayout splitLayout;
    public boolean isSplitMode;
    public ButtonCheck talkButton;
    public ButtonCheck soundButton;
    public ButtonCheck ptzButton;
    public TipView topTipView;
    public TipView bottomTipView;
    public ButtonCheck fullScreenButton;
    public MonitorControl monitorControl;
    public OPMultiChannelSplit splitConfig;
    public ButtonCheck streamButton;
    public XTitleBar titleBar;
    public TextView tipText;
    public RecyclerView channelList;
    public LinearLayout bottomLayout;
    public XMScaleSeekBar scaleSeekBar;
    public XMScaleVerticalSeekBar verticalScaleSeekBar;
    public ExtraSpinner<Integer> splitSpinner;
    public WbsMonitorBottomFragment bottomFragment;
    public String[] deviceIds;
    public ShareCapabilityChecker capabilityChecker;
    public int[] channelIds;
    public int[] channelIds2;
    public DeviceTimeSync orientationHelper2;
    public int[] streamTypes;
    public LensRequester lensRequester;
    public MonitorHelper monitorHelper;
    public String selectedDevId = null;
    public Handler uiHandler = new Handler();
    public int splitChannel = -1;

    /**
     * 旋转屏幕的监听
     */
    public class RotationObserver extends ContentObserver {
        /**
         * Taken from the enclosing activity when the observer is constructed.
         */
        public ContentResolver resolver = getContentResolver();

        public RotationObserver(Handler handler) {
            super(handler);
        }

        public void registerObserver() {
            // Only the auto-rotate setting itself is watched, not its descendants.
            resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
        }

        public void unregisterObserver() {
            resolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            // This work changes orientation and layout state, so it is posted to mainHandler
            // instead of running inline.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A state of 1 re-enables rotation. Any other state locks rotation, leaves
                    // full screen and restores the portrait layout.
                    if (DeviceSleepManager.getAutoRotateState() == 1) {
                        orientationHelper.enableAutoRotate(WbsMonitorActivity.this);
                    } else {
                        orientationHelper.disableAutoRotate(WbsMonitorActivity.this, true);
                        fullScreen = false;
                        restorePortraitLayout();
                    }
                }
            });
        }
    }

    public MultiWinLayout.WindowListener windowListener = new MultiWinLayout.WindowListener() {
        @Override
        public void onWindowAction(AbstractVideoPlayer window, int action, int windowCount) {
            int id = window.getWindowIndex();  //当前播放窗口的id
            // deviceIds and channelIds2 are indexed by the same entry position, and deviceIds must
            // be set before any window action arrives.
            int deviceCount = deviceIds.length;//播放的设备数量
            // Action 0 builds the page of entries before id and action 1 the page after it. Any
            // other action does nothing.
            if (action == 0) {
                // In split mode, paging only switches the split channel to the first entry of the
                // split-channel array, so that array must not be empty.
                if (isSplitMode && splitConfig != null) {
                    switchWindowChannel(0, splitConfig.getSplitChannel()[0]);
                } else {
                    // The first entry has nothing before it, so the action is ignored.
                    if (id > 0) {
                        // The current windows are reset and the speed display zeroed before the
                        // page's window array is replaced.
                        resetWindows();
                        speedText.setText("0.0KB/S");
                        int start = id + 1;
                        // There are never more windows than entries.
                        int winCount = Math.min(deviceCount, windowCount);
                        multiWinLayout.setViewCount(viewCount);
                        windows = new PlayWindow[winCount];
                        // When id is below windowCount, the page clamps to the first winCount
                        // entries. Otherwise it shows the winCount entries just before id.
                        // Example: with 4 windows, id 2 shows entries 0 to 3, and id 6 shows
                        // entries 2 to 5.
                        if (start <= windowCount) {
                            for (int i = 0; i < winCount; i++) {
                                windows[i] = createPlayer(deviceIds[i], channelIds2[i], i, -1);
                                // The channel index and the sleep badge are applied only when
                                // channelIds has one entry per device.
                                if (channelIds != null && channelIds.length == deviceIds.length) {
                                    windows[i].setWindowIndex(channelIds[i]);
                                    windows[i].getChannelButton().setNormalBg(R.drawable.ic_chn_state_sleep);
                                    windows[i].getChannelButton().setBottomText(FunSDK.TS("TR_Sleep"));
                                }
                                if (streamTypes != null && i < streamTypes.length) {
                                    windows[i].setStreamType(streamTypes[i]);
                                    updateChannelState(i, streamTypes[i]);
                                }
                            }
                        } else {
                            for (int i = 0; i < winCount; i++) {
                                int index = id - winCount + i;
                                windows[i] = createPlayer(deviceIds[index], channelIds2[index], i, -1);
                                if (channelIds != null && channelIds.length == deviceIds.length) {
                                    windows[i].setWindowIndex(channelIds[index]);
                                    windows[i].getChannelButton().setNormalBg(R.drawable.ic_chn_state_sleep);
                                    windows[i].getChannelButton().setBottomText(FunSDK.TS("TR_Sleep"));
                                }
                                if (streamTypes != null && i < streamTypes.length) {
                                    windows[i].setStreamType(streamTypes[index]);
                                    updateChannelState(index, streamTypes[index]);
                                }
                            }
                        }
                        multiWinLayout.setWindows(windows);
                        // Focus moves to the first window of the new page.
                        multiWinLayout.setSelected(0);                           //切换页面,选中第一个窗口
                        applyPermissionsExcept(-1);
                        updatePageSelection();
                    }
                }
            } else if (action == 1) {
                if (isSplitMode && splitConfig != null) {
                    switchWindowChannel(1, splitConfig.getSplitChannel()[0]);
                } else {
                    // The last entry has nothing after it, so the action is ignored.
                    if (id < deviceCount - 1) {
                        resetWindows();
                        speedText.setText("0.0KB/S");
                        // The entries left after id, capped at the window count. Example: with 10
                        // entries, id 7 and 4 windows, min(2, 4) gives 2 windows, for entries 8
                        // and 9.
                        int winCount = Math.min(deviceCount - (id + 1), windowCount);
                        multiWinLayout.setViewCount(viewCount);
                        windows = new PlayWindow[winCount];
                        for (int i = 0; i < winCount; i++) {
                            windows[i] = createPlayer(deviceIds[id + i + 1], channelIds2[id + i + 1], i, -1);
                            if (channelIds != null && channelIds.length == deviceIds.length) {
                                windows[i].setWindowIndex(channelIds[id + i + 1]);
                                windows[i].getChannelButton().setNormalBg(R.drawable.ic_chn_state_sleep);
                                windows[i].getChannelButton().setBottomText(FunSDK.TS("TR_Sleep"));
                            }
                            if (streamTypes != null && i < streamTypes.length) {
                                windows[i].setStreamType(streamTypes[id + i + 1]);
                                updateChannelState(id + i + 1, streamTypes[id + i + 1]);
                            }
                        }
                        multiWinLayout.setWindows(windows);
                        multiWinLayout.setSelected(0);               //切换页面,选中第一个窗口
                        applyPermissionsExcept(-1);
                        updatePageSelection();
                    }
                }
            }
        }
    };

    @Override
    public void onMessageReceived(Message msg, MsgContent msg_content) {
        if (hasNetworkSpeed) {
            // windows must be non-null whenever hasNetworkSpeed is true. Every window whose sender
            // matches is synced, because the loop does not stop at the first match.
            for (PlayWindow window : windows) {
                if (msg_content.sender == window.getSenderId()) {
                    String str = msg_content.str;
                    String[] str2 = str.split(";");
                    // Only a message with exactly two parts split on ';' is used. The text after
                    // the first '=' in the second part must parse as a long, or parseLong throws
                    // NumberFormatException. Example: "x;t=12345" gives 12345. If there is no '=',
                    // indexOf returns -1, so the whole part is parsed.
                    if (str2.length == 2) {
                        long stime = Long.parseLong(str2[1].substring(str2[1].indexOf("=") + 1, str2[1].length()));
                        // Time sync is skipped while orientationHelper2 is unset.
                        if (orientationHelper2 != null) {
                            orientationHelper2.syncTime(window.getDeviceId(), window.getWindowIndex(), stime);
                        }
                    }
                }
            }
        }
    }
}
