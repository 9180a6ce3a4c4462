// Stand-in for the device SDK's data class ChargeNoShutdownBean (the Consumer.ChargeNoShutdown document).
package com.lib.sdk.bean;

public class ChargeNoShutdownBean {
    // The app passes this document on (to the device, a callback or a list) and reads none of its
    // members.
}
