package app.core.channel;

/**
 * What a live view is told when a channel or a window of the channel view is picked. A screen
 * overrides what it handles.
 */
public interface OnChannelSelectListener {
    /** The channel at position of the channel list was picked. */
    default void onChannelSelected(int position) {
    }

    /** The window selectedId of the channel view was selected (true) or left. */
    default void onWindowSelect(int selectedId, boolean selected) {
    }
}
