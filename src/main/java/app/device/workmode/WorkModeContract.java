package app.device.workmode;

import app.device.config.mvp.BasePresenter;

/**
 * Presenter actions for a device work mode. setWorkMode needs a successful loadWorkMode first.
 */
public interface WorkModeContract extends BasePresenter {

    void loadWorkMode();

    void setWorkMode(int modeType);

    void stop();
}
