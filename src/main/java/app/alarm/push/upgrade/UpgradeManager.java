/*
 * A lazily created singleton holding a listener list. getInstance also registers its argument, and
 * clearUpgradeInfo broadcasts null firmware info to every listener.
 */
package app.alarm.push.upgrade;

import com.lib.sdk.bean.DevFirmwareInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners what is known of a device's newer firmware.
 */
public class UpgradeManager {

    public interface OnFirmwareInfoListener {
        void onFirmwareInfo(String sn, DevFirmwareInfoBean info);
    }

    private static UpgradeManager instance;

    /**
     * A listener stays here until removeListener is called, so holders must remove themselves when
     * done.
     */
    private final List<OnFirmwareInfoListener> listeners = new ArrayList<>();

    /** The shared manager, with listener added. */
    public static synchronized UpgradeManager getInstance(OnFirmwareInfoListener listener) {
        if (instance == null) {
            instance = new UpgradeManager();
        }
        // A null argument only fetches the instance; a listener that is already registered is not
        // added a second time.
        if (listener != null && !instance.listeners.contains(listener)) {
            instance.listeners.add(listener);
        }
        return instance;
    }

    /** The device runs the latest firmware: listeners are told it has no newer one. */
    public void clearUpgradeInfo(String sn) {
        // Iterates over a copy, so a listener can remove itself during the callback without a
        // ConcurrentModificationException.
        for (OnFirmwareInfoListener listener : new ArrayList<>(listeners)) {
            listener.onFirmwareInfo(sn, null);
        }
    }

    public void removeListener(OnFirmwareInfoListener listener) {
        listeners.remove(listener);
    }
}
