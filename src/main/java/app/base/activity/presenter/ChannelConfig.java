/*
 * A plain holder of one mutable device id that subclasses read directly; it stays null until
 * setDeviceId is called.
 */
package app.base.activity.presenter;

/**
 * Base of the presenters of channel screens (app.base.ChannelActivity): ChannelActivity gives it
 * the id of the device the screen works on before the screen is set up.
 */
public class ChannelConfig {
    protected String deviceId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
