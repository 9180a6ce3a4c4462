/*
 * Its one constructor hands the device id up to RetryPasswordEvent, so one post reaches the
 * subscribers of either type.
 */
package app.main.player;

/**
 * EventBus event: the password of a device was given again (after a login refused for a wrong
 * password), so a live view showing it retries its session. The same event as RetryPasswordEvent, which
 * the other screens subscribe to: one post reaches both.
 */
public class RetryPassEvent extends app.core.play.RetryPasswordEvent {

    /**
     * devId names the device whose password was given again, and is passed on unchanged.
     */
    public RetryPassEvent(String devId) {
        super(devId);
    }
}
