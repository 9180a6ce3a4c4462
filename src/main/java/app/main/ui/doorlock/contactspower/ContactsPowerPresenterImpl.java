package app.main.ui.doorlock.contactspower;

import android.os.Message;
import android.text.TextUtils;

import com.lib.MsgContent;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;

import java.util.Iterator;
import java.util.List;

import app.main.devset.doorlock.DoorLockConfigClient;
import app.main.devset.doorlock.DoorLockUsers;
import app.module.device.devconfig.ConfigCallback;

/**
 * The users are those of the device's first door lock (Consumer.DoorLockAuthManage). A save reads
 * the document again, drops the removed users and renames the edited ones (matched by serial in
 * the list of that way of opening), writes it back and shows the lists as saved.
 */
public class ContactsPowerPresenterImpl implements ContactsPowerPresenter {

    private final ContactsPowerView view;
    private final DoorLockConfigClient client = new DoorLockConfigClient();

    public ContactsPowerPresenterImpl(ContactsPowerView view) {
        this.view = view;
    }

    @Override
    public void requestUsers(String devId) {
        if (TextUtils.isEmpty(devId)) {
            return;
        }
        view.showLoading(true, null);
        client.get(devId, DoorLockConfigClient.AUTH_MANAGE, new ConfigCallback<String>() {
            @Override
            public void onSuccess(String json) {
                view.hideLoading();
                showUsers(DoorLockUsers.find(DoorLockUsers.parse(json), null));
            }

            @Override
            public void onFailed(Message msg, MsgContent msgContent, String errMsg) {
                view.hideLoading();
                view.showError(msg, msgContent, errMsg);
            }
        });
    }

    @Override
    public void saveUsers(String devId, int type, List<DoorLockAuthManageBean.UserListBean.UserBean> removeUsers,
                          List<DoorLockAuthManageBean.UserListBean.UserBean> modifyUsers) {
        view.showLoading(false, null);
        client.get(devId, DoorLockConfigClient.AUTH_MANAGE, new ConfigCallback<String>() {
            @Override
            public void onSuccess(String json) {
                List<DoorLockAuthManageBean> locks = DoorLockUsers.parse(json);
                DoorLockAuthManageBean lock = DoorLockUsers.find(locks, null);
                List<DoorLockAuthManageBean.UserListBean.UserBean> users = DoorLockUsers.usersOf(lock, type);
                for (Iterator<DoorLockAuthManageBean.UserListBean.UserBean> it = users.iterator(); it.hasNext(); ) {
                    DoorLockAuthManageBean.UserListBean.UserBean user = it.next();
                    if (containsSerial(removeUsers, user.Serial)) {
                        it.remove();
                    }
                }
                for (DoorLockAuthManageBean.UserListBean.UserBean modified : modifyUsers) {
                    DoorLockAuthManageBean.UserListBean.UserBean user = DoorLockUsers.findUser(lock, type, modified.Serial);
                    if (user != null) {
                        user.NickName = modified.NickName;
                    }
                }
                client.set(devId, DoorLockConfigClient.AUTH_MANAGE, locks, new ConfigCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        view.hideLoading();
                        showUsers(lock);
                        view.onSaveSuccess(type);
                    }

                    @Override
                    public void onFailed(Message msg, MsgContent msgContent, String errMsg) {
                        view.hideLoading();
                        view.showError(msg, msgContent, errMsg);
                    }
                });
            }

            @Override
            public void onFailed(Message msg, MsgContent msgContent, String errMsg) {
                view.hideLoading();
                view.showError(msg, msgContent, errMsg);
            }
        });
    }

    private void showUsers(DoorLockAuthManageBean lock) {
        view.setUserLists(DoorLockUsers.usersOf(lock, 0), DoorLockUsers.usersOf(lock, 1), DoorLockUsers.usersOf(lock, 2));
    }

    private static boolean containsSerial(List<DoorLockAuthManageBean.UserListBean.UserBean> users, String serial) {
        for (DoorLockAuthManageBean.UserListBean.UserBean user : users) {
            if (serial != null && serial.equals(user.Serial)) {
                return true;
            }
        }
        return false;
    }
}
