package app.media;

/**
 * Told when a video window is selected or deselected, and of the zoom its picture takes.
 */
public interface ChangeListener {
    void updateSelection(int index, boolean selected);

    /** The zoom a touch (a pinch) left the selected window's picture at. */
    default void updateScale(float scale) {
    }
}
