// Stand-in for the device SDK's data class WifiWakeupBean (the NetWork.WifiWakeupType document).
package com.lib.sdk.bean;

public class WifiWakeupBean {
    // The app passes this document on (to the device, a callback or a list) and reads none of its
    // members.
}
