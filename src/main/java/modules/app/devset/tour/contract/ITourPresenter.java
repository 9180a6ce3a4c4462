/*
 * The read methods return nothing: their results come back through ITourView callbacks.
 * isDetectTrackSupported and isHumanDetectManual answer at once, from device abilities or from the
 * last read.
 */
package modules.app.devset.tour.contract;

import modules.app.device.share.ShareInfo;

/**
 * Presenter of the PTZ tour and smart tracking panel: reads the channel's tour and smart
 * tracking settings and saves changes to them.
 */
public interface ITourPresenter {

    /**
     * Sets the device and channel that later requests go to; call it before loadData or the other
     * reads.
     */
    void setDevInfo(String devId, int channel);

    /** Abilities of a device shared with this account (null for an own device). */
    void setShareInfo(ShareInfo shareInfo);

    /** Reads the channel's tour. */
    void loadData();

    boolean isDetectTrackSupported();

    /** Whether human detection is switched on at the device, as last read by syncHumanDetect. */
    boolean isHumanDetectManual();

    /** Reads the human detection setting of the device again. */
    void syncHumanDetect();

    /** Reads the smart tracking settings. */
    void requestDetectTrack();

    /**
     * Like setSensitivity and setReturnTime, this changes one value of the last smart tracking
     * read and saves all of them.
     */
    void setDetectTrackEnable(int enable);

    /** 0 low, 1 middle, 2 high. */
    void setSensitivity(int sensitivity);

    /** Seconds after which the camera returns to its watch point. */
    void setReturnTime(int seconds);

    /** Saves the camera's current position as the watch point it returns to. */
    void saveWatchPoint();

    /**
     * After this no answer reaches the view.
     */
    void release();
}
