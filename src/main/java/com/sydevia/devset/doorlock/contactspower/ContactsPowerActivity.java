/*
 * Runs a door-lock permissions screen with three rows (lock passwords, fingerprints and door
 * cards), and each row opens a ContactsPowerFragment in fragment_content. The presenter loads
 * users for deviceSn, and setUserLists stores the three lists and enables the rows.
 * onOptionSelected gives the matching list to a cached fragment. A fragment sends its deletions
 * and renames back through saveUsers, which either calls the presenter or goes straight to
 * onSaveSuccess, and onSaveSuccess pops the fragment off the back stack. Back presses go to the
 * visible fragment first, so unsaved edits can raise a prompt.
 */
package com.sydevia.devset.doorlock.contactspower;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.lib.FunSDK;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import app.main.devset.base.BaseActivity;
import app.main.ui.doorlock.contactspower.ContactsPowerPresenter;
import app.main.ui.doorlock.contactspower.ContactsPowerPresenterImpl;
import app.main.ui.doorlock.contactspower.ContactsPowerView;

import java.util.ArrayList;
import java.util.List;

public class ContactsPowerActivity extends BaseActivity<ContactsPowerPresenter> implements ContactsPowerView {

    //记住之前用户
    public List<DoorLockAuthManageBean.UserListBean.UserBean> lockPwdUsers = new ArrayList<>();
    public List<DoorLockAuthManageBean.UserListBean.UserBean> fingerUsers = new ArrayList<>();
    public List<DoorLockAuthManageBean.UserListBean.UserBean> doorCardUsers = new ArrayList<>();

    public ListSelectItem lockPwdItem, fingerItem, doorCardItem; //三个item
    public String deviceSn;

    /**
     * Each fragment is created on first selection and reused after that. The tags given in
     * onOptionSelected let onRestoreInstanceState find them again.
     */
    public ContactsPowerFragment lockPwdFragment, fingerFragment, doorCardFragment; //三个fragment

    public final void initViews() {
        XTitleBar titleBar = findViewById(R.id.dev_set_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });
        lockPwdItem = findViewById(R.id.lock_pwd);
        fingerItem = findViewById(R.id.finger);
        doorCardItem = findViewById(R.id.door_card);
        //默认禁用
        lockPwdItem.setEnabled(false);
        fingerItem.setEnabled(false);
        doorCardItem.setEnabled(false);

        lockPwdItem.setOnClickListener(this);
        fingerItem.setOnClickListener(this);
        doorCardItem.setOnClickListener(this);
        // A tap on the right-hand part of a row goes through itemClickListener, which calls
        // performClick, so it acts the same as tapping the row, whose click listener is this
        // activity.
        lockPwdItem.setOnRightClick(itemClickListener);
        fingerItem.setOnRightClick(itemClickListener);
        doorCardItem.setOnRightClick(itemClickListener);
    }

    public ListSelectItem.OnRightClickListener itemClickListener = new ListSelectItem.OnRightClickListener() {
        @Override
        public void onRightClick(ListSelectItem item, View v) {
            item.performClick();
        }
    };

    public void saveUsers(int type, List<DoorLockAuthManageBean.UserListBean.UserBean> removeUsers, List<DoorLockAuthManageBean.UserListBean.UserBean> modifyUsers) {
        // When nothing was removed or renamed there is nothing to send, so success is reported
        // locally. The toast shows and the fragment is popped without calling the presenter.
        if (removeUsers.size() == 0 && modifyUsers.size() == 0) {
            onSaveSuccess(type);
            return;
        }
        // type is the fragment's value of 0, 1 or 2, and it is passed on unchanged together with
        // the device serial.
        presenter.saveUsers(deviceSn, type, removeUsers, modifyUsers);
    }

    @Override
    public void onOptionSelected(int type) {
        FragmentManager fm = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        // 设置自定义动画
        ft.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_right_out, R.anim.quick_right_in, R.anim.quick_right_out);
        // 将fragment压入栈中
        ft.addToBackStack(null);

        switch (type) {
            case R.id.lock_pwd:
                if (lockPwdFragment == null) {
                    lockPwdFragment = ContactsPowerFragment.newInstance(0);
                }
                ft.replace(R.id.fragment_content, lockPwdFragment, "LockPwd");
                ft.commit();
                // setUsers runs after commit, which is asynchronous, so the fragment's views may
                // not exist yet. setUsers allows a null adapter, and initViews later builds the
                // adapter from the same users list.
                lockPwdFragment.setUsers(lockPwdUsers);
                break;
            case R.id.finger:
                if (fingerFragment == null) {
                    fingerFragment = ContactsPowerFragment.newInstance(1);
                }
                ft.replace(R.id.fragment_content, fingerFragment, "Finger");
                ft.commit();
                fingerFragment.setUsers(fingerUsers);
                break;
            case R.id.door_card:
                if (doorCardFragment == null) {
                    doorCardFragment = ContactsPowerFragment.newInstance(2);
                }
                ft.replace(R.id.fragment_content, doorCardFragment, "DoorCard");
                ft.commit();
                doorCardFragment.setUsers(doorCardUsers);
                break;
            default:
                ft.commit();
        }
    }

    @Override
    public void onSaveSuccess(int type) {
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        FragmentManager fm = getSupportFragmentManager();
        ContactsPowerFragment cf = (ContactsPowerFragment) fm.findFragmentById(R.id.fragment_content);
        // The stack is popped only when a visible, attached fragment sits in the container, so a
        // success that arrives after the user has left the fragment pops nothing.
        if (cf != null && !cf.isHidden() && cf.isAdded()) {
            //直接出栈
            fm.popBackStack();
        }
    }

    @Override
    public void setUserLists(List<DoorLockAuthManageBean.UserListBean.UserBean> pwdList, List<DoorLockAuthManageBean.UserListBean.UserBean> fList,
                             List<DoorLockAuthManageBean.UserListBean.UserBean> dList) {
        lockPwdItem.setEnabled(true);
        fingerItem.setEnabled(true);
        doorCardItem.setEnabled(true);
        // A null list keeps the earlier one; for example, a null fList leaves whatever fingerUsers
        // held before.
        if (pwdList != null) lockPwdUsers = pwdList;
        if (fList != null) fingerUsers = fList;
        if (dList != null) doorCardUsers = dList;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        ContactsPowerFragment cf = (ContactsPowerFragment) fm.findFragmentById(R.id.fragment_content);
        // With no visible fragment, the activity handles back itself. Otherwise the fragment gets
        // the first chance, and it returns false when it has no unsaved edits, which lets the
        // default behaviour pop it.
        if (cf == null || cf.isHidden() || !cf.isAdded()) {
            super.onBackPressed();
        } else {
            if (!cf.handleBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    // 后台被回收时恢复调用
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState != null) {
            // The fragment references are recovered by the tags used in onOptionSelected, so later
            // selections reuse the restored instances.
            lockPwdFragment = (ContactsPowerFragment) fm.findFragmentByTag("LockPwd");
            fingerFragment = (ContactsPowerFragment) fm.findFragmentByTag("Finger");
            doorCardFragment = (ContactsPowerFragment) fm.findFragmentByTag("DoorCard");
        }
        // Any fragment restored into the container is then removed, so the row list shows again.
        if (fm.findFragmentById(R.id.fragment_content) != null) {
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fm.findFragmentById(R.id.fragment_content));
            ft.commit();
        }
    }

    @Override
    public void refresh(boolean isReg) {
        // isReg is ignored, and every refresh requests the full user lists for deviceSn again.
        presenter.requestUsers(deviceSn);
    }

    @Override
    public void initLayout() {
        super.initLayout();

        setContentView(R.layout.doorlock_contact_power_act);
        // deviceSn must be set before any refresh or save, because both pass it to the presenter.
        deviceSn = getDevId();
        DataCenter.getInstance().getChannelIndex();

        initViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    // 创建对应presenter
    @Override
    public ContactsPowerPresenter createPresenter() {
        // The presenter receives this activity as its view.
        return new ContactsPowerPresenterImpl(this);
    }
}
