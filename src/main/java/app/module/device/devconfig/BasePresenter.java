/*
 * The contract for a device-settings presenter, whose release() its screen calls when it closes.
 */
package app.module.device.devconfig;

/**
 * A device-settings presenter: release() lets go of its SDK registration and pending requests
 * when its screen closes.
 */
public interface BasePresenter {
    void release();
}
