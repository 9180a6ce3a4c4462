/*
 * Holds only the callback type for group-list requests; the private constructor keeps it from
 * being created.
 */
package app.core.feature.group;

import com.sydevia.data.GroupDeviceListResp;

/**
 * Device groups of a product, as the cloud lists them (see DataCenter.requestGroupDevices).
 */
public final class GroupDeviceManager {

    private GroupDeviceManager() {
    }

    /** Told the group list of a request; null when the request failed. */
    public interface GroupDeviceCallback {
        void onResult(GroupDeviceListResp result);
    }
}
