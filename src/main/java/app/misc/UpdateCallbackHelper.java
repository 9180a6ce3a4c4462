/*
 * Reacts to the stages of a firmware check. Each stage gets the screen's AppUpdater.UpdateCallback
 * and asks AppUpdater for the device id and context tied to it. Starting and answering are only
 * logged, a needed update opens UpgradeActivity for the device, and a failure shows a toast.
 */
package app.misc;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lib.FunSDK;
import com.mobile.main.DataCenter;
import com.sydevia.activity.wbs.view.UpgradeActivity;
import com.sydevia.data.UpgradeBean;

/**
 * What the screens do on the steps of a firmware check of AppUpdater.checkUpdate: each method
 * gets the screen's callback, by which AppUpdater knows the device and the screen of the check.
 */
public final class UpdateCallbackHelper {
    private static final String TAG = "UpdateCallbackHelper";

    private UpdateCallbackHelper() {
    }

    /** The check was sent to the device. */
    public static void start(AppUpdater.UpdateCallback callback) {
        Log.i(TAG, "firmware check started: " + AppUpdater.getCheckedDevId(callback));
    }

    /** The device has newer firmware: the upgrade screen opens on it (when the screen is still open). */
    public static void needUpdate(AppUpdater.UpdateCallback callback) {
        String devId = AppUpdater.getCheckedDevId(callback);
        Context context = AppUpdater.getCheckContext(callback);
        // The upgrade screen is started only for a known device and only from an activity that is
        // not finishing; otherwise the step does nothing.
        if (devId == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        UpgradeBean bean = new UpgradeBean();
        bean.devID = devId;
        // Makes the checked device DataCenter's current device before UpgradeActivity starts,
        // besides carrying it in the bean.
        DataCenter.getInstance().setCurDevId(devId);
        UpgradeActivity.startUpgradeActivity((Activity) context, bean);
    }

    /** The device's answer arrived: the check is over. */
    public static void downloaded(AppUpdater.UpdateCallback callback) {
        Log.i(TAG, "firmware check answered: " + AppUpdater.getCheckedDevId(callback));
    }

    /** The check failed (after its retry): the user is told. */
    public static void failed(AppUpdater.UpdateCallback callback) {
        Context context = AppUpdater.getCheckContext(callback);
        // Any context can show the toast, the application's included; only a missing context is
        // skipped.
        if (context != null) {
            Toast.makeText(context, FunSDK.TS("TR_Check_Upgrade_Failed"), Toast.LENGTH_SHORT).show();
        }
    }
}
