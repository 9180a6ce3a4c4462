package app.base.feature.monitor.view;

import com.lib.sdk.bean.DetectTrackBean;

/** The bottom panel of a live view, as the channel's state (MonitorInfoBean) reports to it. */
public interface MonitorView {
    /** The watch (return-to-position) setting was saved; true when it is now on. */
    void onWatchSetResult(boolean isChecked);

    /** The channel's smart-tracking setting was read or changed. */
    void onDetectTrackChanged(DetectTrackBean bean);

    /** Whether the panel is attached and can show results. */
    boolean isFragmentReady();

    /** Whether talking to the device can start now. */
    boolean isTalkAvailable();
}
