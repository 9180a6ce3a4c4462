// Stand-in for the device SDK's data class DoorLockAdded (the door locks paired to a device).
package com.lib.sdk.bean.doorlock;

import java.util.List;

public class DoorLockAdded {
    public boolean ADD;
    public List<String> DoorLockID;
}
