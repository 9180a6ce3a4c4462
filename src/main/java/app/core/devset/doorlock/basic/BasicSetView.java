/*
 * Receives the basic settings as they load, one callback per value, along with progress changes
 * and a completed save.
 */
package app.core.devset.doorlock.basic;

/** The door lock's basic settings screen: the values the device reports, and a finished save. */
public interface BasicSetView {
    void showProgress(boolean isShowProgress);

    void onDevName(String devName);

    /** 1: the picture is flipped that way. */
    void onFlip(int flipLeftRight, int flipUpDown);

    /** Seconds before the device goes to sleep. */
    void onSleepTime(int sleepTime);

    void onSaveSuccess();
}
