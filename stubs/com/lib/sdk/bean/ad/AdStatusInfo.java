// Stand-in for the device SDK's data class AdStatusInfo (an ad's display state, extended by the app's DiskAdStatusInfo).
package com.lib.sdk.bean.ad;

public class AdStatusInfo {
    // The app passes this document on (to the device, a callback or a list) and reads none of its
    // members.
}
