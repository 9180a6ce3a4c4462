// Stand-in for the device SDK (com.lib): names of the binary configurations DevSetConfig accepts.
package com.lib;

public class ECONFIG {
    public static final String CFG_TIME_ZONE = "System.TimeZone";
    public static final String SYS_TIME = "System.Time";
}
