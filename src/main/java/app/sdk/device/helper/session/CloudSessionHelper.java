/*
 * Wraps one FunSDK user id registered with this object as its result handler. init, stop and the
 * config requests send wake-up, sleep, Dev.ElectCapacity and StorageInfo requests, and
 * OnFunSDKResult routes each answer back by message kind and config name. Wake-up answers set
 * awake and errorCode, which getState, needsWakeUp and refresh read to decide whether to wake
 * again; the answers reach the CallBack and the play listener only while active is true. A
 * disabled session or a null devId makes init and connect do nothing. The static helpers read
 * device state straight from FunSDK and track devices being added in a shared set, independent of
 * any instance.
 */
package app.sdk.device.helper.session;

import android.content.Context;
import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.DataCenter;
import com.xm.device.idr.entity.CallBack;

import app.core.listener.OnDeviceEventListener;

/**
 * The session of one low-power (cloud) device shown in a live view window: init wakes the device
 * and tells the CallBack (started, success, failure / SDK error); the error code of the last
 * attempt is kept. A session kept alive (keepAlive) is not sent to sleep when the screen lets it
 * go; an inactive one (deactivate) no longer reports. stop / release send the device back to sleep.
 */
public class CloudSessionHelper implements IFunSDKResult {

    private final Context context;
    private final int devType;
    private String devId;
    /**
     * The SDK handle for this object. It is 0 until the first GetId call, is passed back to each
     * later GetId, and is unregistered and reset to 0 by release.
     */
    private int userId;
    private CallBack callback;
    /** 0 after a successful wake-up, else the SDK's error of the last attempt; -1 before any. */
    private int errorCode = -1;
    /**
     * When false, wake-up answers still update awake and errorCode but reach neither callback nor
     * playListener.
     */
    private boolean active = true;
    /**
     * Set by keepAlive and cleared by startPlay. While true, onPause, tryStop and release leave
     * the device awake.
     */
    private boolean keepAlive;
    /**
     * True only after a wake-up answer with arg1 >= 0, or after resetSession; stop and
     * prepareRestart clear it. stop sends DevSleep only while it is true.
     */
    private boolean awake;
    private boolean enabled = true;
    private OnDeviceEventListener playListener;
    private app.sdk.device.api.handler.PlatformSettings.BatteryListener batteryListener;
    private app.device.idr.session.DeviceStateMonitor.OnStateListener stateListener;
    private CallBack<java.util.List<com.xm.device.idr.entity.StorageInfo>> storageCallback;
    private app.widget.dialog.loading.LoadingDialog wakeUpDialog;
    /**
     * The card state last reported to stateListener. It starts unknown and is set to loading while
     * setStatusListener waits for the Dev.ElectCapacity answer.
     */
    private int sdStatus = app.device.idr.session.DeviceStateMonitor.SD_UNKNOWN;

    public CloudSessionHelper(Context context, int devType, String devId) {
        this.context = context;
        this.devType = devType;
        this.devId = devId;
    }

    /**
     * A wake-up cannot be sent: the low-power device is asleep and not reachable through the
     * server (not online).
     */
    public static boolean isWakeUpBlocked(String devId) {
        // Both checks must hold: state 3 reports the device asleep and state 0 reports it not
        // online. A null id is never blocked.
        return devId != null && FunSDK.GetDevState(devId, 3) == 1 && FunSDK.GetDevState(devId, 0) != 1;
    }

    /** Sends devId to sleep, outside any session. */
    public static void sleepDevice(Context context, String devId) {
        CloudSessionHelper helper = new CloudSessionHelper(context, 0, devId);
        // A fresh helper has no wake history, so awake is forced true; otherwise stop would skip
        // DevSleep. stop then obtains an SDK handle for this helper before sending the sleep
        // request.
        helper.awake = true;
        helper.stop();
    }

    /**
     * The wake state as the device list reports it: 10000 waking (no answer yet), 10001 awake,
     * 10002 waking failed, 10003 asleep, 10004 cannot be woken (asleep and not reachable).
     */
    public int getState() {
        // The checks run in order, and awake wins over all others. Example: a device woken and
        // then stopped has awake false and errorCode 0, so if not blocked it gives 10003. A failed
        // wake with arg1 -2 stores errorCode -2 and gives 10002. Before any answer errorCode is
        // -1, giving 10000.
        if (awake) {
            return 10001;
        }
        if (isWakeUpBlocked(devId)) {
            return 10004;
        }
        if (errorCode == -1) {
            return 10000;
        }
        return errorCode != 0 ? 10002 : 10003;
    }

    public String getDeviceId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getDevType() {
        return devType;
    }

    public Context getContext() {
        return context;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCallback(CallBack callback) {
        this.callback = callback;
    }

    /** Whether callback is the one this session reports to. */
    public boolean isBoundTo(CallBack callback) {
        // Compares by identity. A null argument never matches, even when no callback is set.
        return callback != null && this.callback == callback;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isAwake() {
        return awake;
    }

    /** The wake-up outcome goes to callback from now on. */
    public void setWakeUpCallback(CallBack callback) {
        this.callback = callback;
    }

    /** No more wake-up outcome is told to the callback. */
    public void cancelCallback() {
        callback = null;
    }

    /** The device of this session, as the app's device list has it (null when not listed). */
    public SDBDeviceInfo getDeviceInfo() {
        return DataCenter.getInstance().findDeviceInfo(devId);
    }

    /** Whether the device answered the last wake-up (it is awake). */
    public boolean isConnected() {
        return awake;
    }

    /**
     * Wakes the device again, telling callback; false when the session has no device to wake.
     */
    public boolean connect(CallBack callback) {
        // Returns false without touching callback when there is no device or the session is
        // disabled. Otherwise the callback is replaced before the wake-up is sent.
        if (devId == null || !enabled) {
            return false;
        }
        this.callback = callback;
        init();
        return true;
    }

    /** Wakes the device again and tells listener once it is awake. */
    public void reconnect(OnDeviceEventListener listener) {
        startPlay(listener);
    }

    /** Starts the session: the device is woken up. */
    public void init() {
        if (!enabled || devId == null) {
            return;
        }
        // Each request first obtains the handle from GetId, passing the current one, so that the
        // answer comes to OnFunSDKResult of this object.
        userId = FunSDK.GetId(userId, this);
        // onStartWakeUp is told only while the session is active; an inactive session still sends
        // the wake-up.
        if (callback != null && active) {
            callback.onStartWakeUp();
        }
        FunSDK.DevWakeUp(userId, devId, 0);
    }

    /**
     * Wakes the device again (after a failure or when the screen comes back); an awake device is
     * not woken again, since each wake-up answer starts its window's stream again.
     */
    public void refresh() {
        // Does nothing while awake, so a screen that comes back does not restart a stream that is
        // already running.
        if (!awake) {
            init();
        }
    }

    public void onResume() {
        if (!awake) {
            refresh();
        }
    }

    /** The screen goes to the background: a session not kept alive lets the device sleep. */
    public void onPause() {
        if (!keepAlive) {
            stop();
        }
    }

    /** Wakes the device and tells listener (state 0) once it is awake, so the stream can start. */
    public void startPlay(OnDeviceEventListener listener) {
        playListener = listener;
        // Clearing keepAlive means a later onPause or release sends the device to sleep, unless
        // keepAlive is called again.
        keepAlive = false;
        init();
    }

    /** Tries the wake-up again after the login was given anew, reporting to callback. */
    public void retryPass(CallBack callback) {
        // A null callback keeps the one already set rather than clearing it.
        if (callback != null) {
            this.callback = callback;
        }
        init();
    }

    /** Logs in again (wakes the device again) and tells listener when it is ready. */
    public void restartLogin(OnDeviceEventListener listener) {
        startPlay(listener);
    }

    /**
     * Lets the device go unless the session is kept alive; true when it was let go (the caller may
     * start again with startPlay), false when it stays awake. callback gets the outcome.
     */
    public boolean tryStop(CallBack callback) {
        if (callback != null) {
            this.callback = callback;
        }
        // The callback has already been stored, so later wake-up answers still reach it even when
        // the session stays awake here.
        if (keepAlive) {
            return false;
        }
        stop();
        return true;
    }

    /** Keeps the device awake when the screen lets the session go. */
    public void keepAlive() {
        keepAlive = true;
    }

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    /** Sends the device back to sleep. */
    public void stop() {
        if (awake && devId != null) {
            userId = FunSDK.GetId(userId, this);
            FunSDK.DevSleep(userId, devId, 0);
        }
        // awake is cleared even when no DevSleep was sent. getState then reports from errorCode,
        // so an earlier success gives 10003.
        awake = false;
    }

    /** Reads the device's battery (Dev.ElectCapacity); the listener hears its state. */
    public void setBatteryListener(app.sdk.device.api.handler.PlatformSettings.BatteryListener listener) {
        batteryListener = listener;
        // Setting null only stops the reports and asks nothing. The answer arrives as
        // DEV_GET_CONFIG with str Dev.ElectCapacity and is handled in onBatteryInfo.
        if (listener != null && devId != null) {
            userId = FunSDK.GetId(userId, this);
            FunSDK.DevGetConfigByJson(userId, devId, "Dev.ElectCapacity", 1024, -1, 8000, 0);
        }
    }

    /** Ends the session: the device sleeps (unless kept alive) and no more answers come. */
    public void release() {
        // stop runs before UnRegUser because it needs the SDK handle, which is cleared just after.
        // After release, playListener is dropped while callback and the battery and state
        // listeners stay set.
        if (!keepAlive) {
            stop();
        }
        if (userId != 0) {
            FunSDK.UnRegUser(userId);
            userId = 0;
        }
        playListener = null;
    }

    /** Registers the session with the SDK so that its answers come here (no wake-up is sent). */
    public void startSession() {
        userId = FunSDK.GetId(userId, this);
        // Unlike init, this sets active back to true, so answers reach the callback again after
        // deactivate.
        active = true;
    }

    /** Ends the session (same as release). */
    public void releaseSession() {
        release();
    }

    /** Forgets the last wake-up outcome before the screen wakes the device again. */
    public void prepareRestart() {
        awake = false;
        // With errorCode at -1, getState reports 10000 (waking) until the next wake-up answer.
        errorCode = -1;
        sdStatus = app.device.idr.session.DeviceStateMonitor.SD_UNKNOWN;
    }

    /** The device was already woken by the caller (e.g. the screen before): it counts as awake. */
    public void resetSession() {
        // No SDK call is made. The flags alone make needsWakeUp and refresh skip the wake-up, and
        // they make stop send DevSleep later.
        awake = true;
        errorCode = 0;
    }

    /**
     * Starts a wake-up reporting to callback unless the device is already awake (then callback
     * hears success at once); true when a wake-up was sent, so a wait dialog is worth showing.
     */
    public boolean needsWakeUp(CallBack callback) {
        // An awake session answers synchronously and sends nothing. Otherwise connect decides;
        // when the session is disabled or has no id, it returns false and callback hears nothing.
        if (awake) {
            if (callback != null) {
                callback.onSuccess(Boolean.TRUE);
            }
            return false;
        }
        return connect(callback);
    }

    /**
     * Wakes the doorbell again after the screen came back or the network changed; true when a
     * wake-up was sent. A device that cannot be woken (asleep, not reachable) tells callback
     * onFail(3).
     */
    public boolean checkWakeUp(CallBack callback) {
        // The blocked check comes first, so an unreachable sleeping device fails at once with 3
        // instead of waiting for a wake-up that cannot arrive. With a null devId the check is
        // false, and connect then returns false.
        if (isWakeUpBlocked(devId)) {
            if (callback != null) {
                callback.onFail(3);
            }
            return false;
        }
        return needsWakeUp(callback);
    }

    /** Whether the server reports the device online. */
    public boolean isOnline() {
        return devId != null && FunSDK.GetDevState(devId, 0) == 1;
    }

    /** Shows the wait dialog while the device wakes up (closed by finishWakeUp). */
    public void showWakeUpDialog(android.app.Activity activity) {
        // A finishing activity is skipped so the dialog is not shown on a window being torn down.
        // wakeUpDialog is kept so that finishWakeUp closes exactly this instance.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        wakeUpDialog = app.widget.dialog.loading.LoadingDialog.getInstance(activity);
        wakeUpDialog.show(FunSDK.TS("Waking_up"));
    }

    /** Closes the wake-up wait dialog. */
    public void finishWakeUp() {
        if (wakeUpDialog != null) {
            wakeUpDialog.dismiss();
            // Clearing the field makes a second finishWakeUp do nothing.
            wakeUpDialog = null;
        }
    }

    /**
     * Follows the device's card and battery state: both are asked now and listener hears each
     * answer (DeviceStateMonitor.OnStateListener).
     */
    public void setStatusListener(app.device.idr.session.DeviceStateMonitor.OnStateListener listener) {
        stateListener = listener;
        if (listener == null || devId == null) {
            return;
        }
        userId = FunSDK.GetId(userId, this);
        sdStatus = app.device.idr.session.DeviceStateMonitor.SD_LOADING;
        // The listener first hears loading, with unknown charge and -1 levels, so the screen can
        // show a placeholder. onBatteryInfo later reports the real state or resets it to unknown.
        listener.onStateChanged(sdStatus, app.device.idr.session.DeviceStateMonitor.CHARGE_UNKNOWN, -1, -1);
        FunSDK.DevGetConfigByJson(userId, devId, "Dev.ElectCapacity", 1024, -1, 8000, 0);
    }

    /** The same for the live view's listener (PlatformSettings.OnDevStatusListener). */
    public void setStatusListener(app.sdk.device.api.handler.PlatformSettings.OnDevStatusListener listener) {
        // The cast makes the method reference target OnStateListener, so the call goes to the
        // other overload rather than back into this one. A null listener is passed on as null and
        // clears stateListener.
        setStatusListener(listener == null ? null : (app.device.idr.session.DeviceStateMonitor.OnStateListener) listener::onDeviceStatus);
    }

    /** The card state last reported (DeviceStateMonitor.SD_ values). */
    public int getSdStatus() {
        return sdStatus;
    }

    /** Asks the device's disks (StorageInfo); callback hears the list or the SDK error. */
    public void requestStorageInfo(CallBack<java.util.List<com.xm.device.idr.entity.StorageInfo>> callback) {
        // The callback is stored even when devId is null; in that case nothing is asked and the
        // callback is never called.
        storageCallback = callback;
        if (devId == null) {
            return;
        }
        userId = FunSDK.GetId(userId, this);
        FunSDK.DevGetConfigByJson(userId, devId, "StorageInfo", 4096, -1, 8000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent content) {
        // Config answers share the DEV_GET_CONFIG kind and are told apart by content.str, the
        // config name the request used.
        if (msg.what == EUIMSG.DEV_GET_CONFIG && content != null && "Dev.ElectCapacity".equals(content.str)) {
            onBatteryInfo(msg, content);
            return 0;
        }
        if (msg.what == EUIMSG.DEV_GET_CONFIG && content != null && "StorageInfo".equals(content.str)) {
            onStorageInfo(msg, content);
            return 0;
        }
        // Every other message kind is ignored and changes no state.
        if (msg.what != EUIMSG.DEV_WAKE_UP) {
            return 0;
        }
        // A non-negative arg1 counts as success and stores 0, while a negative one is stored as
        // is. Example: arg1 -2 gives errorCode -2, awake false and getState 10002.
        errorCode = msg.arg1 >= 0 ? 0 : msg.arg1;
        awake = msg.arg1 >= 0;
        // State is recorded before this check, so an inactive session still knows whether the
        // device woke.
        if (!active) {
            return 0;
        }
        if (callback != null) {
            if (awake) {
                callback.onSuccess(Boolean.TRUE);
            } else {
                callback.onFail(msg.arg1);
            }
        }
        if (playListener != null) {
            // The listener hears the fixed event kind with 0 on success or the negative code on
            // failure. It stays set, so each later wake-up answer reaches it again.
            playListener.onDeviceEvent(devId, 6, 0, awake ? 0 : msg.arg1);
        }
        return 0;
    }

    private void onStorageInfo(Message msg, MsgContent content) {
        CallBack<java.util.List<com.xm.device.idr.entity.StorageInfo>> callback = storageCallback;
        if (callback == null) {
            return;
        }
        // A negative arg1 or missing data goes to onError with the raw message. Data that does not
        // parse gives onFail with arg1, which is then non-negative.
        if (msg.arg1 < 0 || content.pData == null) {
            callback.onError(msg, content);
            return;
        }
        com.lib.sdk.bean.HandleConfigData<java.util.List<com.lib.sdk.bean.StorageInfoBean>> data = new com.lib.sdk.bean.HandleConfigData<>();
        // The payload bytes are decoded as UTF-8 text and parsed as a list of StorageInfoBean,
        // which StorageInfo.from turns into the callback's list.
        if (data.getDataObj(app.codec.ByteCodec.decodeUtf8Text(content.pData), com.lib.sdk.bean.StorageInfoBean.class)) {
            callback.onSuccess(com.xm.device.idr.entity.StorageInfo.from(data.getObj()));
        } else {
            callback.onFail(msg.arg1);
        }
    }

    private void onBatteryInfo(Message msg, MsgContent content) {
        // told records whether stateListener got a parsed state. Without it, a pending loading
        // state is turned back to unknown so the screen does not wait forever.
        boolean told = false;
        if (stateListener != null && msg.arg1 >= 0 && content.pData != null) {
            com.lib.sdk.bean.HandleConfigData<com.xm.device.idr.entity.ElectCapacityBean> state = new com.lib.sdk.bean.HandleConfigData<>();
            if (state.getDataObj(app.codec.ByteCodec.decodeUtf8Text(content.pData), com.xm.device.idr.entity.ElectCapacityBean.class)) {
                com.xm.device.idr.entity.ElectCapacityBean bean = state.getObj();
                int level = bean.getLevel();
                // HAVE_STORAGE maps to SD_PRESENT; any other storage status is passed through
                // unchanged as the card state.
                sdStatus = bean.devStorageStatus == com.xm.device.idr.entity.ElectCapacityBean.HAVE_STORAGE
                        ? app.device.idr.session.DeviceStateMonitor.SD_PRESENT : bean.devStorageStatus;
                told = true;
                // getElectable 1 maps to charging and any other value to not charging.
                stateListener.onStateChanged(sdStatus, bean.getElectable() == 1
                        ? app.device.idr.session.DeviceStateMonitor.CHARGE_ON : app.device.idr.session.DeviceStateMonitor.CHARGE_NONE, level, bean.percent);
            }
        }
        // Only a loading state is reset. A state reported earlier stays as it was when a later
        // request fails.
        if (!told && stateListener != null && sdStatus == app.device.idr.session.DeviceStateMonitor.SD_LOADING) {
            sdStatus = app.device.idr.session.DeviceStateMonitor.SD_UNKNOWN;
            stateListener.onStateChanged(sdStatus, app.device.idr.session.DeviceStateMonitor.CHARGE_UNKNOWN, -1, -1);
        }
        // The battery listener works apart from the state listener: the same answer is parsed
        // again for it, and failures are dropped without a report.
        if (batteryListener == null || msg.arg1 < 0 || content.pData == null) {
            return;
        }
        com.lib.sdk.bean.HandleConfigData<com.xm.device.idr.entity.ElectCapacityBean> data = new com.lib.sdk.bean.HandleConfigData<>();
        if (data.getDataObj(app.codec.ByteCodec.decodeUtf8Text(content.pData), com.xm.device.idr.entity.ElectCapacityBean.class)) {
            com.xm.device.idr.entity.ElectCapacityBean bean = data.getObj();
            int level = bean.getLevel();
            // devType is passed as the type, and getElectable goes out unchanged as chargeState.
            batteryListener.onBatteryInfo(devType, bean.getElectable(), level, bean.percent);
        }
    }

    /** Devices the app holds a session for while it adds them (their wake-up is under way). */
    private static final java.util.Set<String> PENDING = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** The device is asleep (a battery device between events). */
    public static boolean isSleeping(String devId) {
        return devId != null && com.lib.FunSDK.GetDevState(devId, 3) == 1;
    }

    /** The device is online and awake. */
    public static boolean isAwake(String devId) {
        // The device must report online (state 0) and not asleep, so a device reported both online
        // and asleep counts as not awake.
        return devId != null && com.lib.FunSDK.GetDevState(devId, 0) == 1 && !isSleeping(devId);
    }

    public static boolean isSessionActive(String devId) {
        return isAwake(devId);
    }

    /** A session was asked for and the device has not woken yet. */
    public static boolean isSessionPending(String devId) {
        // Pending ends when the device wakes or when afterAddDevice removes the id. The context
        // arguments of the two add methods are not used.
        return devId != null && PENDING.contains(devId) && !isAwake(devId);
    }

    /** The app starts adding devId: it keeps a session for it until afterAddDevice. */
    public static void beforeAddDevice(Context context, String devId) {
        if (devId != null) {
            PENDING.add(devId);
        }
    }

    public static void afterAddDevice(Context context, String devId) {
        if (devId != null) {
            PENDING.remove(devId);
        }
    }
}
