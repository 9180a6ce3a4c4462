/*
 * Carries a device link's path, without its scheme, to the main screen over EventBus.
 */
package app.module.event;

/**
 * EventBus event: a device link opened from outside the app while the main screen is open.
 * path is the link without its scheme.
 */
public class DeviceEvent {

    public final String path;

    public DeviceEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
