/*
 * Single callback with the elapsed recording time in seconds.
 */
package app.main.listener;

/** Told every second while a window records: the seconds recorded so far. */
public interface OnRecordListener {
    void onRecordProgress(int time);
}
