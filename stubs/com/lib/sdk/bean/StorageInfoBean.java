// Stand-in for the device SDK's data class StorageInfoBean (one disk of the StorageInfo reply).
package com.lib.sdk.bean;

public class StorageInfoBean {
    // The app passes this document on (to the device, a callback or a list) and reads none of its
    // members.
}
