// Stand-in for the device SDK's data class SystemManageShutDown (the System.ManageShutDown document).
package com.lib.sdk.bean;

public class SystemManageShutDown {
    // The app passes this document on (to the device, a callback or a list) and reads none of its
    // members.
}
