package app.core.listener;

import app.config.ConfigCallback;

/**
 * The device list's name for the result callback of app.alarm.push.DeviceConfigManager.
 */
public interface ConfigResultListener extends ConfigCallback {
}
