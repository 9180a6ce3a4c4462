package app.core.player.window;

import android.content.Context;
import android.os.Message;

import com.lib.EUIMSG;
import com.lib.MsgContent;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.lib.FunSDK;
import com.mobile.main.DataCenter;

import android.view.GestureDetector;

import app.alarm.push.DeviceStatus;
import app.core.listener.FishEyeFrameListener;
import app.core.window.WindowListener;
import app.main.light.WindowBinding;
import app.core.listener.OnViewModeListener;
import app.media.frame.FrameWrapper;
import app.gesture.listener.PlayViewTouchListener;
import app.media.PlayerInfo;
import app.playback.AbstractVideoPlayer;

/**
 * Player of one device's live stream shown in one window of the live view. startPlay opens the
 * stream through the SDK (or takes over a play handle already open for the device); the SDK's
 * answers come back to AbstractVideoPlayer.OnFunSDKResult through the user id this window
 * registers.
 */
public class PlayWindow extends AbstractVideoPlayer<PlayerInfo> {

    private String devId;
    private final int devType;
    private final int windowIndex;
    private PtzController ptzController;
    private OnViewModeListener viewModeListener;
    /** Talk handle while a voice talk is open (0: none). */
    private int talkHandle;
    private boolean duplexTalk;
    private boolean speakerOn;
    /** 0 whole picture, 1 left half zoomed, 2 right half zoomed. */
    private int zoomMode;
    private int presetMode;
    private boolean fluency;
    private boolean cellularMode;
    private boolean ptzEnabled = true;
    private WindowBinding windowBinding;
    private WindowListener eventListener;
    private DeviceStatus.StatusListener deviceStatusListener;
    /** A play handle opened before this window (0: none); startPlay takes it over once. */
    private int reviewHandle;
    private int streamType;
    private final int userId;

    /**
     * A window attached into parent (at index 0, filling it) that plays the app's current device
     * (DataCenter's current device id at start()).
     */
    public PlayWindow(Context context, int count, ViewGroup parent) {
        super(context, count, parent);
        this.devId = null;
        this.devType = 0;
        this.windowIndex = 0;
        this.userId = FunSDK.GetId(0, this);
    }

    public PlayWindow(Context context, int count, String devId, int devType, int index) {
        this(context, count, devId, devType, index, 0);
    }

    public PlayWindow(Context context, int count, String devId, int devType, int index, int reviewHandle) {
        super(context, count);
        this.devId = devId;
        this.devType = devType;
        this.windowIndex = index;
        this.reviewHandle = reviewHandle;
        this.userId = FunSDK.GetId(0, this);
    }

    public String getDevId() {
        return devId != null ? devId : DataCenter.getInstance().getCurrentDevId();
    }

    /**
     * The device list changed: info when it is this window's device (same serial number), else
     * (another device or none) null.
     */
    public com.lib.sdk.struct.SDBDeviceInfo bindDevice(com.lib.sdk.struct.SDBDeviceInfo info) {
        if (info == null || !getDevId().equals(info.getSN())) {
            return null;
        }
        return info;
    }

    public int getDevType() {
        return devType;
    }

    public int getUserId() {
        return userId;
    }

    @Override
    public int getStreamType() {
        return streamType;
    }

    /** Stream played: 0 main (HD), 1 extra (SD); a playing stream of the other type restarts. */
    public void setStreamType(int streamType) {
        if (streamType == 0 || streamType == 1) {
            setSubStream(streamType == 1);
        } else {
            this.streamType = streamType;
        }
    }

    /** The user entered the device's login after a refused one: the stream is opened again. */
    @Override
    public void onSettingsChanged(int index) {
        isExitDialog = false;
        startPlay();
    }

    /**
     * Opens the live stream of the device's channel (0 unless set) in this window (or binds the handle handed
     * over at construction). The window shows state 4 until the SDK answers.
     */
    public void startPlay() {
        if (info != null && info.lPlayHandle != 0) {
            stopPlay();
        }
        devId = getDevId();
        PlayerInfo playerInfo = new app.main.window.view.PlayWindowInfo(devId, info != null ? info.channel : firstChannel, windowIndex, streamType);
        playerInfo.seq = userId;
        playerInfo.playerId = userId;
        super.startPlay(playerInfo);
        isExitDialog = false;
        if (reviewHandle != 0) {
            playerInfo.lPlayHandle = reviewHandle;
            reviewHandle = 0;
            FunSDK.SetIntAttr(playerInfo.lPlayHandle, 10014, userId);
            FunSDK.MediaSetPlayView(playerInfo.lPlayHandle, videoWnd.obtainSurfaceView(0), userId);
        } else {
            playerInfo.lPlayHandle = FunSDK.MediaRealPlay(userId, devId, playerInfo.channel, streamType, videoWnd.obtainSurfaceView(0), userId);
        }
        playerInfo.isPaused = 0;
        if (playerInfo.lPlayHandle == 0) {
            setPlayState(1);
        }
    }

    /** Starts playing (the preset screen's name for startPlay). */
    public void start() {
        startPlay();
    }

    /** Stops playing; the window shows the stopped state. */
    public void stop() {
        stopPlay();
        setStopStatus();
    }

    public void startVideo() {
        startPlay();
    }

    public void stopVideo() {
        stopPlay();
    }

    public void stopPreview() {
        stop();
    }

    public void setStateStopped() {
        setStopStatus();
    }

    public void setStateLost() {
        setLostStatus();
    }

    /** Stops everything the window holds (stream, talk, sensors) and drops its and its talk handler's SDK user ids. */
    public void release() {
        stopTalk();
        releasePlayer();
        unregisterUser();
        if (talkHandler != null) {
            talkHandler.release();
        }
    }

    public void destroy() {
        release();
    }

    private boolean autoPlay = true;

    /** Whether the window plays again by itself when its screen comes back (resume, restart). */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** The screen went to the background: the stream stops. */
    public void pause() {
        stopPlay();
    }

    public void resume() {
        if (autoPlay) {
            startPlay();
        }
    }

    public void restart() {
        resume();
    }

    public PtzController getPtzController() {
        if (ptzController == null) {
            ptzController = new PtzController(this);
        }
        return ptzController;
    }

    /** Zoom in / out of the camera lens: the same commands as the PTZ controller's. */
    public PtzController getZoomController() {
        return getPtzController();
    }

    /** The play windows this player draws in. */
    public com.ui.media.VideoWndCtrl getViewManager() {
        return videoWnd;
    }

    /** Touches on the picture of window index (a plain video surface) go to listener. */
    public void setGlTouchListener(int index, PlayViewTouchListener listener) {
        setZoomListener(index, listener);
    }

    public void setViewModeListener(OnViewModeListener listener) {
        viewModeListener = listener;
    }

    /** Told when the stream starts (state 0) and stops (state 4 or 7). */
    public void setPlayListener(OnViewModeListener listener) {
        viewModeListener = listener;
    }

    @Override
    public void notifyStatus(int state) {
        super.notifyStatus(state);
        if (viewModeListener != null) {
            if (state == 0) {
                viewModeListener.onPlayStarted();
            } else if (state == 4 || state == 7) {
                viewModeListener.onPlayStopped();
            }
        }
    }

    public boolean isPlaying() {
        return getPlayState() == 0;
    }

    public int getPlayStatus() {
        return getPlayState();
    }

    public int getRequestSeq() {
        return userId;
    }

    public int getSeq() {
        return userId;
    }

    public int getPlayerId() {
        return userId;
    }

    public int getPlayerHandle() {
        return getPlayHandle();
    }

    public int getPlayHandleId() {
        return getPlayHandle();
    }

    public int getChannelId() {
        return getChannel();
    }

    // ------------------------------------------------------------------ sound

    public void setAudioEnabled(boolean enabled) {
        if (enabled) {
            turnSoundOn();
        } else {
            turnSoundOff();
        }
    }

    public void setSoundEnabled(boolean enabled) {
        setAudioEnabled(enabled);
    }

    public boolean isSoundOn() {
        return isSoundOpen();
    }

    public void stopAudio() {
        turnSoundOff();
    }

    public void releaseAudio() {
        turnSoundOff();
    }

    // ------------------------------------------------------------------ record

    public boolean isRecordActive() {
        return isRecording();
    }

    public boolean isRecordingActive() {
        return isRecording();
    }

    /** Shows (or hides) the recording mark of the window. */
    public void setRecording2(boolean recording) {
        setRecording(recording);
    }

    public String getRecordFilePath() {
        return info != null ? info.recordPath : null;
    }

    public String getRecordFile() {
        return getRecordFilePath();
    }

    // ------------------------------------------------------------------ view

    public float getScaleValue() {
        return getScale();
    }

    public void resetView() {
        resetViewport();
    }

    public void setDrawMode2(int mode) {
        setDrawMode(mode);
    }

    public void setShape2(int shape) {
        setShape(shape);
    }

    public void setVRSoftShapeType2(int type) {
        setVRSoftShapeType(type);
    }

    public int getVRSoftShapeType2() {
        return getVRSoftShapeType();
    }

    public int getTwoLensesScreen2() {
        return getTwoLensesScreen();
    }

    public void setTwoLensesDrawMode2(int mode) {
        setTwoLensesDrawMode(mode);
    }

    public float getRelativeXOffset2() {
        return getRelativeX();
    }

    public boolean isFishEye() {
        return isFish180() || isFish360() || isVRSoft();
    }

    public boolean isFishEyeMode() {
        return isFishEye();
    }

    public boolean isPanoramaMode() {
        return isFish360();
    }

    /** Whether the main (HD) stream plays. */
    public boolean isUltraHd() {
        return streamType == 0;
    }

    /** Plays the extra (SD) stream when sub is true, else the main one; a playing stream restarts. */
    public void setSubStream(boolean sub) {
        int type = sub ? 1 : 0;
        if (type == streamType) {
            return;
        }
        streamType = type;
        if (info != null && info.lPlayHandle != 0) {
            startPlay();
        }
    }

    public SurfaceView getSurfaceView() {
        return videoWnd.obtainSurfaceView(0);
    }

    // ------------------------------------------------------------------ g-sensor

    public void enableGSensor() {
        registerSensors();
    }

    public void openGsensor() {
        registerSensors();
    }

    public void closeGsensor() {
        unregisterSensors();
    }

    public boolean isGsensorEnabled() {
        return isSensorRegister();
    }

    // ------------------------------------------------------------------ talk

    /** Opens (or closes) the voice talk to the device; duplex: both ways at once. */
    public void setTalkEnabled(boolean enabled) {
        if (enabled) {
            prepareTalk(duplexTalk);
        } else {
            stopTalk();
        }
    }

    public void prepareTalk(boolean duplex) {
        if (talkHandle != 0) {
            return;
        }
        duplexTalk = duplex;
        talkSince = System.currentTimeMillis();
        talkHandle = FunSDK.DevStarTalk(userId, getDevId(), duplex, getChannel(), userId);
    }

    public void stopTalk() {
        if (talkHandle != 0) {
            FunSDK.DevStopTalk(talkHandle);
            talkHandle = 0;
        }
    }

    public boolean isTalking() {
        return talkHandle != 0;
    }

    public void setDoubleTalk(boolean duplex) {
        duplexTalk = duplex;
        if (deviceStatusListener != null) {
            deviceStatusListener.onTalkPatternChanged(duplex ? 1 : 0);
        }
    }

    public boolean isDuplexTalking() {
        return talkHandle != 0 && duplexTalk;
    }

    /** The phone plays the device's sound while talking (speaker) or not. */
    public void setSpeakerOn(boolean on) {
        speakerOn = on;
        setAudioEnabled(on);
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public void enableSpeaker() {
        setSpeakerOn(true);
    }

    public void setTalkActive(boolean active) {
        setTalkEnabled(active);
    }

    public void setTalkState(boolean talking) {
        setTalkEnabled(talking);
    }

    /** Press of the one-way talk button: talking starts (the release stops it). */
    public void stopTalkButtonPlay() {
        startTalk();
    }

    public void setTwoWayEnabled(boolean duplex) {
        setDoubleTalk(duplex);
    }

    public boolean isTwoWayTalkOn() {
        return isDuplexTalking();
    }

    // ------------------------------------------------------------------ more view / record

    /** Shows the recording mark (the recording itself is started by startRecord). */
    public void setRecordState(boolean recording) {
        setRecording(recording);
    }

    /** 1 while recording, else 0. */
    public int getRecordState() {
        return isRecording() ? 1 : 0;
    }

    public void setRecordingTime2(int seconds) {
        setRecordingTime(seconds);
    }

    public void setScale2(float scale) {
        setScale(scale);
    }

    public void setLogicRect(double x1, double y1, double x2, double y2) {
        setLogicZoom(x1, y1, x2, y2);
    }

    /** Whether taps and drags on the window reach it. */
    public void setTouchEnabled(boolean enabled) {
        videoWnd.setEnabled(enabled);
        for (int i = 0; i < videoWnd.getChildCount(); i++) {
            videoWnd.getChildAt(i).setEnabled(enabled);
        }
    }

    /** Shows the picture of a frame of the given set-up (rebuilding the surface when needed). */
    public void setFrameWrapper(FrameWrapper frame) {
        playFrame(frame);
    }

    public void setOnGestureListener(GestureDetector.OnGestureListener listener) {
        setViewGestureListener(listener);
    }

    /** Fisheye frames of the stream go to listener. */
    public void setFrameRenderer(FishEyeFrameListener listener) {
        setFrameListener(listener);
    }

    /** Play start / stop and view changes go to listener. */
    public void setOnWindowListener(OnViewModeListener listener) {
        viewModeListener = listener;
    }

    public int getZoomMode() {
        return zoomMode;
    }

    /** 0 shows the whole picture, 1 its left half, 2 its right half, filling the window. */
    public void setZoomMode(int mode) {
        zoomMode = mode;
        if (mode == 1) {
            setLogicZoom(0, 0, 0.5, 1);
        } else if (mode == 2) {
            setLogicZoom(0.5, 0, 1, 1);
        } else {
            resetViewport();
        }
    }

    /** Zoom level in steps (0: none). */
    public void setZoomScale(int level) {
        setScaleLevel(level);
        if (level == 0) {
            resetZoom();
        }
    }

    public int getPresetMode() {
        return presetMode;
    }

    /** 1 while the preset screen drives the camera (PTZ drags off), 0 otherwise. */
    public void setPresetMode(int mode) {
        presetMode = mode;
        ptzEnabled = mode == 0;
    }

    public void setPtzEnabled(boolean enabled) {
        ptzEnabled = enabled;
    }

    public boolean isPtzEnabled() {
        return ptzEnabled;
    }

    /** Follows the live view's first mode button (monitor_voice) at 0: the window plays without sound. */
    public void enableFluency() {
        fluency = true;
        turnSoundOff();
    }

    /** The first mode button at 1: the window plays with sound. */
    public void disableFluency() {
        fluency = false;
        turnSoundOn();
    }

    public boolean isFluency() {
        return fluency;
    }

    /** On a cellular network the window plays the extra stream to save traffic. */
    public void setCellularMode(boolean cellular) {
        cellularMode = cellular;
    }

    public boolean isCellularMode() {
        return cellularMode;
    }

    /** Lens shown of a multi-lens picture. */
    public int getLensIndex() {
        return getLensSwitchState();
    }

    /** The last play error was a refused login (state 11 shown). */
    public boolean isPasswordError() {
        return getPlayState() == 11 || (videoWnd != null && videoWnd.getState(0) == 11);
    }

    /** Stops the stream and frees the window's surface. */
    public void releaseResources() {
        releasePlayer();
        clearView();
    }

    /** Shows this window as selected or not, as the layout has it. */
    public void updateSelectState() {
        videoWnd.setSelected(isFirst);
    }

    /** Builds the picture again from the current set-up. */
    public void refreshView() {
        videoWnd.requestLayout();
        videoWnd.invalidate();
    }

    // ------------------------------------------------------------------ base-station live view
    // (WbsMonitorActivity): its names for the members above, and what only it uses.

    private app.core.extra.ExtraFunction extraFunction;
    private app.main.light.LightController lightController;
    private app.core.feature.monitor.talk.TalkHandler talkHandler;
    private app.core.device.stream.StreamManager.Callback streamCallback;
    private app.core.listener.ChannelCallback channelCallback;
    private long talkSince;

    public void attachCallback(app.core.feature.monitor.talk.TalkHandler handler) {
        if (talkHandler != null) {
            talkHandler.release();
        }
        this.talkHandler = handler;
    }

    public app.core.feature.monitor.talk.TalkHandler getTalkHandler() {
        return talkHandler;
    }

    public void setMessageListener(app.core.device.stream.StreamManager.Callback callback) {
        this.streamCallback = callback;
    }

    /** Passes the bytes per second the stream delivers to the message listener. */
    public void reportSpeed(long bytesPerSecond) {
        if (streamCallback != null) {
            streamCallback.onSpeedUpdate(bytesPerSecond);
        }
    }

    public void setChannelListener(app.core.listener.ChannelCallback callback) {
        this.channelCallback = callback;
        // The player asks its host (playerHost) for the password dialog's parameters.
        this.playerHost = callback;
    }

    public app.core.listener.ChannelCallback getChannelListener() {
        return channelCallback;
    }

    public app.core.extra.ExtraFunction getExtraFunction() {
        return extraFunction;
    }

    public void setExtraFunction(app.core.extra.ExtraFunction extraFunction) {
        this.extraFunction = extraFunction;
    }

    public app.main.light.LightController getLightController() {
        return lightController;
    }

    public void setLightController(app.main.light.LightController lightController) {
        this.lightController = lightController;
    }

    public void openSound() {
        turnSoundOn();
    }

    public void openVoice() {
        turnSoundOn();
    }

    public void enableSound() {
        turnSoundOn();
    }

    public void resumeAudio() {
        turnSoundOn();
    }

    public void closeSound() {
        turnSoundOff();
    }

    public void closeVoice() {
        turnSoundOff();
    }

    public void stopSound() {
        turnSoundOff();
    }

    public void releaseSound() {
        turnSoundOff();
    }

    public void startSound(boolean on) {
        setAudioEnabled(on);
    }

    public void setSoundState(boolean on) {
        setAudioEnabled(on);
    }

    /** 1: sound on, else off. */
    public void setAudioState(int state) {
        setAudioEnabled(state == 1);
    }

    public void startTalk() {
        talkSince = System.currentTimeMillis();
        prepareTalk(false);
    }

    public void startDoubleTalk(boolean duplex) {
        talkSince = System.currentTimeMillis();
        prepareTalk(duplex);
    }

    /** Talks to the given channel of the device (this window's channel is moved to it first). */
    public void startChannelTalk(int channel) {
        setChannel(channel);
        startTalk();
    }

    public void closeTalk() {
        stopTalk();
    }

    public void stopTalkSending() {
        stopTalk();
    }

    public boolean isTalkEnabled() {
        return isTalking();
    }

    public void setTalking(boolean talking) {
        setTalkActive(talking);
    }

    public void setTalkRunning(boolean running) {
        setTalkActive(running);
    }

    /** A talk open for a minute or more (it drains a battery device). */
    public boolean isTalkingLong() {
        return isTalking() && System.currentTimeMillis() - talkSince >= 60 * 1000L;
    }

    public void destroyPlay() {
        destroy();
    }

    public void releasePlay() {
        release();
    }

    /** Plays the stream again from the start. */
    public void refreshPlay() {
        stopPlay();
        startPlay();
    }

    /** 0 main (HD) stream, 1 extra (SD) stream: plays that stream. */
    public void playWithStreamType(int type) {
        setStreamType(type);
        stopPlay();
        startPlay();
    }

    /** Stops the stream; with clear the last picture goes too. */
    public void stopStream(boolean clear) {
        stopPlay();
        if (clear) {
            clearView();
        }
    }

    public int getSenderId() {
        return getPlayerId();
    }

    public int getChannelIndex() {
        return getWindowIndex();
    }

    public int getWindowId() {
        return getWindowIndex();
    }

    /** The channel the window plays (kept for the first startPlay when set before it). */
    public void setWindowIndex(int index) {
        firstChannel = index;
        setPlayIndex(index);
    }

    /** Channel set before the first startPlay (0 by default). */
    private int firstChannel;

    /** Moves the window to another channel of its device (used by the next startPlay). */
    public void setChannel(int channel) {
        firstChannel = channel;
        if (info != null) {
            int old = info.channel;
            info.channel = channel;
            if (channelChangeListener != null && old != channel) {
                channelChangeListener.onChannelShift(channel > old ? 1 : 0, Math.abs(channel - old));
            }
        }
    }

    public void setChannelId(int channel) {
        setChannel(channel);
    }

    public void setCurChannel(int channel) {
        setChannel(channel);
    }

    public void setChannelValue(int channel) {
        setChannel(channel);
    }

    public int getErrorCode() {
        return getInfoStatus();
    }

    public boolean isConnected() {
        return isPlaying();
    }

    public boolean isConfigurable() {
        return isPlaying() && !isPasswordError();
    }

    public com.ui.controls.ButtonCheck getStateView() {
        return getChnStateView();
    }

    public com.ui.controls.ButtonCheck getChannelButton() {
        return getChnStateView();
    }

    public PtzController getZoomControl() {
        return getZoomController();
    }

    public void ptzControl(int command, boolean stop) {
        getPtzController().move(command, stop);
        if (ptzListener != null && !stop) {
            ptzListener.onPtzArrow(command);
        }
    }

    public boolean isFishEyeDevice() {
        return isFishEye();
    }

    public boolean isFishEyeStream() {
        return isFishEyeMode();
    }

    public boolean isSensorActive() {
        return isSensorRegister();
    }

    public void resetState() {
        resetView();
    }

    /** Marks the window as the selected one (true) or not. */
    public void setActive(boolean active) {
        updateSelection(getWindowIndex(), active);
    }

    public void setChannelStatus(int state) {
        notifyStatus(state);
    }

    /** The base-station screens lay out a page with each window's channel here, next to its sleep badge. */
    public void setSleepState(int channel) {
        setChannel(channel);
    }

    public int getOrgMode() {
        return getInstallMode();
    }

    public void setOrgMode(int mode) {
        setInstallMode(mode);
    }

    public int getShowMode() {
        return getDisplayMode();
    }

    public void setShowMode(int mode) {
        setDisplayMode(mode);
    }

    public void setViewMode(int mode) {
        setDisplayMode(mode);
    }

    public void setCutTimes(int times) {
        setRecordingTime(times);
    }

    public void setFishEyeMode(boolean on) {
        setShowFish(on);
    }

    public void setLensSwitch(boolean on, int lens) {
        setLensSwitchHelper(on, lens);
    }

    public void setScaleLevel2(byte level) {
        setScaleLevel(level);
    }

    public void setSignalIcon(int icon) {
        setWiFiSignalIcon(icon);
    }

    public void setVRDoubleClickEnable2(boolean enable) {
        setVRDoubleClickEnable(enable);
    }

    public void setWindowSize(int width, int height) {
        setViewSize(width, height);
    }

    private TrackSwitchPanel trackPanel;

    /** The smart-tracking switch of this window, for a panel of the live view. */
    public TrackSwitchPanel getVideoHelper() {
        if (trackPanel == null) {
            trackPanel = new TrackSwitchPanel();
        }
        return trackPanel;
    }

    private app.core.preview.frame.callback.MonitorCallback frameCallback;

    /** The window's fisheye frames go to callback (in place of the frame listener set before). */
    public void setFrameCallback(app.core.preview.frame.callback.MonitorCallback callback) {
        frameCallback = callback;
        setFrameListener(callback);
    }

    /** The frame callback last set, which follows the view the window draws into (null before). */
    public app.core.preview.frame.callback.MonitorCallback getOverlay() {
        return frameCallback;
    }

    /** The state of the window's channel as the device list knows it (1 online, 0 not). */
    public int getChannelType() {
        com.lib.sdk.struct.SDBDeviceInfo info = DataCenter.getInstance().getDevInfo(getDevId());
        return info == null ? 0 : info.getChnInfo(getChannel()).getChnState();
    }

    private WindowSettingPanel settingPanel;

    /** The camera controls of this window, for a panel of the live view. */
    public WindowSettingPanel getSettingPanel() {
        if (settingPanel == null) {
            settingPanel = new WindowSettingPanel(this);
        }
        return settingPanel;
    }

    /** The camera controls when the device can be steered (PTZ), else null. */
    public WindowSettingPanel getPanel() {
        boolean ptz = FunSDK.GetDevAbility(getDevId(), "OtherFunction/SupportPTZDirectionHorizontalControl") == 1
                || FunSDK.GetDevAbility(getDevId(), "OtherFunction/SupportPTZDirectionVerticalControl") == 1;
        return ptz ? getSettingPanel() : null;
    }

    /** The lens type of the stream shown (-1 while unknown). */
    public int getLensType() {
        return info != null ? info.lensType : -1;
    }

    /** The light control of the device, once its abilities are known (null: none). */
    public WindowBinding getWindowBinding() {
        return windowBinding;
    }

    public void setWindowBinding(WindowBinding binding) {
        windowBinding = binding;
    }

    public WindowListener getEventListener() {
        return eventListener;
    }

    /** The device's own events binding; it also stands as the window's binding. */
    public void setEventListener(WindowListener listener) {
        eventListener = listener;
        windowBinding = listener;
    }

    /** Told when the talk connects or fails and when a recording starts. */
    public void setDeviceStatusListener(DeviceStatus.StatusListener listener) {
        deviceStatusListener = listener;
    }

    // ------------------------------------------------------------------ door-lock live view
    // (DoorLockMonitorActivity): its listeners and what only it uses.

    private app.main.listener.OnSnapshotListener snapshotListener;
    private app.main.listener.OnNetSpeedListener netSpeedListener;
    private app.main.listener.OnPtzListener ptzListener;
    private boolean talkReady;
    private boolean autoStream = true;

    /** Play state changes and the start of the stream go to listener. */
    public void setOnPlayStateListener(app.main.listener.OnPlayStateListener listener) {
        setStatusListener(listener == null ? null : listener::onPlayStateChanged);
        setDataCallback(listener == null ? null : listener::onPlaySuccess);
    }

    /** Snapshot results (file written or failed) go to listener. */
    public void setOnSnapshotListener(app.main.listener.OnSnapshotListener listener) {
        snapshotListener = listener;
    }

    /** The stream speed reports of the SDK go to listener. */
    public void setOnNetSpeedListener(app.main.listener.OnNetSpeedListener listener) {
        netSpeedListener = listener;
    }

    /** Raw frames of the stream go to listener (frame data, width and height unknown: 0). */
    public void setOnMediaPlayListener(app.main.listener.OnMediaPlayListener listener) {
        setDataListener(listener == null ? null : (data, type, state) -> listener.onFrameData(0, 0, data));
    }

    /**
     * Touches on the picture go to listener (before the window's own gestures, which still run);
     * the listener also decides whether a double tap zooms a dewarped picture.
     */
    public void setOnWindowTouchListener(app.main.listener.OnMediaPlayListener listener) {
        if (listener != null) {
            setVRDoubleClickEnable(listener.isDoubleTapEnabled());
        }
        SurfaceView view = videoWnd.getView(0);
        if (view != null) {
            view.setOnTouchListener(listener == null ? null : (v, event) -> {
                listener.onWindowTouch(v, event);
                return false;
            });
        }
    }

    /** The stream's fisheye parameters, and the view rebuilt after a fisheye change, go to listener. */
    public void setOnFishEyeListener(app.main.listener.OnMediaPlayListener listener) {
        setFrameListener(listener == null ? null : (playerInfo, frame) -> {
            listener.onFishEyeFrame(this instanceof app.common.video.VideoPlayer ? (app.common.video.VideoPlayer) this : null, frame);
            listener.onFishEyeChanged(frame != null);
        });
        setPlaybackListener(listener == null ? null : listener::onFishEyeReset);
    }

    /** The directions the camera is steered to (ptzControl) go to listener. */
    public void setOnPtzListener(app.main.listener.OnPtzListener listener) {
        ptzListener = listener;
    }

    private app.core.channel.OnChannelChangeListener channelChangeListener;

    /** Told when setChannel moves this window to another channel of its device. */
    public void setChannelChangeListener(app.core.channel.OnChannelChangeListener listener) {
        channelChangeListener = listener;
    }

    /** Whether the talk was reported ready (connected) by the device. */
    public void setTalkReady(boolean ready) {
        talkReady = ready;
    }

    public boolean isTalkReady() {
        return talkReady;
    }

    /** A fisheye picture of a wall-mounted camera. */
    public boolean isFishEyeWall() {
        return isFishEye() && getInstallMode() == 1;
    }

    /** A fisheye picture of a ceiling-mounted camera. */
    public boolean isFishEyeCeiling() {
        return isFishEye() && getInstallMode() == 0;
    }

    /** Width / height of the picture as the window shows it (4:3 while nothing is shown). */
    public float getVideoRatio() {
        SurfaceView view = videoWnd.getView(0);
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            return (float) view.getWidth() / view.getHeight();
        }
        return 4.0F / 3.0F;
    }

    /** Whether the window may switch its stream by itself (e.g. on a cellular network). */
    public void setAutoStream(boolean auto) {
        autoStream = auto;
        if (!auto) {
            cellularMode = false;
        }
    }

    public boolean isAutoStream() {
        return autoStream;
    }

    /** Draws the stream as a plain video or dewarped (fisheye) as mode says. */
    public void setVideoMode(app.common.video.VideoMode mode) {
        setShowFish(mode != null && mode.isFishEye());
    }

    /**
     * Keeps the picture at ratio (width / height) inside the window's current width; a ratio of
     * 0 or less shows the whole window again.
     */
    public void setVideoScale(float ratio) {
        int width = videoWnd.getWidth();
        if (ratio <= 0 || width <= 0) {
            resetViewport();
            return;
        }
        setViewSize(width, (int) (width / ratio));
    }

    /**
     * Fits the picture at ratio (width / height) into a width x height area shared by count
     * windows (a square grid: 4 windows get half of each side each).
     */
    public void setVideoScaleWithSize(float ratio, int count, int width, int height) {
        int perSide = Math.max(1, (int) Math.round(Math.sqrt(Math.max(1, count))));
        int areaWidth = width / perSide;
        int areaHeight = height / perSide;
        if (ratio <= 0 || areaWidth <= 0 || areaHeight <= 0) {
            setViewSize(areaWidth, areaHeight);
            return;
        }
        if ((float) areaWidth / areaHeight > ratio) {
            setViewSize((int) (areaHeight * ratio), areaHeight);
        } else {
            setViewSize(areaWidth, (int) (areaWidth / ratio));
        }
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        if (message.what == EUIMSG.DEV_START_TALK) {
            if (message.arg1 < 0) {
                talkHandle = 0;
            }
            if (deviceStatusListener != null) {
                deviceStatusListener.onDeviceStatus(message.arg1 >= 0 ? DeviceStatus.TALK_CONNECTED : DeviceStatus.TALK_FAILED);
            }
            return 0;
        }
        if (message.what == EUIMSG.MEDIA_SNAP && snapshotListener != null) {
            snapshotListener.onSnapshot(message.arg1, msgContent.str, getPlayHandle());
        }
        if (message.what == EUIMSG.MEDIA_PLAY_INFO && msgContent.str != null && msgContent.str.contains(";")) {
            if (netSpeedListener != null) {
                netSpeedListener.onNetSpeed(message, msgContent);
            }
            if (channelCallback instanceof app.main.cloud.storage.callback.MonitorCallback) {
                ((app.main.cloud.storage.callback.MonitorCallback) channelCallback).onSpeedUpdate(message, msgContent);
            }
        }
        if (message.what == EUIMSG.MEDIA_RECORD_START && message.arg1 >= 0 && deviceStatusListener != null) {
            deviceStatusListener.onFileStateChanged(DeviceStatus.FILE_RECORD, DeviceStatus.FILE_STARTED);
        }
        return super.OnFunSDKResult(message, msgContent);
    }


    /** Width and height in pixels of the window's video view. */
    public static final class ViewSize {
        public final float width;
        public final float height;

        ViewSize(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }

    public ViewSize getViewSize() {
        return new ViewSize(videoWnd.getWidth(), videoWnd.getHeight());
    }

    /** Prepares the window before its first play: its index in the screen and its lens type. */
    public void initWindow(int index, int lensType) {
        setWindowIndex(index);
        setLensModeValue(index, lensType);
    }

    /** Mode 3 shows the picture at 16:9 across the window's width; any other mode fills the window. */
    public void setVideoScaleMode(int mode) {
        setVideoScale(mode == 3 ? 16f / 9f : 0f);
    }

    /**
     * With pending set, the fish-eye frames the device sends are not applied to this window's view
     * (another view draws them from the data listener); the frame listener still hears them.
     */
    public void setPendingFrameDraw(boolean pending) {
        setFrameEnabled(!pending);
    }

    /** Keeps the lens type the device reports for its fish-eye frames instead of the default one. */
    public void setFlagU(boolean keepLensType) {
        setQuickTrigger(keepLensType);
    }
}
