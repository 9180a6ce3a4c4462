/*
 * Loads a device's work mode through WorkModeConfigClient and caches the returned WorkModeBean. It
 * writes changes back by editing that cached bean, and reports each step to the WorkModeView
 * through loading, result and error calls.
 */
package app.device.workmode;

import android.os.Message;

import com.lib.MsgContent;
import com.lib.sdk.bean.idr.WorkModeBean;

import app.devconfig.workmode.WorkModeConfigClient;
import app.module.device.devconfig.ConfigCallback;

public class WorkModePresenter implements WorkModeContract {

    private String deviceId;
    private int channel;
    private WorkModeView view;
    private WorkModeConfigClient configManager;

    public WorkModePresenter(String deviceId, int channel, WorkModeView view) {
        this.deviceId = deviceId;
        this.channel = channel;
        this.view = view;
        this.configManager = new WorkModeConfigClient();
    }

    /**
     * Null until loadWorkMode succeeds. setWorkMode reuses it, so the fields it does not change
     * are sent back as they were loaded.
     */
    private WorkModeBean workMode;

    @Override
    public void loadWorkMode() {
        view.showLoading(true, null);
        configManager.getWorkMode(deviceId, new ConfigCallback<WorkModeBean>() {
            @Override
            public void onSuccess(WorkModeBean workModeBean) {
                workMode = workModeBean;
                view.onWorkModeLoaded(workModeBean);
                view.hideLoading();
            }

            @Override
            public void onFailed(Message msg, MsgContent msgContent, String msg2) {
                view.showError(msg, msgContent, msg2);
                view.hideLoading();
            }
        });
    }

    @Override
    public void setWorkMode(int modeType) {
        // Without a loaded bean the call does nothing, and no loading indicator is shown.
        if(workMode != null) {
            view.showLoading(true, null);
            // The cached bean is changed before sending, and it keeps the new modeType even if the
            // write fails.
            workMode.setModeType(modeType);
            configManager.setWorkMode(deviceId, channel, workMode, new ConfigCallback<Object>() {
                @Override
                public void onSuccess(Object o) {
                    // Success hands the cached bean to the view, because the set callback's result
                    // is an untyped Object.
                    view.onWorkModeLoaded(workMode);
                    view.hideLoading();
                }

                @Override
                public void onFailed(Message msg, MsgContent msgContent, String str) {
                    view.hideLoading();
                    view.showError(msg, msgContent, str);
                }
            });
        }
    }

    @Override
    public void stop() {

    }

    @Override
    public void release() {

    }
}
