// Stand-in for the device SDK's data class ForceShutDownModeBean (the Consumer.ForceShutDownMode document).
package com.lib.sdk.bean.idr;

public class ForceShutDownModeBean {
    // The app passes this document on (to the device, a callback or a list) and reads none of its
    // members.
}
