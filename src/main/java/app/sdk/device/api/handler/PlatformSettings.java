/*
 * Declares the two callback shapes through which a device session passes battery and storage-card
 * state, read from the device, back to screens. It holds no state and cannot be instantiated.
 */
package app.sdk.device.api.handler;

/**
 * Listeners of a battery device's state as its session reads it from the device.
 */
public final class PlatformSettings {

    private PlatformSettings() {
    }

    /** Battery of the device: chargeState 1 while charging, level in bars, percent 0-100. */
    public interface BatteryListener {
        void onBatteryInfo(int type, int chargeState, int level, int percent);
    }

    /** Storage card state (ElectCapacityBean's storage states), charging state and battery level. */
    public interface OnDevStatusListener {
        void onDeviceStatus(int sdStatus, int chargeStatus, int extra, int batteryPercent);
    }
}
