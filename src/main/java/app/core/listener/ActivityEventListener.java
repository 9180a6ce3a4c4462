package app.core.listener;

import android.net.NetworkInfo;

/**
 * What ActivityPresenter reports to the screen it serves: Wi-Fi connection changes and the
 * Wi-Fi radio being switched on or off.
 */
public interface ActivityEventListener {

    /** The phone's Wi-Fi connection changed; ssid is the network it is on (or leaving), pwd the one stored for it. */
    void onNetworkStateChanged(NetworkInfo.DetailedState state, int type, String ssid, String pwd);

    /** Result of a Wi-Fi join the presenter was asked for (true: the phone accepted the network). */
    void onStateChanged(boolean state);

    /** Screens that follow the Wi-Fi radio override this; the others keep the radio state as it is. */
    default void onWifiEnabledChanged(boolean enabled) {
    }
}
