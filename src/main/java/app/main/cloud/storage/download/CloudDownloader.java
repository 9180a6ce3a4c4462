/*
 * Asks ChannelInfoManager whether a device has the cloud service and keeps the callback's loading
 * sign up while waiting. The answer then sends the callback to the cloud records or to the service
 * page.
 */
package app.main.cloud.storage.download;

import android.app.Activity;

import app.core.manager.channel.ChannelInfoManager;
import app.main.cloud.storage.callback.MonitorCallback;

/**
 * Entry to a device's cloud media from a live view: asks whether the device has the cloud
 * service (xmc.service.normal) and sends the screen to its cloud records when it has, else to the
 * cloud service page.
 */
public class CloudDownloader {
    private final Activity activity;

    public CloudDownloader(Activity activity) {
        this.activity = activity;
    }

    /**
     * callback: the screen; type: 2 pictures, else videos; channel: the channel of a recorder
     * (NVR), -1 for a single camera.
     */
    public void startCloudDownload(MonitorCallback callback, String devId, int type, int channel) {
        // With a missing callback or device id, or a closing activity, no query is sent and no
        // loading sign is shown.
        if (callback == null || devId == null || activity.isFinishing()) {
            return;
        }
        callback.showLoading();
        ChannelInfoManager.getInstance().queryAbility(activity, devId, "xmc.service.normal", false, available -> {
            callback.hideLoading();
            // The answer may arrive after the screen has closed. Loading is still hidden then, but
            // no page opens.
            if (activity.isFinishing()) {
                return;
            }
            // Only Boolean.TRUE counts as having the service; null or false leads to the service
            // page. A channel of 0 or more marks a recorder (isNvr true).
            if (Boolean.TRUE.equals(available)) {
                callback.onRecordSearch(devId, type, channel >= 0);
            } else {
                callback.openCloudWeb(devId, channel >= 0);
            }
        });
    }
}
