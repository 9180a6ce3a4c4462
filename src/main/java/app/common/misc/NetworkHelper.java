package app.common.misc;

import android.content.Context;

import app.core.util.NetworkUtils;

/** The phone's network: 0 none, 1 Wi-Fi, 2 mobile data, 3 other (see NetworkUtils). */
public final class NetworkHelper {
    private NetworkHelper() {
    }

    public static int getNetworkType(Context context) {
        return NetworkUtils.getNetworkType(context);
    }
}
