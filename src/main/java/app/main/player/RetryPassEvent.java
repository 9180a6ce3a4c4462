package app.main.player;

/**
 * EventBus event: the password of a device was given again (after a login refused for a wrong
 * password), so a live view showing it retries its session.
 */
public class RetryPassEvent {
    private final String devId;

    public RetryPassEvent(String devId) {
        this.devId = devId;
    }

    public String getDevId() {
        return devId;
    }
}
