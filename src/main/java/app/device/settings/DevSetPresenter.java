/*
 * Declares what a doorbell settings screen asks of its presenter: read the basic settings, then
 * write them back.
 */
package app.device.settings;

import com.lib.sdk.struct.SDK_TitleDot;

import app.module.device.devconfig.BasePresenter;

/**
 * Reads and saves a doorbell's basic settings.
 */
public interface DevSetPresenter extends BasePresenter {
    /**
     * On DevSetPresenterImpl, saveBasicSettings writes back only the configs this call has read.
     */
    void requestSettings(String devId, int channel);

    /** dot: the name drawn for the picture (null: unchanged); lanIndex: position in the language list. */
    void saveBasicSettings(String devId, int channel, String name, int sleepTime, SDK_TitleDot dot, int lampStatus,
                           int lanIndex, int lightMode, int flipLeftRight, int flipUpDown);
}
