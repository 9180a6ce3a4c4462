/*
 * Decides which stored-media page to open for a device by querying its channel info asynchronously
 * and handing the choice to a MonitorFunctionListener. A device without a valid cloud service goes
 * to the service page, whatever type was asked for.
 */
package app.module.monitor.function.presenter;

import android.content.Context;

import com.mobile.main.DataCenter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import app.core.manager.channel.ChannelInfoManager;
import app.core.manager.channel.OnDetectionResultCallback;
import app.misc.DeviceTypeUtil;
import app.module.monitor.function.listener.MonitorFunctionListener;

/**
 * Opens stored media of a device from its live view: without a valid cloud service the cloud
 * service page; with one, the cloud recordings (type 1) or the alarm pictures of today (type 2).
 */
public class PlaybackRouter {
    public static final int TYPE_CLOUD_VIDEO = 1;
    public static final int TYPE_CLOUD_PICTURE = 2;

    private final MonitorFunctionListener listener;

    public PlaybackRouter(MonitorFunctionListener listener) {
        this.listener = listener;
    }

    public void open(Context context, String devId, int type, int channel) {
        // Worked out before the query, so the callback uses the device type as it was at call
        // time.
        final boolean isNvr = DeviceTypeUtil.isMultiChannelDevice(DataCenter.getInstance().getDevType(devId));
        ChannelInfoManager.getInstance().queryChannelInfo(context, devId, true, new OnDetectionResultCallback<Map<String, Object>>() {
            @Override
            public void onResult(Map<String, Object> map) {
                // Valid only when the map holds Boolean TRUE under this key; a null map, a missing
                // key or any other value opens the service page.
                boolean effective = map != null && Boolean.TRUE.equals(map.get("xmc.css.vid.normal"));
                if (!effective) {
                    listener.openCloudWeb(devId, isNvr);
                } else if (type == TYPE_CLOUD_PICTURE) {
                    // Today's date in the phone's time zone, in ASCII digits whatever the phone's
                    // locale, for example "2024-03-05".
                    String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
                    listener.openAlarmDetail(today, false, channel);
                } else {
                    // Any type other than TYPE_CLOUD_PICTURE, not only TYPE_CLOUD_VIDEO, opens the
                    // cloud recordings.
                    listener.openCloudPlayback(devId, channel, isNvr);
                }
            }
        });
    }
}
