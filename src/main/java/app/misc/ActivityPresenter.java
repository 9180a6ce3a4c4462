package app.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import app.alarm.push.WifiPasswordStore;
import app.base.util.CommonUtils;
import app.core.listener.ActivityEventListener;

/**
 * Follows the phone's Wi-Fi for a screen: registers for network and Wi-Fi state broadcasts while
 * attached and passes them on to the screen's ActivityEventListener; connects to a network
 * through ConfigManager.
 */
public class ActivityPresenter {

    private final Context context;
    private final ConfigManager config;
    private ActivityEventListener listener;
    private boolean registered;
    /** Networks added by joins with forget, removed again from the phone's list on detach. */
    private final List<Integer> forgetNetworkIds = new ArrayList<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (listener == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if (state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_DISABLED) {
                    listener.onWifiEnabledChanged(state == WifiManager.WIFI_STATE_ENABLED);
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)
                    || ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info == null) {
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    info = cm == null ? null : cm.getActiveNetworkInfo();
                }
                NetworkInfo.DetailedState state = info == null ? NetworkInfo.DetailedState.DISCONNECTED : info.getDetailedState();
                int type = info == null ? -1 : info.getType();
                String ssid = CommonUtils.formatSsid(config.getCurrentSsid());
                String pwd = ssid == null ? null : WifiPasswordStore.getInstance(context).getPassword(context, ssid);
                listener.onNetworkStateChanged(state, type, ssid, pwd);
            }
        }
    };

    public ActivityPresenter(Context context, ConfigManager config) {
        this.context = context;
        this.config = config;
        if (context instanceof ActivityEventListener) {
            attach((ActivityEventListener) context);
        }
    }

    public void attach(ActivityEventListener listener) {
        this.listener = listener;
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(receiver, filter);
            registered = true;
        }
    }

    public void detach() {
        listener = null;
        for (int id : forgetNetworkIds) {
            config.removeNetwork(id);
        }
        forgetNetworkIds.clear();
        if (registered) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // already unregistered by the system
            }
            registered = false;
        }
    }

    /** Stops following the Wi-Fi; the screen is going away. */
    public void release() {
        detach();
    }

    /**
     * Joins ssid with the password stored for it (none for an open network such as a device
     * hotspot); with forget the network is removed again from the phone's list after use, when the
     * presenter is detached as the screen goes away.
     */
    public boolean connectWifi(String ssid, boolean forget) {
        int id = config.connect(ssid, true);
        boolean ok = id != -1;
        if (ok && forget) {
            forgetNetworkIds.add(id);
        }
        if (listener != null) {
            listener.onStateChanged(ok);
        }
        return ok;
    }
}
