/*
 * Mutable holder of one int, read and written directly without checks.
 */
package app.base.state;

/**
 * State kept per device by DataCenter: the flag its channel was last given (see
 * DataCenter.setChannelFlag).
 */
public class ChannelState {
    public int flag;
}
