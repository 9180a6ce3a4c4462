/*
 * A single-method callback interface, so callers can supply it as a lambda.
 */
package app.alarm.push.firmware.listener;

import com.lib.sdk.bean.DevFirmwareInfoBean;

/**
 * Told the newer firmware found for a device (eventSrcId), or null when there is none.
 */
public interface FirmwareInfoListener {
    void onFirmwareInfo(String eventSrcId, DevFirmwareInfoBean info);
}
