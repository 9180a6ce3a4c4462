/*
 * Tells a live-view panel which device and channel it shows, and which features that channel
 * offers.
 */
package app.module.monitor.core.contract;

/** The device channel a live-view panel works on, and what that channel can do. */
public interface MonitorInfo {
    String getDevId();

    int getChannelId();

    int getDevType();

    /** True once the channel's abilities were read (the panel can offer its functions). */
    boolean isReady();

    boolean isPtzSupported();

    boolean isDetectTrackSupported();

    boolean isCloudSupported();
}
