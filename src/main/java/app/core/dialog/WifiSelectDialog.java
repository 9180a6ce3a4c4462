/*
 * Builds a list dialog from the SSIDs that updateWifiList collected and passes the tapped one to
 * the listener. updateWifiList must run before show, which shows the list as it stands. show
 * replaces any dialog still open, so only one is ever on screen, and isShowing and dismiss act on
 * that last one.
 */
package app.core.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.wifi.ScanResult;

import com.lib.FunSDK;
import com.mobile.main.DataCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker of the Wi-Fi networks found by the last scan (the list DataCenter holds); the picked
 * SSID goes to the listener.
 */
public class WifiSelectDialog {

    public interface OnWifiSelectListener {
        void onWifiSelected(String ssid);
    }

    private final Activity activity;
    private OnWifiSelectListener listener;
    private final List<String> ssids = new ArrayList<>();
    private AlertDialog dialog;

    public WifiSelectDialog(Activity activity) {
        this.activity = activity;
    }

    public void setListener(OnWifiSelectListener listener) {
        this.listener = listener;
    }

    /** Reloads the networks from DataCenter's scan list, each SSID once. */
    public void updateWifiList() {
        ssids.clear();
        List<ScanResult> results = DataCenter.getInstance().getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                // Entries without a name are skipped, and a network seen from several access
                // points is listed only once.
                if (result.SSID != null && !result.SSID.isEmpty() && !ssids.contains(result.SSID)) {
                    ssids.add(result.SSID);
                }
            }
        }
    }

    public void show() {
        // Nothing is shown for an activity that is finishing, since its window may already be
        // gone.
        if (activity.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(FunSDK.TS("TR_Please_Enter_WiFi_Name"))
                .setItems(ssids.toArray(new String[0]), (d, which) -> {
                    if (listener != null) {
                        listener.onWifiSelected(ssids.get(which));
                    }
                })
                .setNegativeButton(FunSDK.TS("Cancel"), null)
                .create();
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
