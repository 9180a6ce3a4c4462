package app.main.listener;

/** Told when a window has written a snapshot (or a recording) file. */
public interface OnSnapshotListener {
    /** result: the SDK's result (negative on failure); path: the file; channel: the window's play handle. */
    void onSnapshot(int result, String path, int channel);
}
