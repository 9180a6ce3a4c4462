/*
 * Classifies the active network by checking Android's network capabilities, and returns the number
 * codes listed in the class comment.
 */
package app.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/** The kind of network the phone is on: 0 none, 1 Wi-Fi, 2 mobile data, 3 other (ethernet ...). */
public final class NetworkUtils {
    private static final int NETWORK_NONE = 0;
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_MOBILE = 2;
    private static final int NETWORK_OTHER = 3;

    private NetworkUtils() {
    }

    public static int getNetworkType(Context context) {
        if (context == null) {
            return NETWORK_NONE;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return NETWORK_NONE;
        }
        // Only the active network is examined; any other connected networks are ignored.
        NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // A network without internet capability counts as none, even when it is connected.
        if (nc == null || !nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return NETWORK_NONE;
        }
        // Wi-Fi is checked before cellular, so a network that reports both transports counts as
        // Wi-Fi.
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NETWORK_WIFI;
        }
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NETWORK_MOBILE;
        }
        return NETWORK_OTHER;
    }

    /**
     * This and getNetState return exactly what getNetworkType returns.
     */
    public static int getNetworkState(Context context) {
        return getNetworkType(context);
    }

    public static int getNetState(Context context) {
        return getNetworkType(context);
    }
}
