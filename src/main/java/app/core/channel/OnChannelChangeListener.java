package app.core.channel;

/**
 * What a live view is told when the channels it shows are moved (the split view pages to the
 * previous or next channels). A screen overrides what it handles.
 */
public interface OnChannelChangeListener {
    /** direction 0: back, 1: forward, by offset channels. */
    default void onChannelShift(int direction, int offset) {
    }
}
