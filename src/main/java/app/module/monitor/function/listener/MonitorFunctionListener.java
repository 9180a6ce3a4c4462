package app.module.monitor.function.listener;

/** Where a live-view panel goes for stored media (PlaybackRouter picks one). */
public interface MonitorFunctionListener {
    /** The alarm pictures / messages of the day time ("yyyy-MM-dd"), of the channel. */
    void openAlarmDetail(String time, boolean isNotificationMsg, int channelId);

    /** The cloud service page of the device (buy or renew the service). */
    void openCloudWeb(String devId, boolean isNvr);

    /** The cloud recordings of the channel. */
    void openCloudPlayback(String devId, int channelId, boolean isNvr);
}
