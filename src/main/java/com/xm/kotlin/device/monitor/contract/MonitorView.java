/*
 * Lets MonitorPresenter pass on the play status and reach the screen's activity and its intent.
 */
package com.xm.kotlin.device.monitor.contract;

import android.app.Activity;

/** The live view screen (second copy of the SDK sample), as MonitorPresenter drives it. */
public interface MonitorView {
    /** The live stream started (0) or failed with this SDK error code. */
    void onStatusChanged(int status);

    Activity getActivity();
}
