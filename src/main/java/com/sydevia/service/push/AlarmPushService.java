/*
 * onStartCommand creates the AlarmPushManager once, and only when DataCenter has SMC init info
 * does it start the push client and link devices; otherwise the start does nothing beyond keeping
 * the service sticky. Unlink requests arrive on the main thread through EventBus, are kept in
 * unlinkTasks by device id and passed to the manager. OnFunSDKResult matches the MPS_UNLINK answer
 * by the device id in msgContent.str and completes the task. onDestroy unregisters from EventBus
 * and releases the manager.
 */
package com.sydevia.service.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.lib.EUIMSG;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.Mps.SMCInitInfo;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.DataCenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.alarm.push.AlarmPushManager;
import app.base.util.CommonUtils;
import app.core.link.remote.task.UnlinkTask;

/**
 * The app's own alarm-push service (AlarmPushManager.startPushService): starts the push client
 * with the phone's push registration and links the account's devices that are not linked yet.
 * The extra "closeGooglePush" restarts the client in the app's own push mode (1) instead of
 * Google push. While it runs, the app asks it to unlink a device's pushes with an UnlinkTask on
 * the EventBus; the task completes when the push server answers.
 */
public class AlarmPushService extends Service implements IFunSDKResult {

    /**
     * Created lazily by onStartCommand or onUnlinkTask, whichever runs first; both pass this
     * service for both constructor arguments.
     */
    public AlarmPushManager pushManager;
    /** Unlink requests waiting for the push server's answer, by device. */
    public final Map<String, UnlinkTask> unlinkTasks = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (pushManager == null) {
            pushManager = new AlarmPushManager(this, this);
        }
        SMCInitInfo info = DataCenter.getInstance().getSmcInitInfo();
        if (info != null) {
            boolean closeGoogle = intent != null && intent.getBooleanExtra("closeGooglePush", false);
            // Mode 1 when the caller asked to close the other push, otherwise DataCenter's net
            // type.
            pushManager.initMps(info, closeGoogle ? 1 : DataCenter.getInstance().getNetType());
            linkDevices();
        }
        return START_STICKY;
    }

    /** Links in one batch the account's devices that the push client does not report linked. */
    public final void linkDevices() {
        List<SDBDeviceInfo> devices = DataCenter.getInstance().getDeviceInfos();
        // Nothing is linked until the push client has a token, so a call made before that is a
        // no-op; a later start tries again.
        if (devices == null || pushManager.mPushToken == null) {
            return;
        }
        StringBuilder sns = new StringBuilder();
        for (SDBDeviceInfo device : devices) {
            // Only valid serials that are not already linked are sent, so repeated starts do not
            // link the same devices again.
            if (device != null && CommonUtils.isValidDevSn(device.getSN()) && !AlarmPushManager.isLinked(device.getSN())) {
                // Each serial is followed by a semicolon, e.g. "A;B;".
                sns.append(device.getSN()).append(";");
            }
        }
        if (sns.length() > 0) {
            pushManager.linkDevicesBatch(sns.toString(), pushManager.mPushToken);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnlinkTask(UnlinkTask task) {
        if (pushManager == null) {
            pushManager = new AlarmPushManager(this, this);
        }
        // A second request for the same device replaces the waiting one in the map.
        unlinkTasks.put(task.getDevId(), task);
        pushManager.unlinkDevice(this, task.getDevId(), pushManager.mPushType);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // The answer is matched by device id, and a negative arg1 completes the task as failed;
        // answers with no waiting task are dropped.
        if (msg.what == EUIMSG.MPS_UNLINK && msgContent != null) {
            UnlinkTask task = unlinkTasks.remove(msgContent.str);
            if (task != null) {
                task.complete(msg.arg1 >= 0);
            }
        }
        return 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (pushManager != null) {
            pushManager.release();
        }
        super.onDestroy();
    }
}
