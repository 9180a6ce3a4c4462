// Stand-in for the device SDK's data class NetCommon (the NetWork.NetCommon document).
package com.lib.sdk.bean;

public class NetCommon {
    // The app passes this document on (to the device, a callback or a list) and reads none of its
    // members.
}
