// Stand-in for the device SDK's data class CapturePriorityBean (the WorkMode.CapturePriority document).
package com.lib.sdk.bean;

public class CapturePriorityBean {
    // The app passes this document on (to the device, a callback or a list) and reads none of its
    // members.
}
