/*
 * Records the device ids logged in for settings screens. release logs out of each one and then
 * forgets them all. The concurrent set keeps one entry per device however often connect is called.
 */
package app.core.module.connect;

import com.lib.FunSDK;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device connections the settings screens opened: release logs out of each of them.
 */
public final class ConnectionManager {
    private static final ConnectionManager INSTANCE = new ConnectionManager();

    private final Set<String> connected = ConcurrentHashMap.newKeySet();

    private ConnectionManager() {
    }

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    /** devId was connected to (logged in) for a settings screen. */
    public void connect(String devId) {
        if (devId != null) {
            connected.add(devId);
        }
    }

    public void release() {
        for (String devId : connected) {
            // Sends one logout per device, whatever the number of connect calls.
            FunSDK.DevLogout(0, devId, 0);
        }
        connected.clear();
    }
}
