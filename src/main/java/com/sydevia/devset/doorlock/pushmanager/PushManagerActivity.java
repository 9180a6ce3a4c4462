/*
 * Shows the users of a door lock and opens a push-settings edit screen for the one that is tapped.
 * initLayout builds the views and puts an adapter over the user list of a new
 * DoorLockAuthManageBean, then stores the device id in mSn. The presenter is asked to reload users
 * with mSn when the connection state changes and when the edit screen returns RESULT_OK.
 * showUserList then swaps the adapter's data. A tap sends the user, the presenter's door lock id
 * and the row position to PushManagerEditActivity.
 */
package com.sydevia.devset.doorlock.pushmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lib.MsgContent;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;
import com.mobile.lite.R;
import com.ui.controls.XTitleBar;

import app.main.devset.doorlock.pushmanager.PushManagerPresenter;
import app.main.devset.doorlock.pushmanager.PushManagerPresenterImpl;
import app.main.devset.doorlock.pushmanager.PushManagerView;
import app.main.devset.doorlock.pushmanager.PushUserAdapter;
import app.main.devset.base.BaseActivity;

import java.util.List;

/**
 * 推送管理
 */
public class PushManagerActivity extends BaseActivity<PushManagerPresenter> implements PushManagerView, AdapterView.OnItemClickListener {
    /**
     * Created in loadUserList only to seed the adapter; the door lock id sent to the edit screen
     * comes from the presenter's bean, not from this one.
     */
    public DoorLockAuthManageBean authBean;
    public PushUserAdapter adapter;
    public ListView listView;
    /**
     * Device id passed to every loadUsers call; it is assigned at the end of initLayout.
     */
    public String mSn;

    @Override
    public PushManagerPresenter createPresenter() {
        return new PushManagerPresenterImpl(this);
    }

    @Override
    public void onConnectStateChanged(boolean isConn) {
        // Reloads on every change, whether the connection came up or went down.
        presenter.loadUsers(mSn);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    /**
     * Loads nothing from the device: it only attaches an adapter, and it needs listView, so it
     * must run after initViews.
     */
    public final void loadUserList() {
        authBean = new DoorLockAuthManageBean();

        adapter = new PushUserAdapter(this, authBean.getAllUserInfo());
        listView.setAdapter(adapter);
    }

    public final void initViews() {

        XTitleBar titleBar = findViewById(R.id.doorlock_push_manager_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });

        listView = findViewById(R.id.doorlock_push_mananger_lv);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setContentView(R.layout.doorlock_push_manager_act);
        initViews();
        loadUserList();
        // Set after the adapter exists, so mSn is still null while initViews and loadUserList run.
        mSn = getDevId();
    }

    @Override
    public void showUserList(List<DoorLockAuthManageBean.UserListBean.UserBean> list) {
        // Data that arrives before initLayout has created the adapter is dropped.
        if (adapter != null) {
            adapter.setData(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts; cancelled edits leave the current list as it is.
        if (resultCode == Activity.RESULT_OK) {
            presenter.loadUsers(mSn);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapter != null) {
            DoorLockAuthManageBean.UserListBean.UserBean item = (DoorLockAuthManageBean.UserListBean.UserBean) adapter.getItem(i);
            Intent intent = new Intent(this, PushManagerEditActivity.class);
            intent.putExtra("userInfo", item);
            // When the presenter has no bean yet, the "doorLockId" extra is left out, and the edit
            // screen reads null for it.
            DoorLockAuthManageBean bean = presenter.getAuthBean();
            if (bean != null) {
                intent.putExtra("doorLockId", bean.DoorLockID);
            }
            // Row position, sent along with the user so the edit screen can tell which row it came
            // from.
            intent.putExtra("itemId", i);
            startActivityForResult(intent, 0);
        }

    }

    @Override
    public void onOptionSelected(int id) {

    }
}
