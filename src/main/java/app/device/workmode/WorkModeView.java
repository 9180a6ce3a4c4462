/*
 * Screen side of the work-mode contract, receiving loaded or updated WorkModeBean values.
 */
package app.device.workmode;

import com.lib.sdk.bean.idr.WorkModeBean;

import app.module.device.devconfig.BasePresenterView;

public interface WorkModeView extends BasePresenterView<WorkModeContract> {

    void onWorkModeLoaded(WorkModeBean mode);
}
