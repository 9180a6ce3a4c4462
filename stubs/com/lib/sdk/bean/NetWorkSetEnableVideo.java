// Stand-in for the device SDK's data class NetWorkSetEnableVideo (the NetWork.SetEnableVideo document).
package com.lib.sdk.bean;

public class NetWorkSetEnableVideo {
    public boolean Enable;
}
