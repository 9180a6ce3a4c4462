// Stand-in for the device SDK's data class MyShareUserInfoBean (an account this user shares a device with).
package com.lib.sdk.bean.share;

public class MyShareUserInfoBean {
    // The app passes this document on (to the device, a callback or a list) and reads none of its
    // members.
}
