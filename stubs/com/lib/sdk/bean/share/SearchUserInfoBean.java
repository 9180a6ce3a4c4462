// Stand-in for the device SDK's data class SearchUserInfoBean (an account found by the share search).
package com.lib.sdk.bean.share;

public class SearchUserInfoBean {
    // The app passes this document on (to the device, a callback or a list) and reads none of its
    // members.
}
