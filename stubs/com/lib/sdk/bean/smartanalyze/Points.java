// Stand-in for the device SDK's data class Points (a point of a drawn alert area).
package com.lib.sdk.bean.smartanalyze;

public class Points {
    // The app passes this document on (to the device, a callback or a list) and reads none of its
    // members.
}
