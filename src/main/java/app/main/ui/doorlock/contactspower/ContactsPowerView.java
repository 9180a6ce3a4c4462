package app.main.ui.doorlock.contactspower;

import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;

import java.util.List;

import app.module.device.devconfig.BasePresenterView;

/** The door-lock users screen: the users of each way of opening, and a saved edit. */
public interface ContactsPowerView extends BasePresenterView<ContactsPowerPresenter> {
    void setUserLists(List<DoorLockAuthManageBean.UserListBean.UserBean> pwdList,
                      List<DoorLockAuthManageBean.UserListBean.UserBean> fingerList,
                      List<DoorLockAuthManageBean.UserListBean.UserBean> cardList);

    /** The edit of the users of that way of opening (0 password, 1 fingerprint, 2 card) is saved. */
    void onSaveSuccess(int type);
}
