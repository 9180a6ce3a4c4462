// Stand-in for the device SDK's data class AVEncSmartH264 (the AVEnc.SmartH264 document).
package com.lib.sdk.bean;

public class AVEncSmartH264 {
    // The app passes this document on (to the device, a callback or a list) and reads none of its
    // members.
}
