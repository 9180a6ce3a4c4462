/*
 * Returns false for a null context, and also when NetworkUtils reports type 0, which is treated
 * here as no connection.
 */
package com.app.utils;

import android.content.Context;

import app.core.util.NetworkUtils;

/** Whether the device has a network connection now. */
public final class NetworkChecker {

    private NetworkChecker() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return context != null && NetworkUtils.getNetworkType(context) != 0;
    }
}
