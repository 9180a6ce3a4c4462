// Stand-in for the device SDK's data class SimplifyEncodeBean (one entry of the Simplify.Encode document).
package com.lib.sdk.bean;

public class SimplifyEncodeBean {
    // The app passes this document on (to the device, a callback or a list) and reads none of its
    // members.
}
