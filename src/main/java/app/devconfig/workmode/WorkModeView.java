/*
 * Declares the view callbacks the work-mode presenter uses to show a loaded bean and a finished
 * save.
 */
package app.devconfig.workmode;

import com.lib.sdk.bean.idr.WorkModeBean;

import app.module.device.devconfig.BasePresenterView;

public interface WorkModeView extends BasePresenterView<WorkModePresenter> {

    void onWorkModeLoaded(WorkModeBean workModeBean);

    void onSaved();
}
