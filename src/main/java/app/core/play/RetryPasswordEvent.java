/*
 * Immutable event that carries only the id of the device whose login is to be retried.
 */
package app.core.play;

/** Posted on the EventBus when a device's password was entered again and its login can be retried. */
public class RetryPasswordEvent {
    private final String devId;

    public RetryPasswordEvent(String devId) {
        this.devId = devId;
    }

    public String getDevId() {
        return devId;
    }
}
