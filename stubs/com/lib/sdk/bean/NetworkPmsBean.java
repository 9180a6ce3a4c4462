// Stand-in for the device SDK's data class NetworkPmsBean (the NetWork.PMS document).
package com.lib.sdk.bean;

public class NetworkPmsBean {
    // The app passes this document on (to the device, a callback or a list) and reads none of its
    // members.
}
