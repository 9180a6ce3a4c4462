/*
 * Callback pair for a named config request, one for a result and one for a failure, each with the
 * request's type code.
 */
package app.config;

/**
 * Result of a request made through app.alarm.push.DeviceConfigManager, by config name. The type
 * tells what answered: 0 a read, 1 a save, 2 a general command.
 */
public interface ConfigCallback {
    void onConfigResult(String name, int type);

    void onConfigFailed(String name, int type);
}
