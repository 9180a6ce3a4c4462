/*
 * Loads a device's work mode through WorkModeConfigClient into the view and saves an edited bean
 * back, first waking the device when its network type calls for it. Saving is gated by two flags:
 * saved turns true after a successful load or save, loaded turns true after a failed load or save,
 * and saveWorkMode refuses unless saved is true and loaded is false, so a load must succeed first.
 * A third flag, cancelled, is shared by the callbacks of every save.
 */
package app.devconfig.workmode;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.idr.WorkModeBean;
import com.mobile.main.DataCenter;

import app.module.device.devconfig.ConfigCallback;
import app.sdk.device.manager.cache.CacheUtils;

public class WorkModePresenterImpl implements WorkModePresenter {
    private WorkModeView view;
    private WorkModeBean workMode;
    private WorkModeConfigClient requester;
    /**
     * Set true only by failures in the load or save callbacks, and it blocks saving until the next
     * loadWorkMode.
     */
    private boolean loaded = false;
    private boolean cancelled = false;
    private boolean saved = false;

    public WorkModePresenterImpl(WorkModeView view) {
        this.view = view;
        this.requester = new WorkModeConfigClient();
    }

    @Override
    public void release() {
    }

    @Override
    public void loadWorkMode(String devId, int channelId) {
        view.showLoading(true, null);
        loaded = false;
        saved = false;
        requester.getWorkMode(devId, new ConfigCallback<WorkModeBean>() {
            @Override
            public void onSuccess(WorkModeBean data) {
                // A null result changes no flag, so saved stays false and saving stays refused.
                if (null != data) {
                    workMode = data;
                    loaded = false;
                    saved = true;
                    view.onWorkModeLoaded(data);
                    view.hideLoading();
                }
            }

            @Override
            public void onFailed(Message message, MsgContent content, String msg) {
                loaded = true;
                view.hideLoading();
                view.showError(message, content, msg);
            }
        });
    }

    @Override
    public void saveWorkMode(final String devId, final int channelId, final WorkModeBean bean) {
        // E.g. after a failed load loaded is true, and before any successful load saved is false;
        // either way Save_Failed shows and no request is made.
        if ((loaded) || (!saved)) {
            view.showError(null, null, FunSDK.TS("Save_Failed"));
            return;
        }
        view.showLoading(true, FunSDK.TS("Saving"));

        // 需要唤醒的设备先唤醒再保存
        if (CacheUtils.needsWakeUp(DataCenter.getInstance().getDeviceNetType(devId))) {

            // The save is sent only from the wake callback, once the device has answered the
            // wake-up.
            requester.wakeUpDevice(devId, new ConfigCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    sendWorkMode(devId, channelId, bean);
                }

                @Override
                public void onFailed(Message message, MsgContent content, String msg) {
                    view.hideLoading();
                    view.showError(null, null, FunSDK.TS("Wake_DoorBell_Failed"));
                }
            });
        } else {
            sendWorkMode(devId, channelId, bean);
        }
    }

    private void sendWorkMode(final String devId, final int channelId, final WorkModeBean bean) {
        // A null bean marks cancelled, which mutes the callbacks of any save still pending; the
        // next real save clears it again.
        if (null == bean) {
            cancelled = true;
            return;
        }
        cancelled = false;
        requester.setWorkMode(devId, channelId, bean, new ConfigCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (!cancelled) {
                    saved = true;
                    view.hideLoading();
                    view.onSaved();
                }
            }

            @Override
            public void onFailed(Message message, MsgContent content, String msg) {
                if (!cancelled) {
                    loaded = true;
                    view.hideLoading();
                    view.showError(message, content, msg);
                }
            }
        });
    }
}
