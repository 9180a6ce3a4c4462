/*
 * Immutable message naming a device and how the account's device list changed, with optional extra
 * data.
 */
package app.core.linkage.sync.event;

/**
 * Event: the account's device list changed (a device added or removed, a share accepted), for
 * whatever keeps a copy of the list in step (e.g. smart-home services); extra carries the
 * details when the change has any.
 */
public class DevSyncEvent {

    public enum Type {
        ADD_DEV, REMOVE_DEV, SHARE_ACCEPT
    }

    private final String devId;
    private final Type type;
    /**
     * May be null. Its type is plain Object, so receivers cast it according to the change type.
     */
    private final Object extra;

    public DevSyncEvent(String devId, Type type, Object extra) {
        this.devId = devId;
        this.type = type;
        this.extra = extra;
    }

    public String getDevId() {
        return devId;
    }

    public Type getType() {
        return type;
    }

    public Object getExtra() {
        return extra;
    }
}
