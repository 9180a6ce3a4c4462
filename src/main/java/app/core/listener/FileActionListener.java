package app.core.listener;

/**
 * Told when a player has written a file (a snapshot or a recording), and by a file list when
 * the user starts or ends dragging through it.
 */
public interface FileActionListener {
    /** result of the SDK (negative on failure), the file written, and the player's handle. */
    void onFileResult(int result, String path, int playHandle);

    /**
     * A drag through the file list started (true) or ended; only screens that show a file list
     * next to their player act on it, the others keep playing as they are.
     */
    default void onDragStateChanged(boolean start) {
        // screens without a file list have nothing to change
    }
}
