// Stand-in for the device SDK's data class DevFirmwareInfoBean (a newer firmware found for a device).
package com.lib.sdk.bean;

public class DevFirmwareInfoBean {
    // The app passes this document on (to the device, a callback or a list) and reads none of its
    // members.
}
