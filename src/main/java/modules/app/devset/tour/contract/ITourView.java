/*
 * Callbacks through which the presenter hands device answers to the panel: one for each kind of
 * read, one for the watch point save and one shared failure path. It also covers the wait dialog
 * and isActive, which TourPresenter checks before it passes any answer on.
 */
package modules.app.devset.tour.contract;

import android.os.Message;

import com.lib.MsgContent;
import com.lib.sdk.bean.DetectTrackBean;
import com.lib.sdk.bean.tour.PTZTourBean;

/**
 * View side of the PTZ tour and smart tracking panel (TourFragment).
 */
public interface ITourView {

    /** The channel's tour as read from the device. */
    void onTourResult(PTZTourBean tour);

    /** The channel has no tour (any more). */
    void onTourReset();

    /** Smart tracking settings (enable, sensitivity, return time) as read from the device. */
    void onDetectTrackResult(DetectTrackBean data);

    /** The camera's current position was saved as the watch point, or could not be. */
    void onSaveWatchPointResult(boolean saved);

    /** A request failed: msg.arg1 holds the device's error code, jsonName the request. */
    void onFailed(Message msg, MsgContent ex, String jsonName);

    void showWaitDialog(boolean blocked, String text);

    /**
     * TourPresenter calls this when saving the watch point succeeds.
     */
    void hideWaitDialog();

    /** True while the view can take answers. */
    boolean isActive();
}
