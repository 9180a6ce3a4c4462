package app.media;

/**
 * Told when a video window is selected or deselected.
 */
public interface ChangeListener {
    void updateSelection(int index, boolean selected);
}
