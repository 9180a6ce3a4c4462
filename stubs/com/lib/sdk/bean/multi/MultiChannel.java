// Stand-in for the device SDK's data class MultiChannel (the MultiChannel document).
package com.lib.sdk.bean.multi;

public class MultiChannel {
    // The app passes this document on (to the device, a callback or a list) and reads none of its
    // members.
}
