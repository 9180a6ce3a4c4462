/*
 * Carries a device id and unlink type to the push service and delivers its single result to the
 * callback.
 */
package app.core.link.remote.task;

/**
 * Asks the running push service (through EventBus) to stop alarm pushes of a device to this
 * phone; the service calls complete when done, which runs the caller's follow-up (e.g. deleting
 * the device from the account).
 */
public class UnlinkTask {

    public enum Type {
        UNLINK
    }

    public interface Callback {
        void onResult(boolean success);
    }

    private final String devId;
    private final Type type;
    private final Callback callback;
    /**
     * Set by the first complete call and never cleared, so the callback runs at most once.
     */
    private boolean completed;

    public UnlinkTask(String devId, Type type, Callback callback) {
        this.devId = devId;
        this.type = type;
        this.callback = callback;
    }

    public String getDevId() {
        return devId;
    }

    public Type getType() {
        return type;
    }

    /** Called once by the service with the unlink result; later calls are ignored. */
    public synchronized void complete(boolean success) {
        if (completed) {
            return;
        }
        // Set under the method's lock before the callback runs, so calls from different threads
        // still deliver one result. The callback runs while the lock is held.
        completed = true;
        if (callback != null) {
            callback.onResult(success);
        }
    }
}
