/*
 * Contract for reading and saving a door lock's basic settings by device id and channel. Neither
 * call returns a value, so results have to arrive some other way.
 */
package app.core.devset.doorlock.basic;

import com.lib.sdk.struct.SDK_TitleDot;

/** Reads and writes the door lock's basic settings. */
public interface BasicSetPresenter {
    void getConfig(String devId, int channel);

    /** osdDot: the name drawn for the picture's title (null: left as it is). */
    void setConfig(String devId, int channel, String devName, int sleepTime, SDK_TitleDot osdDot, int flipLeftRight, int flipUpDown);
}
