// Stand-in for the device SDK's data class DoorLockBean (the door lock documents).
package com.lib.sdk.bean.doorlock;

public class DoorLockBean {
    public static class TempPasswdBean {
        public String Passwd;
        public String StartTime;
        public String EndTime;
        public int VaildNum;
    }
}
