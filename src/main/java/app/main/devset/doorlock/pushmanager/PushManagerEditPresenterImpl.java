/*
 * Holds one user's push record, mirrors switch flips into it and the view, and saves by reading,
 * changing and writing back the device's door-lock user document. save fetches the whole document,
 * finds the matching user by lock id, opening type and user id, changes only its push flag and
 * writes the full list back. Success shows a toast, sets RESULT_OK and finishes the activity. Any
 * failure, including a user that is no longer found, shows a long toast unless the activity is
 * finishing. setMessagePushAuth must come before save, or save does nothing.
 */
package app.main.devset.doorlock.pushmanager;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;
import com.lib.sdk.bean.doorlock.MessagePushAuthBean;

import java.util.List;

import app.main.devset.doorlock.DoorLockConfigClient;
import app.main.devset.doorlock.DoorLockUsers;
import app.module.device.devconfig.ConfigCallback;

/**
 * Saves the user's push switch into the device's door-lock users (Consumer.DoorLockAuthManage):
 * the user of the lock (its id, else the first lock) with that way of opening and serial. A
 * saved change closes the editor with RESULT_OK so the list reloads.
 */
public class PushManagerEditPresenterImpl implements PushManagerEditPresenter {

    private final Activity activity;
    private final PushManagerEditView view;
    private final DoorLockConfigClient client = new DoorLockConfigClient();
    /**
     * Null until setMessagePushAuth; while null, switch changes reach only the view and save
     * returns without a request.
     */
    private MessagePushAuthBean bean;

    public PushManagerEditPresenterImpl(Activity activity, PushManagerEditView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void setMessagePushAuth(MessagePushAuthBean bean) {
        this.bean = bean;
    }

    @Override
    public void onSwitchChanged(boolean isOn) {
        if (bean != null) {
            bean.setMessagePushEnable(isOn);
        }
        // The view is updated even without a record, so the switch always shows what the user
        // chose.
        view.setSwitchState(isOn);
    }

    @Override
    public void save(String devId) {
        if (bean == null || TextUtils.isEmpty(devId)) {
            return;
        }
        // The whole document is read fresh so that the write-back carries the device's current
        // users rather than a copy from when the list loaded.
        client.get(devId, DoorLockConfigClient.AUTH_MANAGE, new ConfigCallback<String>() {
            @Override
            public void onSuccess(String json) {
                List<DoorLockAuthManageBean> locks = DoorLockUsers.parse(json);
                DoorLockAuthManageBean lock = DoorLockUsers.find(locks, bean.getDoorLockID());
                DoorLockAuthManageBean.UserListBean.UserBean user =
                        DoorLockUsers.findUser(lock, bean.getDoorLockOpenType(), bean.getDoorLockUserId());
                // A null user covers an empty reply, a missing lock and a user removed since the
                // list loaded; showFailure(null) then shows the generic Save_Failed text.
                if (user == null) {
                    showFailure(null);
                    return;
                }
                // Only this field changes; the rest of locks goes back to the device as parsed.
                user.MessagePushEnable = bean.isMessagePushEnable();
                client.set(devId, DoorLockConfigClient.AUTH_MANAGE, locks, new ConfigCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        Toast.makeText(activity, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }

                    @Override
                    public void onFailed(Message msg, MsgContent msgContent, String errMsg) {
                        showFailure(errMsg);
                    }
                });
            }

            @Override
            public void onFailed(Message msg, MsgContent msgContent, String errMsg) {
                showFailure(errMsg);
            }
        });
    }

    /**
     * Shows nothing while the activity is finishing, so a callback that arrives after the screen
     * closes makes no toast; an empty errMsg falls back to the translated Save_Failed.
     */
    private void showFailure(String errMsg) {
        if (!activity.isFinishing()) {
            Toast.makeText(activity, TextUtils.isEmpty(errMsg) ? FunSDK.TS("Save_Failed") : errMsg, Toast.LENGTH_LONG).show();
        }
    }
}
