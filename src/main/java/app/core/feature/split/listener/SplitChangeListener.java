package app.core.feature.split.listener;

/** Told by a split layout (one stream showing several channels) of what the user did on it. */
public interface SplitChangeListener {
    /** A tap chose window index (single: it now fills the layout; false: back to all windows). */
    void onSplitWndChanged(boolean single, int index);

    /** Whether the screen can split now (its players are ready). */
    boolean isWindowSplitReady();
}
