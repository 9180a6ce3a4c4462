/*
 * Offers the two ways on when the newly added device is on a different network from the phone. The
 * tip names the network to move the device to. Confirm opens the device's Wi-Fi settings with that
 * SSID and the device id, and cancel opens the main screen.
 */
package app.core.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.lib.FunSDK;
import com.sydevia.MainActivity;
import com.sydevia.devset.wificonnection.WifiConfigActivity;

import app.misc.ConfigManager;

/**
 * The device just added is on another Wi-Fi than the phone: the user can move the device to the
 * phone's network (Wi-Fi settings of the device) or go on to the device list.
 */
public class WifiMismatchDialog {

    private final Activity activity;
    private final ConfigManager wifi;
    private final String phoneSsid;
    private final String devId;

    public WifiMismatchDialog(Activity activity, ConfigManager wifi, String phoneSsid, String devId) {
        this.activity = activity;
        this.wifi = wifi;
        this.phoneSsid = phoneSsid;
        this.devId = devId;
    }

    public void show() {
        // Nothing is shown for an activity that is finishing, since its window may already be
        // gone.
        if (activity.isFinishing()) {
            return;
        }
        // The SSID the caller passed comes first, then the network ConfigManager reports, and
        // without either the tip ends with empty text.
        String ssid = phoneSsid != null ? phoneSsid : wifi == null ? "" : wifi.getCurrentSsid();
        // Not cancelable, so the dialog closes only through one of its two buttons, and each of
        // them leads to another screen.
        new AlertDialog.Builder(activity)
                .setMessage(FunSDK.TS("TR_Dev_Wifi_Not_Same_Tip") + "\n" + ssid)
                .setCancelable(false)
                .setPositiveButton(FunSDK.TS("TR_Confirm_pl"), (d, w) -> WifiConfigActivity.start(activity, ssid, devId))
                .setNegativeButton(FunSDK.TS("cancel"), (d, w) -> activity.startActivity(new Intent(activity, MainActivity.class)))
                .show();
    }
}
