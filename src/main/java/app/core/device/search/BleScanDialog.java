/*
 * Collects Bluetooth devices as a scan reports them and lets the user act on them in a list
 * dialog. The caller feeds addDevice and calls show again to refresh. Each show throws away the
 * old dialog and builds a new one from the current list. A tapped row, the All button or Cancel
 * each reach the listener, which may be set or replaced at any time before the tap.
 */
package app.core.device.search;

import android.app.Activity;
import android.app.AlertDialog;

import com.lib.FunSDK;
import com.sydevia.data.DevicePojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the devices a Bluetooth scan found while it runs: the user picks one (set up its network)
 * or takes the whole list (choose on the search page), or cancels.
 */
public class BleScanDialog {

    public interface OnScanListener {
        void onScanFinished(List<DevicePojo> devicePojos);

        void onSingleDeviceFound(DevicePojo pojo);

        void onCancel();
    }

    private final Activity activity;
    private final List<DevicePojo> devices = new ArrayList<>();
    private OnScanListener listener;
    private AlertDialog dialog;

    public BleScanDialog(Activity activity) {
        this.activity = activity;
    }

    public void setOnScanListener(OnScanListener listener) {
        this.listener = listener;
    }

    public void addDevice(DevicePojo pojo) {
        // Duplicates are judged by DevicePojo.equals. The list only grows at its end, so the row
        // indices of a dialog already shown keep pointing at the same devices.
        if (pojo != null && !devices.contains(pojo)) {
            devices.add(pojo);
        }
    }

    /** Shows (or refreshes) the list of the devices found so far. */
    public void show() {
        // No dialog is shown for an activity that is finishing, because its window is going away.
        if (activity.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = devices.get(i).getDeviceName();
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(FunSDK.TS("TR_Found_Ble_Device"))
                .setItems(names, (d, which) -> {
                    if (listener != null) {
                        listener.onSingleDeviceFound(devices.get(which));
                    }
                })
                .setPositiveButton(FunSDK.TS("TR_All"), (d, w) -> {
                    if (listener != null) {
                        // A copy, so later addDevice calls do not change the list the listener
                        // received.
                        listener.onScanFinished(new ArrayList<>(devices));
                    }
                })
                .setNegativeButton(FunSDK.TS("cancel"), (d, w) -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                })
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
