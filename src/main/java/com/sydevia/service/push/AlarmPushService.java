package com.sydevia.service.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lib.Mps.SMCInitInfo;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.DataCenter;

import java.util.List;

import app.alarm.push.AlarmPushManager;
import app.base.util.CommonUtils;

/**
 * The app's own alarm-push service (AlarmPushManager.startPushService): starts the push client
 * with the phone's push registration and links the account's devices that are not linked yet.
 * The extra "closeGooglePush" restarts the client in the app's own push mode (1) instead of
 * Google push.
 */
public class AlarmPushService extends Service {

    public AlarmPushManager pushManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (pushManager == null) {
            pushManager = new AlarmPushManager(this, null);
        }
        SMCInitInfo info = DataCenter.getInstance().getSmcInitInfo();
        if (info != null) {
            boolean closeGoogle = intent != null && intent.getBooleanExtra("closeGooglePush", false);
            pushManager.initMps(info, closeGoogle ? 1 : DataCenter.getInstance().getNetType());
            linkDevices();
        }
        return START_STICKY;
    }

    /** Links in one batch the account's devices that the push client does not report linked. */
    public final void linkDevices() {
        List<SDBDeviceInfo> devices = DataCenter.getInstance().getDeviceInfos();
        if (devices == null || pushManager.mPushToken == null) {
            return;
        }
        StringBuilder sns = new StringBuilder();
        for (SDBDeviceInfo device : devices) {
            if (device != null && CommonUtils.isValidDevSn(device.getSN()) && !AlarmPushManager.isLinked(device.getSN())) {
                sns.append(device.getSN()).append(";");
            }
        }
        if (sns.length() > 0) {
            pushManager.linkDevicesBatch(sns.toString(), pushManager.mPushToken);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (pushManager != null) {
            pushManager.release();
        }
        super.onDestroy();
    }
}
