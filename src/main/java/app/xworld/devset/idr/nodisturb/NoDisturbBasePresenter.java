/*
 * Presenter contract of the do-not-disturb screen: getConfig loads the settings of one device
 * channel, and saveNoDisturbConfig writes all of them back in one call.
 */
package app.xworld.devset.idr.nodisturb;

import app.module.device.devconfig.BasePresenter;

/**
 * Reads and saves the doorbell's do-not-disturb settings.
 */
public interface NoDisturbBasePresenter extends BasePresenter {
    void getConfig(String devId, int channel);

    void saveNoDisturbConfig(String devId, boolean enable, boolean breathLamp, boolean call, boolean push,
                             boolean deepSleep, String beginTime, String endTime);
}
