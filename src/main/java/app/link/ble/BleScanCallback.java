/*
 * Collects each non-null scan result in arrival order, with no duplicate filtering. A subclass
 * that overrides onBleScanResult must call super to keep the list filled.
 */
package app.link.ble;

import com.lib.sdk.bean.bluetooth.XMBleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the devices a Bluetooth scan finds. The base keeps them (getFound); subclasses add
 * their handling and call super.
 */
public abstract class BleScanCallback {

    private final List<XMBleInfo> found = new ArrayList<>();

    public void onBleScanResult(XMBleInfo info) {
        if (info != null) {
            found.add(info);
        }
    }

    public List<XMBleInfo> getFound() {
        // The live list, not a copy: it keeps growing as results arrive, and changes made by
        // callers affect it.
        return found;
    }
}
