/*
 * Single callback reporting the new value of a flag the SDK reports.
 */
package app.main.listener;

/**
 * Told when a flag the SDK reports changes (e.g. the device accepted the config).
 */
public interface OnFunSdkResultListener {
    void onFlagChanged(boolean flag);
}
