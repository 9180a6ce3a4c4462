/*
 * Reads the phone's connectivity through ConnectivityManager and the current Wi-Fi name through
 * ConfigManager. getNetworkType sorts the active network into a type, checkNetwork turns that type
 * into an error code for a callback, and isApMode tests the current SSID with ConfigManager's
 * device access point check.
 */
package app.alarm.push;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.misc.ConfigManager;

/**
 * The phone's network as the login screen needs it: whether there is a connection, of which
 * kind, and whether the phone is on the Wi-Fi access point of a device (then only a local login
 * is possible).
 */
public class FishEyeHelper {

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    /** Told the outcome of checkNetwork: ok, or the reason (errorId) it is not. */
    public interface NetworkCallback {
        void onResult(int errorId, boolean ok);
    }

    public final Context context;

    public FishEyeHelper(Context context) {
        // The application context is kept, so the helper does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /** The Wi-Fi side of the phone (current network name, scans). */
    public ConfigManager getAccountManager() {
        return ConfigManager.getInstance(context);
    }

    /** NETWORK_NONE without a connection, else NETWORK_WIFI or NETWORK_MOBILE. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing system service or no active network both give NETWORK_NONE.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected network that is not Wi-Fi, Ethernet for example, is reported as
        // NETWORK_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    /** Answers ok when the phone has a connection (errorId 0); without one errorId is -1. */
    public void checkNetwork(Context context, NetworkCallback callback) {
        // Uses the context passed in, not the stored one, and calls back before returning.
        boolean ok = getNetworkType(context) != NETWORK_NONE;
        if (callback != null) {
            callback.onResult(ok ? 0 : -1, ok);
        }
    }

    /** True when the phone is connected to the Wi-Fi access point of a device. */
    public boolean isApMode() {
        return ConfigManager.isDeviceApSsid(getAccountManager().getCurrentSsid());
    }
}
