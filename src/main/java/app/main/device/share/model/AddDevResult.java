/*
 * Immutable value passed from AddDevPresenter to its callback. Its fields are set once in the
 * constructor and only read afterwards.
 */
package app.main.device.share.model;

import app.main.device.share.AddDevPresenter;

/**
 * Outcome of an add through AddDevPresenter: which kind of add, whether it worked, and why not.
 */
public class AddDevResult {

    private final AddDevPresenter.Type type;
    private final boolean success;
    private final AddDevPresenter.Reason reason;
    private final String devId;

    /**
     * AddDevPresenter passes a null reason exactly when success is true. devId is the id it was
     * asked to add.
     */
    public AddDevResult(AddDevPresenter.Type type, boolean success, AddDevPresenter.Reason reason, String devId) {
        this.type = type;
        this.success = success;
        this.reason = reason;
        this.devId = devId;
    }

    public AddDevPresenter.Type getType() {
        return type;
    }

    public boolean isSuccess() {
        return success;
    }

    /** Why it failed; null on success. */
    public AddDevPresenter.Reason getReason() {
        return reason;
    }

    public String getDevId() {
        return devId;
    }
}
