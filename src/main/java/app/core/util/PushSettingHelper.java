/*
 * Shows a dialog with a single switch that subscribes or unsubscribes this phone from one device's
 * alarm pushes through AlarmPushManager. Each change shows the loading dialog, which the manager's
 * first result closes. For a device that hasPswInnerDev marks, the switch is forced on and locked,
 * and a subscription is sent as the dialog opens. The dismiss listener runs however the dialog
 * closes.
 */
package app.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Switch;

import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;

import app.alarm.push.AlarmPushManager;
import app.widget.dialog.loading.LoadingDialog;

/**
 * Alarm push setting of one device as a dialog: a switch that turns the device's alarm
 * notifications to this phone on or off (through AlarmPushManager). A device new to this phone
 * (hasPswInnerDev: the device list passes whether its system info is lacking) is linked as the
 * dialog opens and keeps its pushes on.
 */
public class PushSettingHelper {

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Activity activity;
    private final SDBDeviceInfo device;
    private final boolean hasPswInnerDev;
    private OnDismissListener dismissListener;
    /**
     * Created on first use and then reused for every later switch change of this dialog.
     */
    private AlarmPushManager pushManager;

    public PushSettingHelper(Activity activity, SDBDeviceInfo device, boolean hasPswInnerDev) {
        this.activity = activity;
        this.device = device;
        this.hasPswInnerDev = hasPswInnerDev;
    }

    public void setOnDismiss(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void show() {
        // Nothing is shown for a missing or finishing activity, or when there is no device.
        if (activity == null || activity.isFinishing() || device == null) {
            return;
        }
        String sn = device.getSN();
        Switch pushSwitch = new Switch(activity);
        pushSwitch.setText(FunSDK.TS("TR_Alarm_Push"));
        // The checked state is set before the change listener is attached, so the initial value
        // sends no request.
        pushSwitch.setChecked(!AlarmPushManager.isPushDisabled(sn) || hasPswInnerDev);
        // The switch is locked for a device that hasPswInnerDev marks, so its pushes cannot be
        // turned off from here.
        pushSwitch.setEnabled(!hasPswInnerDev);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        pushSwitch.setPadding(pad, pad, pad, pad);
        pushSwitch.setOnCheckedChangeListener((button, on) -> setPush(sn, on));
        if (hasPswInnerDev) {
            // The forced-on state fired no listener, so the subscription for such a device is sent
            // directly.
            setPush(sn, true);
        }
        new AlertDialog.Builder(activity)
                .setTitle(device.getDevName())
                .setView(pushSwitch)
                .setPositiveButton(FunSDK.TS("TR_Confirm_pl"), null)
                .setOnDismissListener(d -> {
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                })
                .show();
    }

    /** Links (on) or unlinks the device's alarm pushes to this phone. */
    private void setPush(String sn, boolean on) {
        if (pushManager == null) {
            // Every result message, success or failure, just closes the loading dialog; the switch
            // is never changed back.
            pushManager = new AlarmPushManager(activity, (msg, content) -> {
                LoadingDialog.getInstance(activity).dismiss();
                return 0;
            });
        }
        // The loading dialog comes from a per-activity instance and stays up until the manager
        // reports a result.
        LoadingDialog.getInstance(activity).show();
        if (on) {
            pushManager.subscribe(sn, device.getDevName(), 0);
        } else {
            pushManager.unsubscribe(sn, 0);
        }
    }
}
