package app.core.ui.monitor.contract;

import com.lib.sdk.bean.DetectTrackBean;

/** What the device model of a live-view panel reports back to the panel. */
public interface MonitorActions extends PanelStateListener {
    /** The one-key mask / timed sleep state was read or saved: true while it is on. */
    void setLightAlarmState(boolean isLightAlarm);

    /** The device changed in a way the preview must reload for (mask or sleep switched). */
    void refreshDevice();

    /** The smart-tracking setting of the device was read. */
    void onDetectTrack(DetectTrackBean bean);
}
