/*
 * Callbacks through which the live view presenter reports play results, zoom resets and snapshots;
 * getActivity gives it a context for views and toasts.
 */
package lib.xm.mvp.device.monitor.view;

import android.app.Activity;

/** The live view screen of the SDK sample, as XMMonitorPresenter drives it. */
public interface IMonitorView {
    /** The live stream started (0) or failed with this SDK error code. */
    void onPlayResult(int result);

    /** The zoom was changed by the presenter (value as given to setZoomScale). */
    void onZoomChanged(float progress);

    /** A snapshot was written to path. */
    void onCaptureResult(String path);

    Activity getActivity();
}
