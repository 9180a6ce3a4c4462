/*
 * Edits the message-push switch of one door-lock user. initLayout wires the title bar and the
 * switch, then initFromIntent copies the user sent by the list screen into a MessagePushAuthBean.
 * It hands that bean to the presenter and sets the switch image from the bean's enable flag.
 * Switch taps report to presenter.onSwitchChanged, and the presenter can redraw the switch through
 * setSwitchState. The title bar's right text calls presenter.save with the device id.
 */
package com.sydevia.devset.doorlock.pushmanager;

import android.content.Intent;
import android.view.View;

import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;
import com.lib.sdk.bean.doorlock.MessagePushAuthBean;
import com.mobile.lite.R;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import app.main.devset.doorlock.pushmanager.PushManagerEditPresenter;
import app.main.devset.doorlock.pushmanager.PushManagerEditPresenterImpl;
import app.main.devset.doorlock.pushmanager.PushManagerEditView;
import app.main.devset.base.BaseActivity;

/**
 * 推送管理编辑页
 */
public class PushManagerEditActivity extends BaseActivity<PushManagerEditPresenter> implements PushManagerEditView {
    public ListSelectItem messagePushSwitch;

    @Override
    public PushManagerEditPresenter createPresenter() {
        return new PushManagerEditPresenterImpl(this, this);
    }

    public final void initFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // The keys "userInfo" and "doorLockId" must match the extras that PushManagerActivity
            // puts.
            DoorLockAuthManageBean.UserListBean.UserBean userInfo = (DoorLockAuthManageBean.UserListBean.UserBean) intent.getSerializableExtra("userInfo");
            String doorLockId = intent.getStringExtra("doorLockId");
            // Without a user, no bean reaches the presenter and the switch keeps its layout
            // default.
            if (userInfo != null) {
                MessagePushAuthBean bean = new MessagePushAuthBean();
                // May be null when the list screen's presenter had no auth bean.
                bean.setDoorLockID(doorLockId);
                bean.setDoorLockOpenType(userInfo.getOpenDoorType());
                bean.setDoorLockUserId(userInfo.Serial);
                bean.setDoorLockUserType(userInfo.getDoorLockUserType());
                bean.setMessagePushEnable(userInfo.MessagePushEnable);

                presenter.setMessagePushAuth(bean);

                // Image value 1 means on and 0 means off, the same mapping used by setSwitchState
                // and the tap handler.
                messagePushSwitch.setRightImage(bean.isMessagePushEnable() ? 1 : 0);
            }
        }
    }

    public final void initViews() {
        XTitleBar titleBar = findViewById(R.id.doorlock_push_manager_edit_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });
        titleBar.setRightTvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onRightClick() {
                presenter.save(getDevId());
            }
        });

        messagePushSwitch = findViewById(R.id.doorlock_push_msg_switch);
        messagePushSwitch.setOnRightClick(new ListSelectItem.OnRightClickListener() {
            @Override
            public void onRightClick(ListSelectItem v, View view) {
                // Sends true only when the switch's right value reads 1.
                presenter.onSwitchChanged(messagePushSwitch.getRightValue() == 1);
            }
        });
    }

    @Override
    public void setSwitchState(boolean isOn) {
        messagePushSwitch.setRightImage(isOn ? 1 : 0);
    }

    @Override
    public void onConnectStateChanged(boolean isConn) {

    }

    @Override
    public void initLayout() {
        super.initLayout();
        setContentView(R.layout.doorlock_push_manager_edit_act);
        initViews();
        // Runs after initViews because it writes to messagePushSwitch, which initViews assigns.
        initFromIntent();

    }
}
