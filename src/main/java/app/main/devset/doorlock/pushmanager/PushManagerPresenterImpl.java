/*
 * Fetches the device's door-lock user document, keeps the first lock from it and hands that lock's
 * users to the view. Both outcomes end in showUserList, so the screen always gets a list. A
 * failure or a reply without a lock shows an empty list and leaves authBean null. getAuthBean then
 * serves whatever the last answer left.
 */
package app.main.devset.doorlock.pushmanager;

import android.os.Message;
import android.text.TextUtils;

import com.lib.MsgContent;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;

import java.util.ArrayList;

import app.main.devset.doorlock.DoorLockConfigClient;
import app.main.devset.doorlock.DoorLockUsers;
import app.module.device.devconfig.ConfigCallback;

/** The users come from the device's first door lock (document Consumer.DoorLockAuthManage). */
public class PushManagerPresenterImpl implements PushManagerPresenter {

    private final PushManagerView view;
    private final DoorLockConfigClient client = new DoorLockConfigClient();
    private DoorLockAuthManageBean authBean;

    public PushManagerPresenterImpl(PushManagerView view) {
        this.view = view;
    }

    @Override
    public void loadUsers(String devId) {
        // An empty device id sends no request, and the view is not called.
        if (TextUtils.isEmpty(devId)) {
            return;
        }
        client.get(devId, DoorLockConfigClient.AUTH_MANAGE, new ConfigCallback<String>() {
            @Override
            public void onSuccess(String json) {
                authBean = DoorLockUsers.find(DoorLockUsers.parse(json), null);
                view.showUserList(authBean == null ? new ArrayList<>() : authBean.getAllUserInfo());
            }

            @Override
            public void onFailed(Message msg, MsgContent msgContent, String errMsg) {
                // Cleared so getAuthBean does not return a lock from an earlier load.
                authBean = null;
                view.showUserList(new ArrayList<>());
            }
        });
    }

    @Override
    public DoorLockAuthManageBean getAuthBean() {
        return authBean;
    }
}
