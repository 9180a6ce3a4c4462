package com.sydevia.activity.monitor.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.lib.FunSDK;
import com.lib.sdk.bean.IntelliAlertAlarmBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.doorlock.DoorLockAdded;
import com.lib.sdk.struct.MultiLensParam;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.lite.R;
import com.ui.controls.ButtonCheck;
import com.ui.controls.PanoramaView;
import com.ui.controls.XTitleBar;
import com.xm.ui.widget.XMScaleSeekBar;
import com.xm.ui.widget.XMScaleVerticalSeekBar;
import com.sydevia.widget.ArcProgressBar;
import com.sydevia.widget.ArrowView;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.TipView;

import app.misc.FileUtils2;
import app.core.listener.FileActionListener;
import app.core.listener.OnDeviceEventListener;
import app.core.listener.ControlCallback;
import app.core.listener.FishEyeFrameListener;
import app.core.listener.OnViewModeListener;
import app.core.listener.DataCallback;
import app.core.listener.ChannelCallback;
import app.core.window.OnChannelChangeListener;
import app.core.window.OnChannelSelectListener;
import app.dialog.ChannelHelper;
import app.core.panel.control.PanelController;
import app.alarm.push.DeviceSleepManager;
import app.core.device.PlayerHelper;
import app.core.common.ViewHelper;
import app.playback.AbstractVideoPlayer;
import app.core.player.window.PlayWindow;
import app.core.ui.monitor.listener.OnPreviewListener;
import app.core.ui.monitor.listener.OnPanoramaListener;
import app.core.ui.monitor.presenter.MonitorPresenter;
import app.core.ui.monitor.presenter.LensRequester;
import app.media.player.PlayerInfo;
import app.base.PermissionCheckActivity;
import app.base.util.SharedPrefsHelper;
import app.base.util.CommonUtils;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时监控页面Activity。
 */
public class MonitorActivity extends PermissionCheckActivity implements
        ButtonCheck.OnButtonClickListener, MultiWinLayout.OnMultiWndListener, OnDeviceEventListener,
        AdapterView.OnItemSelectedListener, DataCallback, OnViewModeListener, ChannelCallback,
        CompoundButton.OnCheckedChangeListener, OnChannelChangeListener,
        OnChannelSelectListener, FishEyeFrameListener, FileActionListener,
        ControlCallback, OnPreviewListener, View.OnLongClickListener, PanelController.Listener,
        OnPanoramaListener {
    public static final String TAG2 = MonitorActivity.class.getSimpleName();

    @Override
    public void onFishEyeFrame(final PlayerInfo info, SDK_FishEyeFrame fishEyeFrame) {
        if (fishEyeFrame instanceof MultiLensParam) {
            final MultiLensParam multiLensParam = (MultiLensParam) fishEyeFrame;

            // Stream type 0 reads the main-sensor count and 1 reads the extra count. Any other
            // type yields 0, which also becomes the step length below.
            int sensorExtra;
            // 获取当前通道码流是主码流还是子码流
            if (info.streamType == 0) {
                sensorExtra = multiLensParam.st_1_sensorMain;
            } else if (info.streamType == 1) {
                // 辅摄像头数量
                sensorExtra = multiLensParam.st_2_sensorExtra;
            } else {
                sensorExtra = 0;
            }

            float scale = multiLensParam.st_4_times;

            AbstractVideoPlayer mAbstractVideoPlayer = null;

            //获取到当前鱼眼的上下文，不一定是当前窗口
            for (PlayWindow mPlayWindow : windows) {
                // The frame may belong to any window, so it is matched by player id. With no match
                // the frame is dropped before any preference or controller change.
                if (mPlayWindow.getPlayerId() == info.playerId) {
                    mAbstractVideoPlayer = mPlayWindow;
                    break;
                }
            }

            if (mAbstractVideoPlayer == null) return;

            // The scale is stored only for frames matching the window's lens mode, so reports for
            // the other lens do not overwrite it.
            if (multiLensParam.st_3_scaleStream == mAbstractVideoPlayer.getLensMode()) {
                SharedPrefsHelper.getInstance(this).setFloat("last_change_scale_times" + mAbstractVideoPlayer.getDeviceId(), multiLensParam.st_4_times);
            }

            fishEyeController.setLensSensor(sensorExtra);
            if (fishEyeController.getAccessLensSensor() != null) {
                if (sensorExtra > 0) {
                    // When sensorExtra is positive, the X limit is shared across sensors. For
                    // example, limit 3 with 2 sensors gives (3 + 1) / 2 = 2. Zero or negative
                    // counts take the Y limit plus one and never divide.
                    mAbstractVideoPlayer.setMaxScale2((fishEyeController.getLimitLensX(sensorExtra) + 1) / sensorExtra);
                } else {
                    mAbstractVideoPlayer.setMaxScale2(fishEyeController.getLimitLensY(sensorExtra) + 1);
                }
            }

            boolean isSupportTwoLens = SharedPrefsHelper.getInstance(this).getBoolean("SupportScaleTwoLens" + info.devId, false);
            boolean isSupportThreeLens = SharedPrefsHelper.getInstance(this).getBoolean("SupportScaleThreeLens" + info.devId, false);
            boolean isSupportSensorLen = SharedPrefsHelper.getInstance(this).getBoolean("MultiLensTwoSensor" + info.devId, false);
            boolean isThreeSensorLen = SharedPrefsHelper.getInstance(this).getBoolean("MultiLensThreeSensor" + info.devId, false);

            // Devices with neither SupportScaleTwoLens nor SupportScaleThreeLens stored stop here.
            // For them, the step-length setup, the firstFrame reset and setStopZoom2 below never
            // run on this path.
            if (!isSupportTwoLens && !isSupportThreeLens) {
                return;
            }

            if (!isSupportTwoLens && !isSupportThreeLens) {
                mAbstractVideoPlayer.setLensOffsetX(fishEyeController.getLensOffsetX(info.devId, sensorExtra));
                mAbstractVideoPlayer.setLensOffsetY(fishEyeController.getLensOffsetY(info.devId, sensorExtra));
                mAbstractVideoPlayer.setSensorCount(sensorExtra);
                if (!fishEyeController.isScaleLocked()) {
                    mAbstractVideoPlayer.setLensScale(fishEyeController.getLensScale());
                }
            } else {
                // The overlay is considered only for a frame of the window's current lens in lens
                // mode 0, in a single window, with the bottom bar hidden and at least 7 sub-steps
                // on the bar. The view work is posted; multiLensParam is final so the runnable
                // reads this frame's values.
                if (multiLensParam.st_3_scaleStream == mAbstractVideoPlayer.getLensMode()
                        && multiLensParam.st_3_scaleStream == 0
                        && !extraViewClosed && multiWinLayout.isSingleWnd()
                        && bottomBar.getVisibility() != View.VISIBLE
                        && scaleSeekBar.getSubCount() >= 7) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // 放大倍数达到阈值时显示分级控制，否则收起
                            if (multiLensParam.st_4_times + 1 >= 5 && !MonitorActivity.accessIsZoomLocked(MonitorActivity.this)) {
                                if (MonitorActivity.this.getViewVisibility(R.id.fl_extra_layout) != View.VISIBLE) {
                                    MonitorActivity.accessSetScaleShown(MonitorActivity.this, true);
                                    MonitorActivity.this.setViewVisibility2(R.id.view_cover, View.VISIBLE);
                                    MonitorActivity.accessShowScaleControls(MonitorActivity.this);
                                    // deviceIds is indexed by the selected window id, so it must
                                    // hold an entry for every window index.
                                    MonitorActivity.accessFishEyeController(MonitorActivity.this)
                                            .changeLensMode(MonitorActivity.accessDeviceIds(MonitorActivity.this)[MonitorActivity.accessMultiWinLayout(MonitorActivity.this)
                                                    .getSelectedId()], 0, 1, -1);
                                    MonitorActivity.accessShowScaleTimes(MonitorActivity.this, multiLensParam.st_4_times);
                                    MonitorActivity.accessScaleView(MonitorActivity.this).setVisibility(View.VISIBLE);
                                    MonitorActivity.accessScaleIcon(MonitorActivity.this).setVisibility(View.VISIBLE);
                                } else if (MonitorActivity.accessIsScaleShown(MonitorActivity.this)) {
                                    MonitorActivity.accessShowScaleTimes(MonitorActivity.this, multiLensParam.st_4_times);
                                }
                            } else if (MonitorActivity.accessIsScaleShown(MonitorActivity.this)) {
                                MonitorActivity.accessSetScaleShown(MonitorActivity.this, false);
                                MonitorActivity.accessHideScaleControls(MonitorActivity.this);
                                MonitorActivity.accessSetScaleState(MonitorActivity.this, 0);
                                MonitorActivity.accessScaleView(MonitorActivity.this).setVisibility(View.GONE);
                                MonitorActivity.accessScaleIcon(MonitorActivity.this).setVisibility(View.GONE);
                            }
                        }
                    });
                }

                // The bars follow the reported scale on the first frame even when the lens
                // differs. For example, 10 small sub-steps and scale 2.5 give progress 25. A bar
                // being dragged is left alone so the user's drag is not overwritten.
                if (firstFrame || multiLensParam.st_3_scaleStream == mAbstractVideoPlayer.getLensMode()) {
                    fishEyeController.setScaleTimes(scale);
                    if (!scaleSeekBar.isDragging()) {
                        scaleSeekBar.setProgress((int) (scaleSeekBar.getSmallSubCount() * scale));
                    }
                    if (!verticalSeekBar.isDragging()) {
                        verticalSeekBar.setProgress((int) (verticalSeekBar.getSmallSubCount() * scale));
                    }
                    SharedPrefsHelper.getInstance(this).setFloat("turn_around_step_length_multi" + info.devId, scale);
                }
                // On a first frame from another lens, the progress just set from the reported
                // scale is sent back as a scale request. It passes 2 for multi-sensor windows and
                // 1 otherwise.
                if (firstFrame && multiLensParam.st_3_scaleStream != mAbstractVideoPlayer.getLensMode()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            LensRequester requester = MonitorActivity.accessFishEyeController(MonitorActivity.this);
                            PlayerInfo playerInfo = info;
                            requester.changeScale(playerInfo.devId, playerInfo.streamType, MonitorActivity.accessScaleSeekBar(MonitorActivity.this).getProgress(), -1,
                                    MonitorActivity.accessIsMultiSensor(MonitorActivity.this) ? 2 : 1);
                        }
                    });
                }
            }

            // 记录鱼眼参数刷新步长
            if (fishEyeController.getStepLength() == -1) {
                fishEyeController.setStepLength(sensorExtra);
                refreshLensScale(info.devId);
            }

            // Reached only by lens-scale devices. It clears firstFrame for every window and lets
            // the matched player zoom again.
            firstFrame = false;
            mAbstractVideoPlayer.setStopZoom2(false);
            return;
        }

        // The software-frame branch changes views directly, without posting.
        boolean isSoftFrame = fishEyeFrame instanceof SDK_FishEyeFrameSW;
        if (isSoftFrame) {
            if (multiWinLayout.isSingleWnd() && isFishEyeLens(info.devId, info.channel)) {
                btnDirection.setVisibility(View.GONE);
                btnAudio.setVisibility(View.GONE);
            }

            if (!hasSecondChannel()) {
                ptzButton.setVisibility(View.GONE);
                audioButton.setVisibility(View.GONE);
            }

            if (SharedPrefsHelper.getInstance(this).getBoolean("is_single_pip" + info.devId + info.channel, false) && multiWinLayout.isSingleWnd()) {
                // Resizing happens only outside full screen and while the two heights differ.
                // lastHeight is clamped down to layoutHeight. With aspect 4/3 and width 1080, the
                // preview becomes 810 high.
                if (!isFullScreen && lastHeight != layoutHeight) {
                    computeScale();
                    previewLayoutParams.height = (int) (screenWidth / aspectRatio);
                    previewLayoutParams.width = screenWidth;
                    if (lastHeight > layoutHeight)
                        lastHeight = layoutHeight;
                    refreshViewLayout();
                }

                // firstFrame is one flag shared by every player and both frame kinds, so the first
                // frame from any player uses it up. This block always acts on the selected window,
                // not the window whose player sent the frame. Once shape 22 is set, later frames
                // skip the block until something changes the shape.
                if (firstFrame || windows[multiWinLayout.getSelectedId()].getVRSoftShapeType2() != 22) {
                    firstFrame = false;
                    windows[multiWinLayout.getSelectedId()].setVRSoftShapeType2(22);
                    fishEyeIcon.setVisibility(View.GONE);
                    closePipButton.setVisibility(View.GONE);
                    if (multiWinLayout.isSingleWnd()) {
                        setViewVisibility2(R.id.iv_close_pip, View.VISIBLE);
                    }
                    arcProgressBar.setVisibility(View.GONE);
                    windows[multiWinLayout.getSelectedId()].setDrawMode2(3);
                    setGestureListener(windows[multiWinLayout.getSelectedId()]);

                    // The stored zoom is restored only when all four keys hold text. Each value
                    // must parse as a number, or parseDouble throws inside the runnable. The 200
                    // ms delay runs the restore after the shape and draw mode changes above.
                    final String zoomRx = SharedPrefsHelper.getInstance(this).getString("pip_zoom_rx" + info.devId, "");
                    final String zoomRy = SharedPrefsHelper.getInstance(this).getString("pip_zoom_ry" + info.devId, "");
                    final String zoomRz = SharedPrefsHelper.getInstance(this).getString("pip_zoom_rz" + info.devId, "");
                    final String zoomVal = SharedPrefsHelper.getInstance(this).getString("pip_zoom" + info.devId, "");
                    if (!org.apache.commons.lang3.StringUtils.isEmpty(zoomRx)
                            && !org.apache.commons.lang3.StringUtils.isEmpty(zoomRy)
                            && !org.apache.commons.lang3.StringUtils.isEmpty(zoomRz)
                            && !org.apache.commons.lang3.StringUtils.isEmpty(zoomVal)) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 恢复之前存储的参数
                                double rx = Double.parseDouble(zoomRx);
                                double ry = Double.parseDouble(zoomRy);
                                double rz = Double.parseDouble(zoomRz);
                                double zoom = Double.parseDouble(zoomVal);
                                // All four values at zero are treated as nothing saved, and the
                                // window keeps its current rect.
                                if (!(rx == 0 && ry == 0 && rz == 0 && zoom == 0)) {
                                    MonitorActivity.accessWindows(MonitorActivity.this)[MonitorActivity.accessMultiWinLayout(MonitorActivity.this).getSelectedId()]
                                            .setLogicRect(Double.parseDouble(zoomRx), Double.parseDouble(zoomRy),
                                                    Double.parseDouble(zoomRz), Double.parseDouble(zoomVal));
                                }

                                float r = MonitorActivity.accessWindows(MonitorActivity.this)[MonitorActivity.accessMultiWinLayout(MonitorActivity.this)
                                        .getSelectedId()].getRelativeXOffset2();
                                if (Float.isNaN(r)) {
                                    MonitorActivity.accessArcProgressBar(MonitorActivity.this).setProgress(100);
                                } else {
                                    // An offset maps to arc progress around 100. For example, r =
                                    // -0.25 gives 75 and r = 0.5 gives 150. NaN falls back to 100,
                                    // and an unchanged value is not set again.
                                    int progress = (int) (100 + r * 100);
                                    if (progress != MonitorActivity.accessArcProgressBar(MonitorActivity.this).getProgress()) {
                                        MonitorActivity.accessArcProgressBar(MonitorActivity.this).setProgress(progress);
                                    }
                                }
                            }
                        }, 200);
                    } else {
                        float r = windows[multiWinLayout.getSelectedId()].getRelativeXOffset2();
                        if (Float.isNaN(r)) {
                            arcProgressBar.setProgress(100);
                        } else {
                            int progress = (int) (100 + r * 100);
                            if (progress != arcProgressBar.getProgress()) {
                                arcProgressBar.setProgress(progress);
                            }
                        }
                    }
                }
            } else if (SharedPrefsHelper.getInstance(this).getBoolean("is_two_lens_view" + info.devId + info.channel, false)
                    && multiWinLayout.isSingleWnd() && !isFullScreen && lastHeight != layoutHeight) {
                // Multiply before dividing so the integer result keeps its precision. For example,
                // 1080 * 2160 / 1920 = 1215, while 2160 / 1920 first would give 1 and a height of
                // 1080.
                previewLayoutParams.height = screenWidth * 2160 / 1920;
                previewLayoutParams.width = screenWidth;
                refreshViewLayout();
            }
        } else if (!isSoftFrame) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (MonitorActivity.accessMultiWinLayout(MonitorActivity.this).isSingleWnd()) {
                        MonitorActivity activity = MonitorActivity.this;
                        if (MonitorActivity.accessIsFishEyeLens(activity,
                                MonitorActivity.accessWindows(activity)[MonitorActivity.accessMultiWinLayout(MonitorActivity.this).getSelectedId()]
                                        .getDeviceId(),
                                MonitorActivity.accessWindows(MonitorActivity.this)[MonitorActivity.accessMultiWinLayout(MonitorActivity.this)
                                        .getSelectedId()].getWindowIndex())) {
                            MonitorActivity.accessBtnDirection(MonitorActivity.this).setVisibility(View.GONE);
                            MonitorActivity.accessBtnAudio(MonitorActivity.this).setVisibility(View.GONE);
                        }
                    }
                    if (!MonitorActivity.accessHasSecondChannel(MonitorActivity.this)) {
                        MonitorActivity.accessPtzButton(MonitorActivity.this).setVisibility(View.GONE);
                        MonitorActivity.accessAudioButton(MonitorActivity.this).setVisibility(View.GONE);
                    }
                    MonitorActivity.accessWindows(MonitorActivity.this)[MonitorActivity.accessMultiWinLayout(MonitorActivity.this).getSelectedId()]
                            .setStopZoom2(false);
                    MonitorActivity.accessUpdateViewState(MonitorActivity.this);
                }
            });
        }
    }

    /**
     * Layout work runs only while the controller reports a split. focusedWindow must be non-null
     * whenever currentWindowIndex is not 0. currentLayoutMode is reset to 0 in every case.
     */
    public final void restoreTwoWindow() {

        if (fishEyeController.getSplitCount() > 0) {
            fishEyeController.changeScale(deviceIds[multiWinLayout.getSelectedId()], 0, scaleSeekBar.getProgress(), -1, 1);

            fishEyeIcon.setImageResource(R.drawable.ic_show_pip);

            AbstractVideoPlayer floatWindow = windows[multiWinLayout.getSelectedId()];

            if (floatWindow != null && currentWindowIndex != 0) {
                //焦点通讯
                AbstractVideoPlayer originWindow = focusedWindow;
                originWindow.setFocus(false);
                floatWindow.setFocus(true);
            }
            closeFocusedWindow();

            multiWinLayout.setSupportPTZ(true);
            multiWinLayout.setSupportDoubleClick(true);
            bottomBar.setVisibility(View.GONE);
            // This undoes a 4:3 stretch. For example, lastHeight 1440 gives a height of 1080.
            previewLayoutParams.height = (int) (lastHeight / 1.3333334f);

            refreshViewLayout();
            setViewVisibility2(R.id.ll_split_fun, View.VISIBLE);
            networkSpeedText.setVisibility(View.VISIBLE);
            btnAnchorLeft.setVisibility(View.VISIBLE);
            btnAnchorRight.setVisibility(View.VISIBLE);
            deviceManager.setActive(this, true);
        }

        if (bottomFragment != null) {
            bottomFragment.refreshView();

            // Used only for the log line. For example, a 2340 px screen minus a 144 px title minus
            // 2 × 810 leaves 576 px.
            float f = screenWidth / aspectRatio;
            int height = (int) (CommonUtils.getScreenHeight(this) - getResources().getDimension(R.dimen.title_height) - f * 2.0F);
            int heightDp = CommonUtils.px2dp(this, height);
            Log.d(TAG2, "showTwoWnd: bottomheight" + heightDp + "dp");
            showSecondaryButton();
        }
        currentLayoutMode = 0;
    }

    public final void startIntelliAlert() {
        sendIntelliAlarmCmd(true);
        int runtime = 0;
        if (alertBean != null) {
            // Duration is in seconds. For example, 30 becomes 30000 ms, and with no bean the
            // default is 10 s.
            runtime = alertBean.Duration * 1000;
        } else {
            runtime = 10 * 1000;
        }

        alarmTimer.start();
        // After the run time, the alarm state, timer, switch and state button are reset. No close
        // command is sent from here.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MonitorActivity.accessSetAlarmRunning(MonitorActivity.this, false);
                MonitorActivity.accessAlarmTimer(MonitorActivity.this).stop();
                MonitorActivity.accessAlarmSwitch(MonitorActivity.this).setChecked(false);
                MonitorActivity.accessAlarmStateButton(MonitorActivity.this).setBtnValue(0);
            }
        }, runtime);
        alarmButton.setBtnValue(1);
    }

    /**
     * bottomFragment must exist. A light ability gives the light tag, with the alert tag appended
     * when the device also has IntellAlertAlarm. Alert alone gives the alert tag. With neither
     * ability, the tag is left as it was.
     */
    public final void updateLightButtonText(int index) {
        String deviceId = windows[index].getDeviceId();
        if (FunSDK.GetDevAbility(deviceId, "OtherFunction/SupportCameraWhiteLight") > 0 ||
                FunSDK.GetDevAbility(deviceId, "OtherFunction/SupportDoubleLightBoxCamera") > 0 ||
                FunSDK.GetDevAbility(deviceId, "OtherFunction/LP4GSupportDoubleLightSwitch") > 0) {
            if (FunSDK.GetDevAbility(deviceId, "AlarmFunction/IntellAlertAlarm") > 0) {
                bottomFragment.setDeviceTag(FunSDK.TS("TR_Monitor_Fun_Light") + "/" + FunSDK.TS("TR_Alert"));
            } else {
                bottomFragment.setDeviceTag(FunSDK.TS("TR_Monitor_Fun_Light"));
            }
        } else if (FunSDK.GetDevAbility(deviceId, "AlarmFunction/IntellAlertAlarm") > 0) {
            bottomFragment.setDeviceTag(FunSDK.TS("TR_Alert"));
        }
    }

    /**
     * The msg field carries the open or close state as it stands. The JSON text's bytes are the
     * payload. A JSONException is only printed, and then no command is sent.
     */
    public final void sendIntelliAlarmCmd(boolean open) {
        JSONObject josnObj = new JSONObject();
        try {
            josnObj.put("SessionId", "0x000001");

            JSONObject opRemoteCtrl = new JSONObject();
            opRemoteCtrl.put("Type", "ManuIntelAlarm");
            if (open)
                opRemoteCtrl.put("msg", "0x00000001");
            else
                opRemoteCtrl.put("msg", "0x00000000");
            opRemoteCtrl.put("P1", "0x0");
            opRemoteCtrl.put("P2", "0x0");

            josnObj.put("OPRemoteCtrl", opRemoteCtrl);
            josnObj.put("Name", "OPRemoteCtrl");

            FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 4000,
                    "OPRemoteCtrl", -1, 1024 * 4, josnObj.toString().getBytes(),
                    8000, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshPanoramaView(String deviceId) {
        // Loads only when a panorama is available for the device, so a missing one leaves the view
        // unchanged.
        if (FileUtils2.isPanoramaAvailable(deviceId)) {
            panoramaView.loadPanorama(deviceId);
        }
    }

    public final void showBottomFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.m();
        transaction.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out);
        bottomFragment = new MonitorBottomFragment();
        Bundle bundle = new Bundle();
        // The fragment is always opened for the first device id.
        bundle.putString("deviceId", deviceIds[0]);
        bottomFragment.setArguments(bundle);
        bottomFragment.k1(false);
        bottomFragment.setTalkTouchListener(talkTouchListener);
        // The fragment is added under its class-name tag only when none with that tag exists, so
        // repeated calls do not stack copies.
        if (fragmentManager.j0(MonitorBottomFragment.class.getName()) == null) {
            transaction.c(R.id.fragment_container, bottomFragment, MonitorBottomFragment.class.getName());
            transaction.i();
        } else if (bottomFragment.isHidden()) {
            transaction.y(bottomFragment);
            transaction.i();
        }
    }

    /**
     * A null window is ignored. Stream flag 0 needs a single window plus either main stream (no
     * enable map) or an enabled device. Anything else, including an id missing from the map, gives
     * 1.
     */
    public final void updateChannelButtons(PlayWindow playWindow) {
        if (playWindow == null) return;
        String id = playWindow.getDeviceId();
        int channel = playWindow.getChannel();

        boolean isSelected = StringUtils.contrast(deviceIds[multiWinLayout.getSelectedId()], id);
        int flags;
        if (deviceEnabledMap == null) {
            if (resolveStreamType(id, channel, playWindow.getWindowIndex()) == 0 && multiWinLayout.isSingleWnd()) {
                // The anchor buttons follow only the selected window's device. Other devices just
                // get their stream flag.
                if (isSelected) {
                    btnAnchorLeft.setBtnValue(1);
                    btnAnchorRight.setBtnValue(1);
                }
                flags = 0;
            } else {
                if (isSelected) {
                    btnAnchorLeft.setBtnValue(0);
                    btnAnchorRight.setBtnValue(0);
                }
                flags = 1;
            }
        } else {
            Boolean enableBoolean = deviceEnabledMap.get(id);
            if (enableBoolean == null) enableBoolean = false;
            if (enableBoolean && multiWinLayout.isSingleWnd()) {
                if (isSelected) {
                    btnAnchorLeft.setBtnValue(1);
                    btnAnchorRight.setBtnValue(1);
                }
                flags = 0;
            } else {
                if (isSelected) {
                    btnAnchorLeft.setBtnValue(0);
                    btnAnchorRight.setBtnValue(0);
                }
                flags = 1;
            }
        }
        playWindow.setStreamType(flags);
    }

    @Override
    public void onWindowModeChanged(int index, boolean state) {
        registerAllChannelCallbacks();
        if (!state) {
            displayMode = 4;
            playerHelper.reset();
            refreshWindowsExcept(index);
        } else {
            playerHelper.reset();
            stopOtherDevices(index);
        }
    }

    public PlayWindow[] windows;
    public PlayWindow focusedWindow;

    public MonitorPresenter presenter;
    public MultiWinLayout multiWinLayout;
    public Map<String, Integer> channelIndexMap;

    public boolean extraViewClosed;
    public PlayerHelper playerHelper;
    public ViewHelper viewHelper;

    public RelativeLayout.LayoutParams previewLayoutParams;
    public String[] deviceIds;
    public String selectedDeviceId = "";

    public IntelliAlertAlarmBean alertBean;
    public ChannelHelper alarmTimer;

    public MonitorBottomFragment bottomFragment;

    public DeviceSleepManager deviceManager;

    public Map<String, Boolean> deviceEnabledMap;

    public int currentWindowIndex = 0;

    public boolean firstFrame = true;

    /**
     * This handler is bound to the looper of the thread that builds the activity.
     */
    public Handler mainHandler = new Handler(Looper.myLooper());

    public int displayMode = 1;

    public boolean isFullScreen = false;
    public int lensWidth = 0;
    public float aspectRatio = 4f / 3f;
    public int lastHeight = 0, layoutHeight = 0;

    public int currentLayoutMode = 0;

    public ButtonCheck btnSplitTwo;
    public ButtonCheck audioButton;
    public ButtonCheck albumButton;
    public ButtonCheck btnAudio;
    public ButtonCheck btnDirection;
    public ButtonCheck btnPtzLeft;
    public ButtonCheck btnPtzUp;

    public TextView networkSpeedText;
    public ImageView ivSwitchIcon;

    public RelativeLayout bottomBar;
    public LinearLayout bottomControlLayout;
    public ButtonCheck btnAnchorRight;
    public TipView tipView;

    public ButtonCheck ptzButton;
    public ButtonCheck btnAnchorLeft;
    public ImageView fishEyeIcon;
    public Map<String, SystemFunctionBean> systemFunctionMap = new HashMap<>();
    public Map<String, DoorLockAdded> doorLockMap = new HashMap<>();

    public LensRequester fishEyeController;
    public ArcProgressBar arcProgressBar;
    public ImageView bottomImage;
    public Handler handler = new Handler();
    public ArrowView arrowView;
    public ImageView fishEyeButton;

    public XTitleBar titleBar2;

    public RingProgressView montageProgress;
    public PanoramaView panoramaView;

    public ButtonCheck closePipButton;

    public ButtonCheck alarmButton;

    public XMScaleSeekBar scaleSeekBar;

    public XMScaleVerticalSeekBar verticalSeekBar;

    @Override
    public boolean onZoomChanged(
            final int index, float xOffset) {
        // An index past the window array returns false before any work.
        if (index >= windows.length) return false;

        // The offset is measured from zoom 1. For example, 1.5 gives 0.5 and 0.8 gives -0.2.
        float offset = xOffset - 1;
        if (scaleSeekBar.getVisibility() == View.VISIBLE || verticalSeekBar.getVisibility() == View.VISIBLE) {
            boolean isSupportTwoLens = SharedPrefsHelper.getInstance(this).getBoolean("SupportScaleTwoLens" + windows[index].getDeviceId(), false);
            boolean isSupportThreeLens = SharedPrefsHelper.getInstance(this).getBoolean("SupportScaleThreeLens" + windows[index].getDeviceId(), false);
            // Only devices without two- or three-lens scale support drive the bars from the zoom.
            // Their zoom at or above 1 returns false; every other case returns true.
            if (!isSupportTwoLens && !isSupportThreeLens) {
                int status = fishEyeController.computeScaleLevel(windows[index], offset, -1, isMultiSensor() ? 2 : 1);
                scaleSeekBar.setProgress(status);
                verticalSeekBar.setProgress(status);
                if (offset >= 0) {
                    return false;
                }
            }
        }

        return true;
    }
}
