/*
 * Base player that ties one FunSDK play handle to pane 0 of a VideoWndCtrl and turns SDK messages
 * into window states, login dialogs, snapshots, recordings and fisheye dewarping. startPlay stores
 * the PlayerInfo and sets state 4. The pause, sound, snapshot and record methods act on
 * info.lPlayHandle only while it is non-zero, and stopPlay sets it back to 0. OnFunSDKResult
 * handles every SDK message: a failed play pauses or stops the stream and may open a password or
 * login dialog, and frame messages go to onFrameData. onFrameData unpacks lens parameters, writes
 * per-device flags through SharedPrefsHelper, caches the frame in FishEyeFrameCache and rebuilds
 * the surface through playFrame. Each state change passes through setPlayState, which drops
 * repeats and reports new states through notifyStatus, while recording runs a one-thread timer
 * whose ticks reach mRecordListener through the handler.
 */
package app.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.entity.PipHumanDetectInfo;
import com.lib.sdk.struct.MultiLensParam;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameCM;
import com.lib.sdk.struct.SDK_FishEyeFrameHW;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ButtonCheck;
import com.ui.media.PlayVideoWnd;
import com.ui.media.VideoWndCtrl;
import com.vatics.dewarp.GL2JNIView;
import com.xmgl.vrsoft.VRSoftGLView;

import app.alarm.push.DeviceCallback;
import app.alarm.push.vr.VrFollowHelper;
import app.base.ErrorMessageHelper;
import app.core.listener.ChannelCallback;
import app.core.listener.ControlCallback;
import app.core.listener.DataCallback;
import app.core.listener.FileActionListener;
import app.core.listener.FishEyeFrameListener;
import app.callback.IntCallback;
import app.core.listener.OnDeviceEventListener;
import app.callback.PlayerHost;
import app.codec.ByteCodec;
import app.runtime.context.AppContext;
import app.dialog.DialogHelper;
import app.media.ChangeListener;
import app.media.frame.FrameWrapper;
import app.media.PlayerInfo;
import app.misc.CallbackManager;
import app.misc.DewarpWhitelist;
import app.misc.DeviceTypeUtil;
import app.misc.FileUtils2;
import app.misc.FishEyeFrameCache;
import app.playback.lens.SingleLensPlayer;
import app.core.player.window.PlayWindow;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.util.TimeUtils;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 视图播放抽象类
 */

public abstract class AbstractVideoPlayer<T extends PlayerInfo> implements ChangeListener, IFunSDKResult, DeviceCallback, PlayVideoWnd.MyClickListener {

    /**
     * Used for toasts, preferences and dialogs. Its class name is also compared with the current
     * context's class in OnFunSDKResult, so a player whose screen is not in front opens no login
     * dialog.
     */
    public Context context;
    /**
     * Every view call in this class addresses pane index 0 of this window control.
     */
    public VideoWndCtrl videoWnd;
    /**
     * Only checked for being a ChannelCallback, which picks the password dialog (with its dialog
     * parameter) over the plain login dialog.
     */
    public PlayerHost playerHost;
    /**
     * Receives the message content of SDK message 5517, after the state has been set to 0.
     */
    public DataCallback dataCallback;
    /**
     * Only onPlayFailed is called here, for play error -215124 after the stream is stopped.
     */
    public StatusListener statusListener;
    public DataListener dataListener;
    /**
     * Shared CallbackManager instance. It is told of finished recordings with notifyStatus(1,
     * path) and of snapshots with notifyResult(0, path).
     */
    public CallbackManager fileStore;
    /**
     * Timer of the current recording. startRecord replaces it, and stopRecord shuts it down and
     * sets it to null.
     */
    public ScheduledExecutorService executorService;
    public RecordTimerTask recordTimerTask;
    /**
     * Ticks counted by RecordTimerTask since the last startRecord, one per 1000 ms;
     * isRecordTimeout compares it with 4.
     */
    public int recordTime = 0;
    public T info;
    /**
     * Selection value last passed to updateSelection; the VR shape listener restarts target
     * following only while it is true.
     */
    public boolean isFirst = true;
    /**
     * Receives recordTime on every timer tick, on the thread the handler belongs to.
     */
    public IntCallback mRecordListener;
    /**
     * Receives snapshot results from MEDIA_SNAP unless flagS is true.
     */
    public FileActionListener recordListener;
    /**
     * Target of notifyStatus; unregisterUser clears it, so no state events are reported
     * afterwards.
     */
    public OnDeviceEventListener listener;
    public FishEyeFrameListener frameFishEyeListener;
    /** Sensors of a multi-lens picture (0 while none reported). */
    private int sensorCount;
    public ControlCallback controlCallback;
    /**
     * Only stored by setLensIndexes in this class.
     */
    public int[] lensIndexes;
    /**
     * Monitor that pairs startRecord and stopRecord, separate from the info monitor that guards
     * reads and writes of the play handle.
     */
    public byte[] lock = new byte[1];
    /**
     * When false, fisheye frames are still cached and passed to the frame listener, but
     * playFishFrame is not called, so the view is not rebuilt.
     */
    public boolean frameFlag = true;
    /**
     * Set when MEDIA_PLAY opens a login or password dialog, so that further failures open no
     * second one; setStopStatus, setLostStatus and onSettingsChanged clear it.
     */
    public boolean isExitDialog = false;
    /**
     * User switch ANDed into isShowFish(), so false hides fisheye handling whatever the stored
     * flags say.
     */
    public boolean isShowFish = true;
    public boolean isNotMediaPause;
    /**
     * Decides in updateSelection whether the pane takes the shape passed in.
     */
    public boolean isFirstExec = false;
    /**
     * Box of the last target followed in onFrameData case 11. With -1 at the start, a first box
     * whose center lies more than 150 from -1, e.g. (500, 300), is always followed.
     */
    public int lastCenterX = -1;
    public int lastCenterY = -1;
    public int lastWidth = -1;
    public int lastHeight = -1;

    /**
     * Case 11 of onFrameData follows a detected target only while this is true.
     */
    public boolean humanDetect = true;
    /**
     * Stored with isNotMediaPause by setLensSwitchHelper; separate from info.lensType, which
     * getLensSwitchState reads.
     */
    public int lensType = -1;
    /**
     * Set by takeSnapshotWithFlag and kept until the next such call; while true, MEDIA_SNAP does
     * not call recordListener.
     */
    public boolean flagS = false;
    /**
     * While true, SDK message 5513 is ignored; only when false does it stop play and ask the user.
     */
    public boolean connectStatus = true;
    /**
     * Set true by each fisheye (non multi-lens) frame and back to false for frame types 13 and 14.
     * It is ORed into isShowFish(), so it can show fisheye handling before the preference is
     * stored.
     */
    public boolean flag = false;
    /**
     * Non-null exactly while a sensor listener is registered; isSensorRegister tests it.
     */
    public SensorManager sensorManager;
    public Sensor sensor;
    /**
     * When true, type 12 frames keep the lens type they report instead of having it forced to 7.
     */
    public boolean flagU = false;
    public boolean quickTriggerState = false;
    /**
     * Mirror of the last setDisplayMode value; the window itself holds the shape actually drawn.
     */
    public int displayMode = 0;
    public int installMode = 0;

    public void setViewTransform(float scale, int x, int y, int index) {
        videoWnd.setViewTransform(scale, x, y, index);
    }

    public void setViewSize(int width, int height) {
        videoWnd.setViewSize(width, height);
    }

    /**
     * Builds the window with this player as both of its listener arguments and inserts it at index
     * 0 of parent, filling it, so it sits under any views already there.
     */
    public AbstractVideoPlayer(Context context, int i, ViewGroup parent) {
        this.context = context;
        videoWnd = new VideoWndCtrl(context, 1, this, this);
        fileStore = CallbackManager.getInstance();
        parent.addView(videoWnd, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the window without attaching it; addWndToGroup places it later.
     */
    public AbstractVideoPlayer(Context context, int i) {
        this.context = context;
        videoWnd = new VideoWndCtrl(context, 1, this, this);
        fileStore = CallbackManager.getInstance();
    }

    /**
     * Does nothing unless a handle is open; then it stops play, clears the sound flag and drops
     * sensors before releasing pane 0's surface.
     */
    public void releasePlayer() {
        if (info == null) {
            return;
        }
        if (info.lPlayHandle != 0) {
            stopPlay();
            FunSDK.MediaSetSound(info.lPlayHandle, 0, 0);
            info.isSetSound = false;
            // unregisterSensors looks up pane 0's current surface view to find its listener, so it
            // runs before releaseSurface(0).
            unregisterSensors();
            videoWnd.releaseSurface(0);
        }
    }

    /**
     * 解绑播放回调
     */
    public void unregisterUser() {
        if (info != null) {
            // Drops the SDK callback registered under this player's info.seq, so later SDK
            // messages for that id stop reaching OnFunSDKResult.
            FunSDK.UnRegUser(info.seq);
        }
        listener = null;
    }

    public void setWiFiSignalIcon(int wifiSignalIco) {
        videoWnd.setWiFiSignalIco(0, wifiSignalIco);
    }

    public void setPlayTouchClicks(PlayVideoWnd.WndContentState wndState,View.OnClickListener clicks){
        videoWnd.getPlayVideoWnd(0).updateContentByState(wndState, clicks);
    }

    public void resetViewport() {
        if (videoWnd != null) {
            videoWnd.resetViewport();
        }
    }

    public ButtonCheck getChnStateView() {
        if (videoWnd != null) {
            return videoWnd.getPlayStateView(0);
        }
        return null;
    }

    public void addWndToGroup(ViewGroup parent) {
        // Attaches only to an empty parent; a parent that already has children is left as it is,
        // and only a log line is written.
        if (parent.getChildCount() == 0) {
            parent.addView(videoWnd, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            Log.e("XMMediaPlayer", "窗口已经绑定");
        }
    }

    public void setPlayIndex(int i) {
        if (info != null) {
            // The channel is part of every preference and cache key built from deviceId + channel,
            // so changing it points those lookups at another entry.
            info.channel = i;
        }
    }

    public void setRegion(double[] region) {
        if (videoWnd != null) {
            videoWnd.setRegion(region);
        }
    }

    public void setZoomListener(int i, Object listener) {
        videoWnd.setOnZoomListener(i, listener);
    }

    public void setSimpleGestureListener(VideoWndCtrl.OnViewSimpleGestureListener listener) {
        videoWnd.setOnViewSimpleGestureListener(listener);
    }

    public void setStatusListener(OnDeviceEventListener listener) {
        this.listener = listener;
    }

    public void setPlayStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setDoorbellMode(boolean isDoorbell) {
        videoWnd.setDoorBellWallMode(0, isDoorbell);
    }

    public void startPlay(T playerInfo) {
        // Marks the stream as paused, so the first togglePause afterwards takes the resume branch
        // and sets state 0.
        info = playerInfo;
        info.isPaused = 1;

        videoWnd.setChannelInfo(0, playerInfo);
        videoWnd.setSelect(0);
        videoWnd.setShownCount(1);
        // Goes through setPlayState, so the listener hears of state 4 only if the pane was in
        // another state.
        setPlayState(4);

    }

    public final void applyFishMode() {
        // Called from onFrameData after a type 4 frame has set info.isVRSoft; without info it does
        // nothing.
        if (info == null) return;

        if (info.isVRSoft) {
            // Passes this player's seq to the handle under attribute 10014, then draws the pane
            // with shape 5.
            FunSDK.SetIntAttr(info.lPlayHandle, 10014, info.seq);
            setShape(5);
        }
    }

    public void attachCallback2(PlayerCallback callback) {
    }

    /**
     * Flips the state by info.isPaused: a value other than 1 pauses and sets state 1, and 1
     * resumes and sets state 0. Returns false only without info or with handle 0.
     */
    public boolean togglePause() {
        if (info == null) {
            return false;
        }
        if (info.lPlayHandle != 0) {
            if (info.isPaused != 1) {
                FunSDK.MediaPause(info.lPlayHandle, 1, 0);
                info.isPaused = 1;
                setPlayState(1);
            } else {
                FunSDK.MediaPause(info.lPlayHandle, 0, 0);
                info.isPaused = 0;
                setPlayState(0);
            }
            // A recording ends on either branch, so resuming does not carry on a recording started
            // before the pause.
            stopRecord();

        } else {
            return false;
        }
        return true;
    }

    /**
     * Equal states return at once, so the listener never hears the same state twice in a row.
     */
    public void setPlayState(int playState) {
        if (videoWnd.getState(0) == playState) {
            return;
        }

        videoWnd.setState(0, playState);

        notifyStatus(playState);
    }

    /**
     * Returns 4 without info or handle. Otherwise it returns the window's play state, reading the
     * handle under the same info monitor stopPlay writes it under.
     */
    public int getPlayState() {
        if (info == null) {
            return 4;
        }
        synchronized (info) {
            if (info.lPlayHandle == 0) {
                System.out.println("info.lPlayHandle:" + info.lPlayHandle);
                return 4;
            }
            System.out.println("info.lPlayHandle:" + info.lPlayHandle);
            return videoWnd.getPlayState(0);
        }
    }

    public int getPlayHandle() {
        if (info != null) {
            synchronized (info) {
                return info.lPlayHandle;
            }
        } else {
            return 0;
        }

    }

    /**
     * 0 when no info is set.
     */
    public int getInfoStatus() {
        if (info != null) {
            return info.getStatus();
        }
        return 0;
    }

    public void setInfoStatus(int status) {
        if (info != null) {
            info.setStatus(status);
        }
    }

    public boolean isSoundOpen() {
        return info != null && info.isSetSound;
    }

    /**
     * Sets full volume (100) and reports state 9. It returns true whenever info exists, even if
     * the handle is 0.
     */
    public boolean turnSoundOn() {
        if (info == null) {
            return false;
        }
        info.isSetSound = true;
        FunSDK.MediaSetSound(info.lPlayHandle, 100, 0);

        notifyStatus(9);
        return true;
    }

    /**
     * Volume 0 and state 10; the flag read by isSoundOpen follows.
     */
    public boolean turnSoundOff() {
        if (info == null) {
            return false;
        }
        info.isSetSound = false;
        FunSDK.MediaSetSound(info.lPlayHandle, 0, 0);

        notifyStatus(10);
        return true;
    }

    /**
     * Pauses only a running stream, but stops any recording whenever a handle is open, even if the
     * stream was already paused.
     */
    public void pausePlay() {
        if (info == null) {
            return;
        }
        if (info.lPlayHandle != 0) {
            if (info.isPaused != 1) {
                FunSDK.MediaPause(info.lPlayHandle, 1, 0);
                info.isPaused = 1;
                setPlayState(1);
            }
            stopRecord();

        }
    }

    /**
     * Resumes unconditionally once a handle exists, so calling it on a running stream just sets
     * state 0 again.
     */
    public void resumePlay() {
        if (info == null) {
            return;
        }
        if (info.lPlayHandle != 0) {
            FunSDK.MediaPause(info.lPlayHandle, 0, 0);
            info.isPaused = 0;
            setPlayState(0);
        }
    }

    public void setStopStatus() {
        // State 7, and the next login failure may open a dialog again.
        setPlayState(7);
        isExitDialog = false;

    }

    public void setLostStatus() {
        // State 11 is also what the 5513 lost-connection dialog sets when confirmed.
        setPlayState(11);
        isExitDialog = false;

    }

    public void stopPlay() {
        if (info == null) {
            return;
        }
        // The handle is read, used and cleared under the info monitor, the same one getPlayHandle,
        // getPlayState and the snapshot and record checks use.
        synchronized (info) {
            if (info.lPlayHandle != 0) {
                // Before the handle is stopped, an unfinished recording whose file exists is
                // reported to fileStore.
                if (info.startRecord && CommonUtils.isFileExist(info.recordPath)) {
                    fileStore.notifyStatus(1, info.recordPath);
                }
                FunSDK.MediaStop(info.lPlayHandle);
                info.lPlayHandle = 0;
                info.startRecord = false;
                if (executorService != null) { // the recording ends with the play, and so does its timer
                    executorService.shutdown();
                }
            }
        }
        // Set even when no handle was open, so a stopped player always reports state 4 unless it
        // already had it.
        setPlayState(4);
    }

    public void setStopZoom2(boolean b) {
        if (videoWnd != null) {
            videoWnd.setStopZoom(b);
        }
    }

    public void resetZoom() {
        videoWnd.resetZoom(0);
    }

    public void clearView() {
        videoWnd.clearView(0);
    }

    public boolean isVideoShowing() {
        if (videoWnd != null) {
            return videoWnd.isVideoShowing(0);
        }
        return false;
    }

    public void setZoom(float zoom) {
        videoWnd.setZoom(zoom);
    }

    public int getVideoState() {
        return videoWnd.getVideoState(0);
    }

    public void setShape(int shape) {
        videoWnd.setShape(0, shape);
    }

    /**
     * Fisheye display mode (0 ball, 1 hat, 2 bowl, 3 cylinder, 5 rectangle, 6 2R, 7 4R, 8 O5R,
     * 9 L2R, 10 3R): kept for getDisplayMode and drawn as the window's shape.
     */
    public void setDisplayMode(int mode) {
        displayMode = mode;
        setShape(mode);
    }

    public int getDisplayMode() {
        return displayMode;
    }

    /**
     * Fisheye install mode (0 ceiling / top, 1 wall / left): kept for getInstallMode and passed
     * to the window as its camera mount.
     */
    public void setInstallMode(int mode) {
        installMode = mode;
        setCameraMount(mode);
    }

    public int getInstallMode() {
        return installMode;
    }

    /**
     * A 360 camera is only shown wall mounted, so turning 360 mode on also sets install mode 1.
     */
    public void set360Mode(boolean on) {
        if (on) {
            setInstallMode(1);
        }
    }

    public void setOnVRSoftListener(VRSoftGLView.OnVRSoftListener listener) {
        if (videoWnd != null) {
            videoWnd.setOnVRSoftListener(0, listener);
        }
    }

    public VideoWndCtrl getVideoWnd() {
        return videoWnd;
    }

    public VideoWndCtrl getVideoWnd2() {
        return videoWnd;
    }

    public void setScale(float scale) {
        if (videoWnd != null) {
            // Passes 1 + scale, so an argument of 0.5 becomes 1.5 and 0 becomes 1.0.
            videoWnd.setScale(1.0f + scale);
        }
    }

    /** The zoom the picture took in the view is kept in the player's info. */
    @Override
    public void updateScale(float scale) {
        if (info != null) {
            info.scale = scale;
        }
    }

    /** The zoom of the picture; a window not playing yet has the first zoom of a player (1). */
    public float getScale() {
        return info != null ? info.scale : new PlayerInfo().scale;
    }

    public void setRelativeX(float x) {
        if (videoWnd != null) {
            videoWnd.setOffsetX(x);
        }
    }

    public float getRelativeX() {
        if (videoWnd != null) {
            return videoWnd.getRelativeXOffset();
        }
        return 0.0F;
    }

    public void setRelativeY(float y) {
        if (videoWnd != null) {
            videoWnd.setOffsetY(y);
        }
    }

    public float calculateOffset(double x, double y) {
        if (videoWnd != null) {
            return videoWnd.getVRZoomRatio(x, y);
        }
        return 0.0F;
    }

    public void setScaleLevel(int level) {
        if (videoWnd != null) {
            videoWnd.setScaleLevel(level);
        }
    }

    public void setZoom(double x1, double y1, double x2, double y2) {
        if (videoWnd != null) {
            videoWnd.setZoom(x1, y1, x2, y2);
        }
    }

    public void setLogicZoom(double x1, double y1, double x2, double y2) {
        if (videoWnd != null) {
            videoWnd.setLogicZoom(x1, y1, x2, y2);
        }
    }

    public void setMaxScale(float maxScale) {
        if (videoWnd != null) {
            videoWnd.setMaxScale(maxScale);
        }
    }

    /** A window shown alone can be zoomed by the user; in a split layout zoom gestures stay off. */
    public void setSingleWindow(boolean single) {
        setStopZoom2(!single);
    }

    /** Sound follows the focused window of a picture-in-picture pair: losing focus mutes it. */
    public void setFocus(boolean focus) {
        if (focus) {
            turnSoundOn();
        } else {
            turnSoundOff();
        }
    }

    /** The sensors (lenses) a multi-lens picture is made of, as its lens frames report it. */
    public void setSensorCount(int count) {
        sensorCount = count;
    }

    public int getSensorCount() {
        return sensorCount;
    }

    public void setCameraMount (int mount) {
        videoWnd.setCameraMount(0, mount);
    }

    public FrameLayout getLeftExtraLayout() {
        if (videoWnd != null) {
            return videoWnd.getLeftExtraLayout();
        }
        return null;
    }

    public int getVRSoftShapeType() {
        if (videoWnd != null) {
            return videoWnd.getVRSoftShapeType();
        }
        return -1;
    }

    public void setVRSoftShapeType(int type) {
        if (videoWnd != null) {
            videoWnd.setVRSoftShapeType(type);
        }
    }

    public void setDrawMode(int drawMode) {
        if (videoWnd != null) {
            videoWnd.setDrawMode(drawMode);
        }
    }

    public void setTwoLensesScreen(int screen) {
        if (videoWnd != null) {
            videoWnd.setTwoLensesScreen(screen);
        }
    }

    public int getTwoLensesScreen() {
        if (videoWnd != null) {
            return videoWnd.getTwoLensesScreen();
        }
        return -1;
    }

    public void setTwoLensesDrawMode(int twoLensesDrawMode) {
        if (videoWnd != null) {
            videoWnd.setTwoLensesDrawMode(twoLensesDrawMode);
        }
    }

    public void setWiFiSignalMode(boolean mode) {
        videoWnd.setShowWifiSignal(mode);
    }

    /**
     * Flags written by onFrameData from a type 4 frame's lens type; false without info.
     */
    public boolean isFish180() {
        return info != null && info.isFish180;
    }

    public boolean isFish360() {
        return info != null && info.isFish360;
    }

    public boolean isVRSoft() {
        return info != null && info.isVRSoft;
    }

    public void setFrameEnabled(boolean b) {
        frameFlag = b;
    }

    public boolean isFrameEnabled() {
        return frameFlag;
    }

    public void setShowFish(boolean b) {
        isShowFish = b;
    }

    /**
     * True when the frame cache and the "is_fish" preference for deviceId + channel both say
     * fisheye, or flag is set, and in every case only while isShowFish is true. Example: device
     * "D1", channel 0 gives key "is_fishD10". info must be set.
     */
    public boolean isShowFish() {
        return (FishEyeFrameCache.getInstance().get(info.deviceId + info.channel) != null && SharedPrefsHelper.getInstance(context).getBoolean("is_fish" + info.deviceId + info.channel, false)
                || flag) && isShowFish;
    }

    public void setRecording(boolean b) {
        videoWnd.setRecording(0, b);
    }

    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void setLensIndexes(int[] lensIndexes) {
        this.lensIndexes = lensIndexes;
    }

    public void setRecordingTime(int n) {
        videoWnd.setRecordingTime(0, n);
    }

    public int getVideoMode() {
        return videoWnd.getShape(0);
    }

    /**
     * Refuses with a toast when no handle is open or pane 0 is in a play state other than 0. It
     * returns the target path at once; the image is written later and its result arrives as
     * MEDIA_SNAP.
     */
    public String takeSnapshot(String path) {
        if (info == null) {
            return null;
        }
        synchronized (info) {
            if (info.lPlayHandle == 0) {
                Toast.makeText(context,
                        FunSDK.TS("TR_Need_Video_Play_Can_Operation"),
                        Toast.LENGTH_SHORT).show();
                return null;
            }
        }
        if (videoWnd.getPlayState(0) != 0) {
            Toast.makeText(context,
                    FunSDK.TS("TR_Need_Video_Play_Can_Operation"),
                    Toast.LENGTH_SHORT).show();
            return null;
        }
        // The file name is deviceId_millis.jpg, under the given folder, normalized through
        // FileUtils2.
        String name = getDeviceId() + "_" + System.currentTimeMillis();
        path = path + File.separator + name + ".jpg";
        path = FileUtils2.normalizePath(path);
        FunSDK.MediaSnapImage(info.lPlayHandle, path, 0);
        return path;
    }

    /**
     * Same checks and file naming as takeSnapshot, but it stores flag in flagS before the snap, so
     * true keeps the result away from recordListener.
     */
    public String takeSnapshotWithFlag(String path, boolean flag) {
        if (info == null) {
            return null;
        }
        synchronized (info) {
            if (info.lPlayHandle == 0) {
                Toast.makeText(context,
                        FunSDK.TS("TR_Need_Video_Play_Can_Operation"),
                        Toast.LENGTH_SHORT).show();
                return null;
            }
        }
        if (videoWnd.getPlayState(0) != 0) {
            Toast.makeText(context,
                    FunSDK.TS("TR_Need_Video_Play_Can_Operation"),
                    Toast.LENGTH_SHORT).show();
            return null;
        }
        String name = getDeviceId() + "_" + System.currentTimeMillis();
        path = path + File.separator + name + ".jpg";
        path = FileUtils2.normalizePath(path);
        flagS = flag;
        FunSDK.MediaSnapImage(info.lPlayHandle, path, 0);
        return path;
    }

    /**
     * Only the two GL view kinds take sensors, and any other surface is left alone.
     * getDefaultSensor(4) is Sensor.TYPE_GYROSCOPE; for VRSoftGLView, 1 is TYPE_ACCELEROMETER and
     * 3 is TYPE_ORIENTATION.
     */
    public void registerSensors() {
        SurfaceView playView = videoWnd.obtainSurfaceView(0);
        if (playView instanceof GL2JNIView) {
            if (sensorManager == null) {
                sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                sensor = sensorManager.getDefaultSensor(4);
            }
            GL2JNIView view = (GL2JNIView) playView;
            // While sensors drive the GL view, always-scroll is turned off; unregisterSensors
            // turns it back on.
            view.setAlwaysScroll(false);
            sensorManager.registerListener(view, sensor, SensorManager.SENSOR_DELAY_UI);
        } else if (playView instanceof VRSoftGLView) {
            // The VR sensor is chosen only when the manager is first fetched: type 0 with mount 0
            // takes the accelerometer, type 1 takes orientation, and any other pair leaves sensor
            // as it was.
            if (sensorManager == null) {
                sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                VRSoftGLView view = (VRSoftGLView) playView;
                int type = view.getType();
                int cameraMount = view.getCameraMount();
                if (type == 0 && cameraMount == 0) {
                    sensor = sensorManager.getDefaultSensor(1);
                } else if (type == 1) {
                    sensor = sensorManager.getDefaultSensor(3);
                }
            }
            sensorManager.registerListener((VRSoftGLView) playView, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Setting sensorManager and sensor to null makes the next registerSensors fetch them again, so
     * a VR view whose type or mount changed gets a freshly chosen sensor.
     */
    public void unregisterSensors() {
        SurfaceView playView = videoWnd.obtainSurfaceView(0);
        if (playView instanceof GL2JNIView) {
            if (sensorManager != null) {
                GL2JNIView view = (GL2JNIView) playView;
                view.setAlwaysScroll(true);
                sensorManager.unregisterListener(view);
                sensorManager = null;
                sensor = null;
            }
        } else if (playView instanceof VRSoftGLView) {
            if (sensorManager != null) {
                sensorManager.unregisterListener((VRSoftGLView) playView);
                sensorManager = null;
                sensor = null;
            }
        }
    }

    public boolean isSensorRegister() {
        return sensorManager != null;
    }

    public void setRecordListener(FileActionListener listener) {
        this.recordListener = listener;
    }

    /**
     * 1 when no info is set, otherwise the lens type stored by setLensModeValue.
     */
    public int getLensSwitchState() {
        if (info != null) {
            return info.lensType;
        }
        return 1;
    }

    public void setConnectStatus(boolean b) {
        connectStatus = b;
    }

    public void setPlaybackListener(ControlCallback listener) {
        this.controlCallback = listener;
    }

    /**
     * Starts a recording only on an open handle in play state 0. While a recording is already
     * running, the state checks are passed over and a new file and timer replace the old ones.
     */
    @SuppressLint("SimpleDateFormat")
    public boolean startRecord(String path) {
        if (info == null) {
            return false;
        }
        synchronized (info) {
            if (info.lPlayHandle == 0) {
                Toast.makeText(context,
                        FunSDK.TS("TR_Need_Video_Play_Can_Operation"),
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (videoWnd.getPlayState(0) == 1 && !info.startRecord) {
            Toast.makeText(context,
                    FunSDK.TS("TR_Need_Video_Play_Can_Operation"),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        if (videoWnd.getPlayState(0) != 0 && !info.startRecord) {
            Toast.makeText(context,
                    FunSDK.TS("TR_Need_Video_Play_Can_Operation"),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        synchronized (lock) {
            info.startRecord = true;
            // The file name is deviceId_millis.mp4 under path, with the same name on both branches
            // below.
            String name = info.deviceId + "_" + System.currentTimeMillis();
            SDK_FishEyeFrame fishEyeFrame = FishEyeFrameCache.getInstance().get(info.deviceId + info.channel);
            if (fishEyeFrame != null) {
                FrameWrapper wrapper = new FrameWrapper(fishEyeFrame);
                info.recordPath = path + File.separator + name + ".mp4";
            } else {
                info.recordPath = path + File.separator + name + ".mp4";
            }
            FunSDK.MediaStartRecord(info.lPlayHandle, info.recordPath, 0);
            // An earlier timer is shut down first, so at most one timer ticks recordTime.
            if (recordTimerTask != null && executorService != null) {
                executorService.shutdown();
                executorService = null;
                recordTimerTask = null;
            }
            recordTimerTask = new RecordTimerTask();
            executorService = Executors.newScheduledThreadPool(1);
            // Ticks every 1000 ms with the first one 1000 ms after start, so resetting recordTime
            // to 0 just after scheduling still starts the count at 0.
            executorService.scheduleAtFixedRate(recordTimerTask, 1000, 1000, TimeUnit.MILLISECONDS);
            recordTime = 0;
            return true;
        }
    }

    /**
     * Returns the path of the recording it stopped, or null when none was running. The finished
     * file is reported through MEDIA_RECORD_STOP to fileStore.
     */
    public String stopRecord() {
        String result;
        if (info != null && info.startRecord) {

            synchronized (lock) {
                // The timer is stopped before the SDK recording ends, so no tick follows the stop.
                if (recordTimerTask != null && executorService != null) {
                    executorService.shutdown();
                    executorService = null;
                    recordTimerTask = null;
                }

                FunSDK.MediaStopRecord(info.lPlayHandle, 0);
                info.startRecord = false;
            }
            result = info.recordPath;
            return result;
        } else {
            return null;
        }
    }

    /**
     * Becomes true on the fourth tick, about 4 seconds after startRecord.
     */
    public boolean isRecordTimeout() {
        return recordTime >= 4;
    }

    public String getDeviceId() {
        return info != null ? info.deviceId : null;
    }

    public String getDeviceKey() {
        // "id:channel", e.g. "abc:2", or an empty string without info.
        return info != null ? info.deviceId + ":" + info.channel : "";
    }

    public void setDataCallback(DataCallback callback) {
        this.dataCallback = callback;
    }

    public int getChannel() {
        return info != null ? info.channel : 0;
    }

    /**
     * The user entered the device's login after a refused one: the password dialog may show
     * again and a paused stream goes on.
     */
    @Override
    public void onSettingsChanged(int index) {
        // Clears the dialog guard first, so a second refused login can ask again.
        isExitDialog = false;
        resumePlay();
    }

    /** The device shown (the same as getDeviceId). */
    public String getDevId() {
        return getDeviceId();
    }

    /** 0 main (HD) stream, 1 extra (SD) stream. */
    public int getStreamType() {
        return info != null ? info.streamType : 0;
    }

    public float getScaleValue() {
        return getScale();
    }

    /** Stream the window plays, as its callers compare it: 0 main (HD), 1 extra (SD). */
    public int getLensMode() {
        return getStreamType();
    }

    /** Whether the picture is a fisheye one the app dewarps. */
    public boolean isFishView() {
        return isFish180() || isFish360() || isVRSoft();
    }

    public int getWindowIndex() {
        return info != null ? info.index : 0;
    }

    public boolean isRecording() {
        return info != null && info.startRecord;
    }

    /**
     * b is the new selection and i the shape wanted. Example: isFirst true, b false and shape 0
     * give isFirstExec true, so the pane takes shape i. With a non-zero shape, the flag is settled
     * 500 ms later as !isFirst.
     */
    public void updateSelection(int i, boolean b) {
        if (isFirst && !b) {
            if (getVideoMode() != 0) {
                // A Handler built here posts to the calling thread's looper, so the flag changes
                // on that thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isFirstExec = !isFirst;
                    }
                }, 500);
            } else {
                isFirstExec = true;
            }
        }
        isFirst = b;

        if (b) {
            // A selected window never applies shape i.
            isFirstExec = false;
        }

        if (getVideoMode() != 0) {
            // setShape(0) resets pane 0 to shape 0 before any shape i is applied.
            setShape(0);
        }

        // In non-zero video modes the delayed flag is not yet set here, so setShape(0, i) uses the
        // earlier value.
        if (isFirstExec) {
            videoWnd.setShape(0, i);
        }
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        // Every branch returns 0; message.what picks the handling and arg1 carries the result
        // code.
        int msgId = message.what;
        switch (msgId) {
            case EUIMSG.MEDIA_PLAY:
                // A negative arg1 is a failure. pausePlay runs first, so the state becomes 1 and
                // any recording ends before the code is examined.
                if (message.arg1 < 0) {
                    pausePlay();
                    int error = message.arg1;
                    // These two codes open a password dialog (mode 2, title input_device_psd) for
                    // a ChannelCallback host, or a login dialog otherwise. A dialog opens only
                    // once and only when this player's context is the current one.
                    if (error == -11301 || error == -11318) {
                        try {
                            if (!isExitDialog && context.getClass().getName().equals(AppContext.getCurrentContext().getClass().getName())) {
                                isExitDialog = true;
                                if (playerHost instanceof ChannelCallback) {
                                    DialogHelper.showPasswordDialog(AppContext.getCurrentContext(),
                                            DataCenter.getInstance().findDeviceInfo(info.deviceId), message.what, FunSDK.TS("input_device_psd"), 2, true, this, ((ChannelCallback) playerHost).getDialogParam());
                                } else {
                                    DialogHelper.showLoginDialog(AppContext.getCurrentContext(), DataCenter.getInstance().findDeviceInfo(info.deviceId), message.what, this, true);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (error == -11302) {
                        try {
                            if (!isExitDialog && context.getClass().getName().equals(AppContext.getCurrentContext().getClass().getName())) {
                                isExitDialog = true;
                                if (playerHost instanceof ChannelCallback) {
                                    DialogHelper.showPasswordDialog(AppContext.getCurrentContext(),
                                            DataCenter.getInstance().findDeviceInfo(info.deviceId), message.what, FunSDK.TS("TR_Dlg_User_Exit_Title"), 1, true, this, ((ChannelCallback) playerHost).getDialogParam());
                                } else {
                                    DialogHelper.showLoginDialog(AppContext.getCurrentContext(), DataCenter.getInstance().findDeviceInfo(info.deviceId), message.what, this, true);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return 0;
                    } else if (error == -70127) {
                        // Stopping sets state 4 first, then state 14 replaces it.
                        stopPlay();
                        setPlayState(14);
                    } else if (isAuthError(error)) {
                        setPlayState(11);
                        return 0;
                    } else if (DeviceTypeUtil.isDigitalChannel(info.index) && message.arg1 == -70121) {
                        System.out.println(info.channel + " 前端数字通道未连接");
                        stopPlay();
                        setPlayState(20);
                        return 0;
                    } else if (message.arg1 == -70128) {
                        stopPlay();
                        setPlayState(21);
                    } else if (message.arg1 == -215124) {
                        // After stopPlay the state is 4; the failure goes only to statusListener.
                        stopPlay();
                        if (statusListener != null) {
                            statusListener.onPlayFailed();
                        }
                    } else {
                        // Remaining codes are reported through ErrorMessageHelper, and the stream
                        // stays paused with state 1.
                        ErrorMessageHelper.getInstance().handleError(message.what, message.arg1, msgContent.str, false);
                        setPlayState(1);
                        return 0;
                    }
                }
                break;

            case EUIMSG.MEDIA_BUFFER_END:
            case EUIMSG.MEDIA_RESUME:
                // Both messages mean the picture flows again and set state 0.
                setPlayState(0);
                break;

            case 5545:
                // State 17 is sent straight to notifyStatus, so the pane keeps state 4 from
                // stopPlay while the listener hears 17.
                stopPlay();
                notifyStatus(17);
                if (context != null) {
                    DialogHelper.showMessage(context, FunSDK.TS("TR_Video_Data_Error"), null);
                }
                break;

            case 5548:
                if (info == null) {
                    return 0;
                }
                MultiLensParam multiLensParam = null;
                // Only payloads longer than the 8-byte header are unpacked; e.g. 40 bytes yield 32
                // for MultiLensParam.
                if (msgContent.pData != null && msgContent.pData.length > 8) {
                    multiLensParam = new MultiLensParam();
                    // skip the 8-byte header
                    byte[] obj = new byte[(msgContent.pData.length - 8)];
                    System.arraycopy(msgContent.pData, 8, obj, 0, obj.length);
                    ByteCodec.unpack(multiLensParam, obj);
                }
                if (multiLensParam == null || videoWnd == null || frameFishEyeListener == null) {
                    return 0;
                }
                // Multi-lens parameters go only to the frame listener here, with no caching, no
                // preferences and no surface change.
                frameFishEyeListener.onFishEyeFrame(info, multiLensParam);
                break;

            case 5551:
            case 5526:
                // arg2 is passed on as the frame type that onFrameData switches on.
                onFrameData(msgContent.pData, message.arg2);
                break;

            case 5513:
                if (connectStatus) {
                    return 0;
                }
                stopPlay();
                if (context != null) {
                    // Play is already stopped when the dialog shows; confirming it sets state 11
                    // and clears the dialog guard.
                    DialogHelper.showConfirmDialog(context, FunSDK.TS("TR_Preview_Media_Lost_Connection_Tip"), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setLostStatus();
                        }
                    }, null);
                }
                break;

            case EUIMSG.MEDIA_RECORD_START:
                if (message.arg1 < 0) {
                    // A failed start is only reported; info.startRecord and the timer stay as
                    // startRecord left them.
                    ErrorMessageHelper.getInstance().handleError(message.what, message.arg1, msgContent.str, false);
                }
                break;

            case EUIMSG.MEDIA_RECORD_STOP:
                if (message.arg1 < 0) {
                    ErrorMessageHelper.getInstance().handleError(message.what, message.arg1, msgContent.str, false);
                    return 0;
                }
                // On success msgContent.str is the finished file's path, which is handed to
                // fileStore.
                fileStore.notifyStatus(1, msgContent.str);
                break;

            case EUIMSG.MEDIA_SNAP:
                // Snaps with seq -1 are dropped before any result handling.
                if (msgContent.seq == -1) {
                    return 0;
                }
                if (message.arg1 < 0) {
                    ErrorMessageHelper.getInstance().handleError(message.what, message.arg1, msgContent.str, false);
                    return 0;
                }
                fileStore.notifyResult(0, msgContent.str);
                if (recordListener != null && !flagS) {
                    // arg1 is non-negative here; the current handle is passed with the path.
                    recordListener.onFileResult(message.arg1, msgContent.str, getPlayHandle());
                }
                break;

            case EUIMSG.MEDIA_PLAY_INFO:
                if (info == null) {
                    return 0;
                }
                // Unlike MEDIA_PLAY, these login dialogs open without the isExitDialog guard or
                // the context check, after the stream is paused.
                if (message.arg1 == -11301 || message.arg1 == -11318) {
                    pausePlay();
                    if (playerHost instanceof ChannelCallback) {
                        DialogHelper.showPasswordDialog(AppContext.getCurrentContext(),
                                DataCenter.getInstance().findDeviceInfo(info.deviceId), message.what, FunSDK.TS("input_device_psd"), 2, true, this, ((ChannelCallback) playerHost).getDialogParam());
                        return 0;
                    }
                    DialogHelper.showLoginDialog(AppContext.getCurrentContext(), DataCenter.getInstance().findDeviceInfo(info.deviceId), message.what, this, true);
                    return 0;
                }
                if (message.arg1 == -11302) {
                    pausePlay();
                    if (playerHost instanceof ChannelCallback) {
                        DialogHelper.showPasswordDialog(AppContext.getCurrentContext(),
                                DataCenter.getInstance().findDeviceInfo(info.deviceId), message.what, FunSDK.TS("TR_Dlg_User_Exit_Title"), 1, true, this, ((ChannelCallback) playerHost).getDialogParam());
                        return 0;
                    }
                    DialogHelper.showLoginDialog(AppContext.getCurrentContext(), DataCenter.getInstance().findDeviceInfo(info.deviceId), message.what, this, true);
                    return 0;
                }
                // Any other play info means playing; when fisheye is shown, the time parsed from
                // msgContent.str is drawn on pane 0.
                setPlayState(0);
                if (isShowFish()) {
                    videoWnd.setChnTime(0, TimeUtils.parseTime(msgContent.str));
                }
                break;

            case 5509:
                stopPlay();
                break;

            case 5516:
                setPlayState(2);
                break;

            case 5517:
                setPlayState(0);
                if (dataCallback != null) {
                    dataCallback.onMediaResult(msgContent);
                }
                break;

            case 5518:
                notifyStatus(16);
                break;

            case 5524:
                if (dataListener != null) {
                    // Copies exactly arg1 bytes from the start of pData, e.g. arg1 100 gives a
                    // 100-byte array; arg2 and arg3 go along as type and state.
                    byte[] data = new byte[message.arg1];
                    System.arraycopy(msgContent.pData, 0, data, 0, data.length);
                    dataListener.onData(data, message.arg2, msgContent.arg3);
                }
                break;

            case 5525:
                setPlayState(0);
                break;

            default:
                break;
        }

        return 0;
    }

    /**
     * Builds a line of two-digit hex values, each followed by a space. Masking with 255 prints a
     * negative byte such as -1 as "ff".
     */
    public final void logFrameBytes(byte[] data) {
        String text = "";
        int i;
        for (i = 0; i < data.length; ++i) {
            text = String.format("%s%02x ", new Object[]{text, Integer.valueOf(data[i] & 255)});
        }
        Log.d("test", "--> Frame : " + text);
    }

    /**
     * type selects the struct the payload is unpacked into. Any frame built marks the device as
     * fisheye, caches it and may rebuild the view, and no frame clears every fisheye flag for
     * deviceId + channel.
     */
    public void onFrameData(byte[] data, int type) {
        if (info == null) {
            return;
        }
        SDK_FishEyeFrame fishEyeFrame = null;

        // the first 8 bytes are a header and are skipped when unpacking
        if (data != null && data.length > 8) {
            // Types 4, 12, 13 and 14 give a software frame, 3 a hardware one, 5 a CM one and 10
            // multi-lens parameters; 11 only steers target following.
            switch (type) {
                case 4:
                case 12:
                case 13:
                case 14: {

                    logFrameBytes(data);


                    fishEyeFrame = new SDK_FishEyeFrameSW();
                    byte[] obj = new byte[(data.length - 8)];
                    System.arraycopy(data, 8, obj, 0, obj.length);
                    ByteCodec.unpack(fishEyeFrame, obj);

                    break;
                }
                case 3: {

                    logFrameBytes(data);

                    fishEyeFrame = new SDK_FishEyeFrameHW();
                    byte[] obj = new byte[(data.length - 8)];
                    System.arraycopy(data, 8, obj, 0, obj.length);
                    ByteCodec.unpack(fishEyeFrame, obj);
                    break;
                }
                case 5: {

                    logFrameBytes(data);

                    // A whitelisted device builds no CM frame, so it falls through to the clearing
                    // block at the end.
                    if (DewarpWhitelist.getInstance().isWhitelisted(info.deviceId)) {
                        break;
                    }

                    fishEyeFrame = new SDK_FishEyeFrameCM();

                    byte[] obj = new byte[(data.length - 8)];
                    System.arraycopy(data, 8, obj, 0, obj.length);
                    ByteCodec.unpack(fishEyeFrame, obj);
                    ByteCodec.unpack(fishEyeFrame, obj);
                    break;
                }
                case 10: {

                    fishEyeFrame = new MultiLensParam();
                    byte[] multiLensParams = new byte[(data.length - 8)];
                    System.arraycopy(data, 8, multiLensParams, 0, multiLensParams.length);
                    ByteCodec.unpack(fishEyeFrame, multiLensParams);
                    break;
                }
                case 11: {

                    // Follows a target only when the device's "is_single_pip_follow" preference is
                    // set and humanDetect is on. The whole buffer, header included, goes to
                    // parseInfo.
                    if (SharedPrefsHelper.getInstance(context).getBoolean("is_single_pip_follow" + info.deviceId, false) && humanDetect) {
                        PipHumanDetectInfo targetInfo = new PipHumanDetectInfo();
                        targetInfo.parseInfo(data);

                        Point[] pips = targetInfo.points;
                        if (pips != null && pips.length > 1) {
                            // Needs at least two corner points and a positive info.pipScale;
                            // otherwise nothing moves.
                            if (info.pipScale > 0f) {
                                // Example: corners (100, 200) and (300, 600) give center (200,
                                // 400), width 200 and height 400.
                                int currentCenterX = ((targetInfo.points[0].x + targetInfo.points[1].x) / 2);
                                int currentCenterY = ((targetInfo.points[0].y + targetInfo.points[1].y) / 2);
                                int currentWidth = (targetInfo.points[1].x - targetInfo.points[0].x);
                                int currentHeight = (targetInfo.points[1].y - targetInfo.points[0].y);
                                int widthThreshold = 400;
                                int heightThreshold = 400;
                                // The view moves only when the center shifts by more than 150 on
                                // an axis or the size changes by more than 400. Smaller changes
                                // are measured against the last box followed, not the last one
                                // seen.
                                if (Math.abs(lastCenterX - currentCenterX) > 150 ||
                                        Math.abs(lastCenterY - currentCenterY) > 150 ||
                                        Math.abs(lastWidth - currentWidth) > widthThreshold ||
                                        Math.abs(lastHeight - currentHeight) > heightThreshold) {
                                    lastCenterX = currentCenterX;
                                    lastCenterY = currentCenterY;
                                    lastWidth = currentWidth;
                                    lastHeight = currentHeight;
                                    videoWnd.followRect(0,
                                            targetInfo.points[0].x,
                                            targetInfo.points[0].y,
                                            targetInfo.points[1].x,
                                            targetInfo.points[1].y);
                                }

                                // Ends the case at once after a following step; the outer break
                                // covers the other paths.
                                break;
                            }
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }

        // Fisheye frames get device typing, preferences, caching and drawing; multi-lens
        // parameters only go to the listener.
        if (fishEyeFrame != null && videoWnd != null) {
            // is fish
            if (!(fishEyeFrame instanceof MultiLensParam)) {
                flag = true;
                SDBDeviceInfo devInfo = DataCenter.getInstance().findDeviceInfo(info.deviceId);
                // A device type still 0 becomes 17 for type 4 frames or 10 for type 3 frames and
                // is sent to the SDK. Other frame types leave it 0, so nothing is sent.
                if (devInfo != null && devInfo.st_7_nType == 0) {
                    if (type == 4) {
                        devInfo.st_7_nType = 17;
                    } else if (type == 3) {
                        devInfo.st_7_nType = 10;
                    }
                    if (devInfo.st_7_nType != 0) {
                        byte[] packed = ByteCodec.pack(devInfo);
                        FunSDK.SysChangeDevInfo(0, packed, "", "", 0);
                    }
                }

                SDK_FishEyeFrame cachedFrame;

                if (fishEyeFrame instanceof SDK_FishEyeFrameSW) {
                    // Type 12 forces lens type 7 unless flagU is set, and marks the device as
                    // single picture-in-picture, which setViewGestureListener checks.
                    if (type == 12) {
                        if (!flagU) {
                            ((SDK_FishEyeFrameSW) fishEyeFrame).st_1_lensType = 7;
                        }
                        SharedPrefsHelper.getInstance(context).putBoolean("is_single_pip" + info.deviceId + info.channel, true);
                    } else if (type == 13) {
                        flag = false;
                        if (((SDK_FishEyeFrameSW) fishEyeFrame).st_1_lensType == 1) {
                            ((SDK_FishEyeFrameSW) fishEyeFrame).st_1_lensType = 8;
                        }
                    } else if (type == 14) {
                        flag = false;
                        ((SDK_FishEyeFrameSW) fishEyeFrame).st_1_lensType = 9;
                        SharedPrefsHelper.getInstance(context).putBoolean("is_two_lens_view" + info.deviceId + info.channel, true);
                    } else {
                        // Only type 4 frames reach here. Lens types 1 and 2 mean 360, 3 and 6 mean
                        // 180, and 6 also means VR soft, so applyFishMode acts only on a type 6
                        // lens.
                        info.isFish360 = ((SDK_FishEyeFrameSW) fishEyeFrame).st_1_lensType == 1 || ((SDK_FishEyeFrameSW) fishEyeFrame).st_1_lensType == 2;
                        SharedPrefsHelper.getInstance(context).putBoolean("is_fish_sw_360" + info.deviceId + info.channel, info.isFish360);
                        info.isFish180 = ((SDK_FishEyeFrameSW) fishEyeFrame).st_1_lensType == 3 || ((SDK_FishEyeFrameSW) fishEyeFrame).st_1_lensType == 6;
                        if (((SDK_FishEyeFrameSW) fishEyeFrame).st_1_lensType == 6) {
                            info.isVRSoft = true;
                            SharedPrefsHelper.getInstance(context).putBoolean("is_support_vr_follow" + info.deviceId, true);
                        }
                        SharedPrefsHelper.getInstance(context).putBoolean("is_fish_sw_180" + info.deviceId + info.channel, info.isFish180);
                        SharedPrefsHelper.getInstance(context).putBoolean("is_fish" + info.deviceId + info.channel, true);

                        applyFishMode();
                    }
                } else if (fishEyeFrame instanceof SDK_FishEyeFrameHW) {
                    // Hardware frames set both the hardware and the general fisheye preference.
                    SharedPrefsHelper.getInstance(context).putBoolean("is_fish_hw" + info.deviceId + info.channel, true);
                    SharedPrefsHelper.getInstance(context).putBoolean("is_fish" + info.deviceId + info.channel, true);
                } else if (fishEyeFrame instanceof SDK_FishEyeFrameCM) {
                    // CM frames set only their own preference, not "is_fish", so isShowFish for
                    // them rests on flag.
                    SharedPrefsHelper.getInstance(context).putBoolean("is_distortion_cm" + info.deviceId + info.channel, true);
                }

                cachedFrame = FishEyeFrameCache.getInstance().get(info.deviceId + info.channel);
                // The cache entry is replaced only when the new frame is not equal to the stored
                // one.
                if (cachedFrame == null || !cachedFrame.equals(fishEyeFrame)) {
                    FishEyeFrameCache.getInstance().put(info.deviceId + info.channel, fishEyeFrame);
                }

                // Either way the listener receives the frame; a disabled frame flag only skips
                // rebuilding the view.
                if (isFrameEnabled()) {
                    playFishFrame(fishEyeFrame);
                    if (frameFishEyeListener != null) {
                        frameFishEyeListener.onFishEyeFrame(info, fishEyeFrame);
                    }
                } else {
                    if (frameFishEyeListener != null) {
                        frameFishEyeListener.onFishEyeFrame(info, fishEyeFrame);
                    }
                }

            } else {
                if (frameFishEyeListener != null) {
                    frameFishEyeListener.onFishEyeFrame(info, fishEyeFrame);
                }
            }
        }

        // is not fish
        if (fishEyeFrame == null) {
            // Reached for no data, data of 8 bytes or less, types that build no frame, and
            // whitelisted type 5 devices. All five fisheye preferences and the cache entry for
            // deviceId + channel are cleared.
            SharedPrefsHelper.getInstance(context).putBoolean("is_fish_sw_360" + info.deviceId + info.channel, false);
            SharedPrefsHelper.getInstance(context).putBoolean("is_fish_sw_180" + info.deviceId + info.channel, false);
            SharedPrefsHelper.getInstance(context).putBoolean("is_fish" + info.deviceId + info.channel, false);
            SharedPrefsHelper.getInstance(context).putBoolean("is_fish_hw" + info.deviceId + info.channel, false);
            SharedPrefsHelper.getInstance(context).putBoolean("is_distortion_cm" + info.deviceId + info.channel, false);

            FishEyeFrameCache.getInstance().remove(info.deviceId + info.channel);
        }
    }

    /**
     * Exceptions from rebuilding the view are printed, so they do not escape into the SDK
     * callback.
     */
    public void playFishFrame(SDK_FishEyeFrame fishEyeFrame) {
        try {
            playFrame(new FrameWrapper(fishEyeFrame));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only without info. When the current surface does not fit the frame, rendering
     * is switched off through attribute 10015, the surface is replaced and bound to the handle,
     * and rendering is switched on again.
     */
    public boolean playFrame(FrameWrapper frame) {
        if (info != null) {
            SurfaceView surfaceView = videoWnd.obtainSurfaceView(0);
            if (!frame.matchesView(surfaceView)) {
                FunSDK.SetIntAttr(info.lPlayHandle, 10015, 0);
                videoWnd.releaseSurface(0);
                // -1 is passed as the window's config index together with the frame; the matching
                // branch below makes the same call without replacing the surface.
                videoWnd.setVideoConfig(-1, frame);

                surfaceView = videoWnd.obtainSurfaceView(0);
                FunSDK.MediaSetPlayView(info.lPlayHandle, surfaceView, 0);
                FunSDK.SetIntAttr(info.lPlayHandle, 10015, 1);
            } else {
                videoWnd.setVideoConfig(-1, frame);
            }

            // The control callback hears of every configured frame, whether the surface was
            // replaced or not.
            if (controlCallback != null) {
                controlCallback.onViewChanged();
            }
            return true;
        }
        return false;
    }

    public void setVRDoubleClickEnable(boolean enable) {
        if (videoWnd != null) {
            videoWnd.setVRDoubleClickEnable(0, enable, null);
        }
    }

    public void setVRSoftTouchListener(View.OnTouchListener l) {
        if (videoWnd != null) {
            videoWnd.setVRSoftTouchListener(l);
        }
    }

    /**
     * True without info or with status 0, 4 or 8; setDisplayFlip only acts while this holds.
     */
    public boolean isIdle() {
        if (info != null) {
            int status = info.getStatus();
            if (status != 0 && status != 4 && status != 8) {
                return false;
            }
        }
        return true;
    }

    public void setLensModeValue(int i, int lensType) {
        if (info != null) {
            info.lensType = lensType;
        }
    }

    public void setDisplayFlip(boolean flip, int width, int height) {
        if (videoWnd != null && isIdle()) {
            videoWnd.setDisplayFlip(0, flip, width, height);
        }
    }


    public void setHumanDetectState(boolean b) {
        humanDetect = b;
    }

    public void setViewGestureListener(GestureDetector.OnGestureListener listener) {
        if (listener != null && videoWnd != null) {
            // Gestures are passed to the pane only for VR-soft pictures or devices marked single
            // picture-in-picture by a type 12 frame; for the second test info must be set.
            if (isVRSoft() || SharedPrefsHelper.getInstance(context).getBoolean("is_single_pip" + info.deviceId + info.channel, false)) {
                videoWnd.setOnGestureListener(0, listener);
            }
        }
    }

    public void setVRShapeChangeListener(VRSoftGLView.OnShapeChangeListener listener) {
        // The wrapper is installed only if the picture is VR soft at the time of the call; a later
        // switch to VR soft needs another call.
        if (videoWnd == null || !isVRSoft()) {
            return;
        }

        videoWnd.setOnVRShapeChangeListener(0, new VRSoftGLView.OnShapeChangeListener() {
            @Override
            public void b(int shapeType, int fishSubType) {
                // Shape 1 always stops target following first. It restarts and binds to this
                // window only for sub type 0 and only while isFirst is true.
                if (shapeType == 1) {
                    VrFollowHelper.getInstance().stop();
                    if (fishSubType == 0) {
                        if (isFirst) {
                            VrFollowHelper.getInstance().start();
                            VrFollowHelper.getInstance().bind(videoWnd);
                        }
                    }
                }

                // The caller's listener gets every change, after the following step.
                if (listener != null) {
                    listener.b(shapeType, fishSubType);
                }
            }
        });
    }

    /**
     * The event type is 7 for a SingleLensPlayer, 6 for a PlayWindow and -1 for any other
     * subclass; without info or a listener nothing is sent.
     */
    public void notifyStatus(int state) {
        if (info == null) {
            return;
        }
        if (listener != null) {
            int type = -1;
            if (this instanceof SingleLensPlayer) {
                type = 7;
            } else if (this instanceof PlayWindow) {
                type = 6;
            }
            listener.onDeviceEvent(getDeviceId(), type, info.channel, state);
        }
    }

    public void setQuickTriggerState(boolean b) {
        quickTriggerState = b;
    }


    public void setQuickTrigger(boolean b) {
        flagU = b;
    }

    public void setLensSwitchHelper(boolean b, int i) {
        isNotMediaPause = b;
        lensType = i;
    }

    public boolean isAuthError(int err) {
        switch (err) {
            case -10005:
                return true;
            default:
                return false;
        }
    }

    public interface PlayerCallback {
    }

    public interface StatusListener {
        void onPlayFailed();

        void onPlayReady();
    }

    public interface DataListener {
        void onData(byte[] data, int type, int state);
    }

    @Override
    public void onWndClick(Object obj, boolean doubleClick) {
    }

    @Override
    public void onLensModeChange(Object obj, boolean oneLens) {
    }

    @Override
    public void onButtonClick(View button, int index) {
        if (!button.isEnabled()) {
            return;
        }

        int id = button.getId();
        // Only the channel state button toggles pause, and a disabled button is ignored.
        if (id == R.id.btn_chn_state) {
            togglePause();
        }
    }

    public void setFrameListener(FishEyeFrameListener fishEyeFrameListener) {
        this.frameFishEyeListener = fishEyeFrameListener;
    }

    /**
     * Runs on the recording executor's thread; it counts a tick and posts an empty message, so
     * mRecordListener runs on the handler's thread.
     */
    public final class RecordTimerTask implements Runnable {

        @Override
        public void run() {
            recordTime++;
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Built with the player, so it posts to the looper of the thread that created the player; it
     * forwards the current recordTime for every tick message.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mRecordListener != null) {
                mRecordListener.onValue(recordTime);
            }
            super.handleMessage(msg);
        }
    };

}
