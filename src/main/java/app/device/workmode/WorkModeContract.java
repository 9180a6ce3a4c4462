/*
 * Actions a work-mode screen requests: load the mode, set its type, stop.
 */
package app.device.workmode;

import app.module.device.devconfig.BasePresenter;

public interface WorkModeContract extends BasePresenter {

    void loadWorkMode();

    void setWorkMode(int modeType);

    void stop();
}
