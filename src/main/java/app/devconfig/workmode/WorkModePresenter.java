/*
 * Declares the presenter calls that load a device channel's work mode and save an edited copy
 * back.
 */
package app.devconfig.workmode;

import com.lib.sdk.bean.idr.WorkModeBean;

import app.module.device.devconfig.BasePresenter;

public interface WorkModePresenter extends BasePresenter {

    void loadWorkMode(String devId, int channel);

    void saveWorkMode(String devId, int channel, WorkModeBean workModeBean);
}
