// Stand-in for the device SDK's data class StorageSnapshot (one entry of the Storage.Snapshot document).
package com.lib.sdk.bean;

public class StorageSnapshot {
    // The app passes this document on (to the device, a callback or a list) and reads none of its
    // members.
}
