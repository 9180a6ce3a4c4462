package com.sydevia.activity.monitor.view;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.alibaba.fastjson.JSONArray;
import com.lib.FunSDK;
import com.mobile.main.DataCenter;
import com.ui.controls.BatteryView;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.SwitchFishEyeView;
import com.sydevia.widget.TipView;

import app.base.PermissionCheckActivity;
import app.common.util.CommonUtils;
import app.common.util.SharedPrefsHelper;
import app.main.channel.OnChannelChangeListener;
import app.main.channel.OnChannelSelectListener;
import app.main.listener.ChannelCallback;
import app.main.listener.ControlCallback;
import app.main.listener.DataCallback;
import app.main.listener.FileActionListener;
import app.main.listener.FishEyeFrameListener;
import app.main.listener.OnDeviceEventListener;
import app.main.listener.OnViewModeListener;
import app.main.monitor.preview.callback.PlayWindowCallback;
import app.main.monitor.preview.contract.OnPanoramaListener;
import app.main.monitor.preview.contract.OnPreviewListener;
import app.main.monitor.preview.presenter.MonitorPresenter;
import app.alarm.push.DeviceStatus;
import app.main.player.PlayerController;
import app.main.ptz.panel.PanelController;
import app.playback.AbstractVideoPlayer;
import app.main.video.window.PlayWindow;
import app.sdk.media.core.stream.StreamPlayer;
import app.sdk.media.core.util.CacheUtils;

public class MonitorActivity extends PermissionCheckActivity implements ButtonCheck.OnButtonClickListener, MultiWinLayout.OnMultiWndListener, DataCallback,
        AdapterView.OnItemSelectedListener, OnViewModeListener, OnDeviceEventListener, ChannelCallback, CompoundButton.OnCheckedChangeListener, OnChannelChangeListener, OnChannelSelectListener, FishEyeFrameListener, ControlCallback,
        FileActionListener, OnPanoramaListener, View.OnLongClickListener, PanelController.PanelListener, OnPreviewListener {

    public PlayWindow[] windows; //播放窗口(Play window)
    public RelativeLayout bottomLayout;
    public MultiWinLayout multiWinLayout; // 多窗口视图
    public ButtonCheck ptzButton;
    public TextView networkSpeedText;
    public MultiWinLayout subMultiWinLayout;
    public CheckBox autoCheck;
    public ButtonCheck recordButton;
    public ButtonCheck snapButton;
    public StreamPlayer[] playerArray; // 播放SDK(Play SDK)
    public boolean controlLayoutHide;
    public int[] reviewHandles;
    public BatteryView batteryView;
    public ButtonCheck fullScreenExitButton;
    public TipView tipView;
    public MonitorPresenter presenter;
    public XTitleBar titleBar;
    public String[] deviceIds; // 设备列表 (Device list)
    public int[] devTypes;
    public PlayerController playerController;
    public SwitchFishEyeView switchFishEyeView;
    public int displayMode = 1; // 当前显示的模式
    public boolean isFullScreen = false; // 默认为非全屏
    public final Handler mainHandler2 = new Handler();
    public String serialNumber = "";
    public Runnable hideNoticeRunnable = new Runnable() {
        @Override
        public void run() {
            getNoticeLayout(MonitorActivity.this).setVisibility(View.GONE);
        }
    };

    public final void setupWindows() {
        windows = new PlayWindow[displayMode];
        playerArray = new StreamPlayer[displayMode];

        String[] keyArray = new String[displayMode];

        for (int i = 0; i < displayMode; i++) {
            // The arrays keep displayMode slots. If there are fewer devices, the trailing windows,
            // players and keys stay null. devTypes and reviewHandles must be at least as long as
            // the devices used.
            if (i >= deviceIds.length) {
                break;
            }

            if (reviewHandles != null) {
                windows[i] = new PlayWindow(this, 1, deviceIds[i], devTypes[i], i, reviewHandles[i]);
            } else {
                windows[i] = new PlayWindow(this, 1, deviceIds[i], devTypes[i], i);
            }

            windows[i].setStatusListener(this);
            windows[i].setDataCallback(this);
            windows[i].setOnWindowListener(this);
            windows[i].setOnVideoListener(this);
            windows[i].setFrameRenderer(this);
            windows[i].setRecordListener(this);
            windows[i].setPlaybackListener(this);
            windows[i].attachCallback(new PlayWindowCallback(this, i));
            windows[i].setDeviceStatusListener(new DeviceStatus.StatusListener() {
                @Override
                public void onDeviceStatus(int errorId) {
                    // 17: 对讲连接成功，18: 对讲连接失败
                    if (errorId == 17) {
                        //全景、双目鱼眼
                        if (CacheUtils.isMultiLensType(getWndSizes(MonitorActivity.this)[0])) {
                            // This clears every pending message on that handler, so repeated talk
                            // successes never stack the one-minute reminder.
                            getMainHandler(MonitorActivity.this).removeCallbacksAndMessages(null);
                            // 一分钟后仍在对讲则提示耗电
                            getMainHandler(MonitorActivity.this).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // This is evaluated when it fires, against whichever window is
                                    // selected then, not window i.
                                    if (getPlayWindows(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this).getSelectedId()].isTalking()) {
                                        Toast.makeText(getApplicationContext(), FunSDK.TS("Long_Time_Notice_Power_Consumption"), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, 60000L);
                        }
                        Log.d(getLogTag(), "\u5bf9\u8bb2\u521b\u5efa\u8fde\u63a5\u6210\u529f");
                        Toast toast;
                        toast = Toast.makeText(getApplication(), FunSDK.TS("Open_Talk_Success"), Toast.LENGTH_SHORT);
                        toast.setMargin(0f, 0.15f);
                        toast.setGravity(Gravity.BOTTOM, 0, 0);

                        toast.show();

                    } else if (errorId == 18) {
                        Log.d(getLogTag(), "\u5bf9\u8bb2\u521b\u5efa\u8fde\u63a5\u5931\u8d25");
                        Toast toast;
                        toast = Toast.makeText(getApplication(), FunSDK.TS("Open_Talk_Failed"), Toast.LENGTH_SHORT);
                        toast.setMargin(0f, 0.15f);
                        toast.setGravity(Gravity.BOTTOM, 0, 0);
                        toast.show();
                        // A failed talk rolls back the selected window and the talk button
                        // whatever the lens type. Multi-lens devices also reset the mode buttons
                        // and the record state.
                        getPlayWindows(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this).getSelectedId()].stopTalk();
                        getBottomFragment(MonitorActivity.this).stopTalkButton();
                        getPlayWindows(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this).getSelectedId()].setTalkState(false);
                        //全景、双目鱼眼
                        if (CacheUtils.isMultiLensType(getWndSizes(MonitorActivity.this)[0])) {
                            getMainHandler(MonitorActivity.this).removeCallbacksAndMessages(null);

                            //对讲初始化失败，状态恢复
                            getFirstModeButton(MonitorActivity.this).setBtnValue(0);
                            getFullFirstButton(MonitorActivity.this).setBtnValue(0);
                            getBottomFragment(MonitorActivity.this).stopTalkButton();
                            getPlayWindows(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this).getSelectedId()].setTalkState(false);
                            getPlayWindows(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this).getSelectedId()].setRecordState(false);
                        }
                    }
                }

                @Override
                public void onFileStateChanged(int fileType, int state) {
                    // This marks the selected window as recording, not necessarily the window that
                    // raised the event.
                    if (fileType == 1 && state == 17) {
                        //开始录像
                        getPlayWindows(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this).getSelectedId()].setRecordState(true);
                    }
                }

                @Override
                public void onTalkPatternChanged(int talkPattern) {
                }
            });

            playerArray[i] = new StreamPlayer(this, devTypes[i], deviceIds[i]);
            playerArray[i].init();
            keyArray[i] = deviceIds[i];
        }

        // keyArray can hold null tail entries when deviceIds is shorter than displayMode.
        CacheUtils.cacheDevIds(keyArray);

        multiWinLayout.addWindows(windows);

        multiWinLayout.setOnMultiWndListener(this);
        multiWinLayout.setOnClickPosListener(new MultiWinLayout.OnClickPosListener() {

            @Override
            public void onClickPos(float x, float y) {
                // Tap-to-locate works only in single-window view, with PTZ permission, with the
                // picture-in-picture container hidden and while play state is 0.
                if (!getMultiWinLayout(MonitorActivity.this).isSingleWnd() || getPlayWindows(MonitorActivity.this) == null) {
                    return;
                }
                AbstractVideoPlayer player = getPlayWindows(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this).getSelectedId()];
                if (player == null || !DataCenter.getInstance().hasPtzPermission(player.getDeviceId())) {
                    return;
                }
                if (getPipContainer(MonitorActivity.this).getVisibility() == View.VISIBLE || player.getPlayState() != 0) {
                    return;
                }
                boolean twoLenses = SharedPrefsHelper.getInstance(MonitorActivity.this).getBoolean("SupportScaleTwoLens" + player.getDeviceId(), false);
                boolean threeLenses = SharedPrefsHelper.getInstance(MonitorActivity.this).getBoolean("SupportScaleThreeLens" + player.getDeviceId(), false);

                MultiWinLayout layout = getMultiWinLayout(MonitorActivity.this);
                // 点击位置换算为 -4096~4096 的云台定位坐标
                if (!twoLenses && !threeLenses || getZoomController(MonitorActivity.this) == null
                        || FunSDK.GetDevAbility(player.getDeviceId(), "OtherFunction/SupportGunBallTwoSensorPtzLocate") > 0) {
                    // Repeats the ability lookup to split the gun-ball case from the other ways
                    // into this branch.
                    if (FunSDK.GetDevAbility(player.getDeviceId(), "OtherFunction/SupportGunBallTwoSensorPtzLocate") <= 0) {
                        return;
                    }
                    int xOffset;
                    int yOffset;
                    if (isFullScreenMode(MonitorActivity.this)) {
                        // When the second lens is the one shown, taps are ignored.
                        if (player.getTwoLensesScreen2() != 0) {//只处理第一镜头
                            return;
                        }
                        // In full screen the first lens is drawn 16:9 across half the width and
                        // centred vertically. Example: width 1920, height 1080 gives nowHeight 540
                        // and padding 270, so a tap at (480, 540) maps to offsets (0, 0).
                        int nowHeight = layout.getWidth() * 9 / 16 / 2;
                        int heightPadding = (layout.getHeight() - nowHeight) / 2;
                        y -= heightPadding;
                        if (y >= 0) {
                            // x is doubled so the left half spans -4096..4096. Taps on the right
                            // half come out above 4096 and are dropped by the range check.
                            xOffset = (int) ((8192f * x * 2) / layout.getWidth() - 4096);
                            yOffset = (int) ((8192f * y) / nowHeight - 4096);

                        } else {
                            return;
                        }
                    } else {
                        xOffset = (int) ((8192f * x) / layout.getWidth() - 4096);
                        // Outside full screen only the top half of the layout is mapped. Taps in
                        // the lower half give yOffset above 4096 and are rejected.
                        yOffset = (int) ((8192f * y) / (layout.getHeight() / 2) - 4096);
                    }


                    // The range is symmetric, so checking -yOffset keeps the same bounds. The sign
                    // flip is sent below so that up on screen is a positive yoffset.
                    if (xOffset < -4096 || xOffset > 4096 || -yOffset < -4096 || -yOffset > 4096) {
                        return;
                    }
                    com.alibaba.fastjson.JSONObject ptzLocateJson = new com.alibaba.fastjson.JSONObject();
                    ptzLocateJson.put("Name", "OPPtzLocate");
                    com.alibaba.fastjson.JSONObject ptzLocate = new com.alibaba.fastjson.JSONObject();
                    ptzLocate.put("xoffset", xOffset);
                    ptzLocate.put("yoffset", -yOffset);
                    JSONArray ja = new JSONArray();
                    ja.add(ptzLocate);
                    ptzLocateJson.put("OPPtzLocate", ja);
                    Log.e("dbg", "json:" + ptzLocateJson.toString());
                    FunSDK.DevCmdGeneral(getFunSdkUserId(), player.getDeviceId(), 3032, "OPPtzLocate", 0, 8000, ptzLocateJson.toString().getBytes(), -1, 0);

                } else {

                    int xOffset;
                    int yOffset;
                    // Mode 0 stretches the picture over the whole layout, so the full width and
                    // height map straight to -4096..4096.
                    if (SharedPrefsHelper.getInstance(MonitorActivity.this).getInt("full_screen_display_mode", 1) == 0) {
                        xOffset = (int) ((8192f * x) / layout.getWidth() - 4096);
                        yOffset = (int) ((8192f * y) / layout.getHeight() - 4096);
                        yOffset = -yOffset;

                    } else {
                        // The video is narrower than the layout, so bars sit left and right.
                        // Example: 1920x1080 with scale 1.5: 1080 < 1280, video width 1620, x
                        // shifted by 150.
                        if (isFullScreenMode(MonitorActivity.this) && layout.getHeight() < layout.getWidth() / player.getScaleValue()) {//鱼眼展开模式，横屏的时候可能有宽度没铺满
                            int widthPadding = (int) (layout.getHeight() * player.getScaleValue());
                            x -= (layout.getWidth() - widthPadding) / 2;

                            if (x >= 0) {
                                xOffset = (int) ((8192f * x) / widthPadding - 4096);
                                yOffset = (int) ((8192f * y) / layout.getHeight() - 4096);
                                yOffset = -yOffset;
                            } else {
                                return;
                            }
                        } else {
                            // Otherwise the video fills the width and has bars above and below.
                            // nowHeight is the drawn video height, and taps in the top bar make y
                            // negative and are ignored.
                            int nowHeight = (int) (layout.getWidth() / player.getScaleValue());
                            int heightPadding = (layout.getHeight() - nowHeight) / 2;
                            y -= heightPadding;
                            if (y >= 0) {
                                xOffset = (int) ((8192f * x) / layout.getWidth() - 4096);
                                yOffset = (int) ((8192f * y) / nowHeight - 4096);
                                yOffset = -yOffset;

                            } else {
                                return;
                            }
                        }
                    }

                    Log.e("dbg", "width:" + layout.getWidth() + " height:" + layout.getHeight() + " xOffset:" + xOffset + " yOffset:" + yOffset + " zoomScale:" + (getZoomController(MonitorActivity.this).getZoomScale() + 1.0F));
                    // Taps past the right or bottom edge of the drawn video give offsets above
                    // 4096 and land here.
                    if (xOffset < -4096 || xOffset > 4096 || yOffset < -4096 || yOffset > 4096) {
                        return;
                    }

                    com.alibaba.fastjson.JSONObject ptzLocateJson = new com.alibaba.fastjson.JSONObject();
                    ptzLocateJson.put("Name", "OPPtzLocate");
                    com.alibaba.fastjson.JSONObject ptzLocate = new com.alibaba.fastjson.JSONObject();
                    ptzLocate.put("xoffset", xOffset);
                    ptzLocate.put("yoffset", yOffset);
                    // zoomScale is sent as returned. Only the log line adds 1.
                    ptzLocate.put("zoomScale", getZoomController(MonitorActivity.this).getZoomScale());
                    JSONArray ja = new JSONArray();
                    ja.add(ptzLocate);
                    ptzLocateJson.put("OPPtzLocate", ja);
                    Log.e("dbg", "json:" + ptzLocateJson.toString());
                    FunSDK.DevCmdGeneral(getFunSdkUserId(), player.getDeviceId(), 3032, "OPPtzLocate", 0, 8000, ptzLocateJson.toString().getBytes(), -1, 0);

                }
            }
        });

        initFishEyePreview();
    }

    @Override
    public void onResetShape() {
        // Resets only the selected window's shape. The others keep their current shape.
        windows[multiWinLayout.getSelectedId()].setShape2(0);
    }

    public final void updateVideoLayout() {
        int twoLenses = windows[multiWinLayout.getSelectedId()].getTwoLensesScreen2();

        RelativeLayout.LayoutParams fullParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();

        if (isFullScreen) {
            // The same LayoutParams object is reused, so rules from the other mode stay until
            // removed. Bottom alignment is dropped so the size set here positions freely.
            fullParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (twoLenses == 0) {
                // Example: screen width 2400 gives a 1200x675 panel pinned to the right.
                fullParams.width = CommonUtils.getScreenWidth(this) / 2;// 宽度必须放在高度之前，高度按宽度计算
                fullParams.height = fullParams.width * 9 / 16;//固定比例
                fullParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                fullParams.width = CommonUtils.getScreenWidth(this);
                fullParams.height = CommonUtils.getScreenHeight(this);

                fullParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }


        } else {
            // In portrait the panel takes the full width and half the height, and is anchored to
            // the bottom.
            fullParams.width = screenWidth;
            fullParams.height = screenHeight / 2;
            fullParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            fullParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        // Changes to the params take effect only once they are set back on the view.
        bottomLayout.setLayoutParams(fullParams);
    }
}
