/*
 * Shows and edits the users of one credential kind, chosen by a type of 0, 1 or 2 taken from the
 * arguments. setUsers fills a working list that the RecyclerView adapter displays. Delete and
 * rename change that list, set changed, and record the affected users in removedUsers and
 * modifiedUsers. The title bar's right button sends those records to the hosting
 * ContactsPowerActivity. A back press while changed is set shows a confirm dialog.
 */
package com.sydevia.devset.doorlock.contactspower;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;
import com.mobile.base.BaseFragment;
import com.mobile.lite.R;
import com.ui.controls.XTitleBar;

import app.main.ui.doorlock.contactspower.ContactsPowerAdapter;
import app.dialog.ModifyDevNameDialog;
import app.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * @function 门锁用户管理列表
 */
public class ContactsPowerFragment extends BaseFragment {
    public View rootView;
    public RecyclerView recyclerView;
    public ContactsPowerAdapter adapter;
    public ImageView emptyView;
    /**
     * type picks the title and item label in initViews and is passed back to the activity on save.
     * It is read from the arguments in onCreate.
     */
    public int type;
    // 用户
    public List<DoorLockAuthManageBean.UserListBean.UserBean> users = new ArrayList<>();
    public boolean changed = false; //是否编辑过
    public List<DoorLockAuthManageBean.UserListBean.UserBean> removedUsers = new ArrayList<>();//被删除的记录
    public List<DoorLockAuthManageBean.UserListBean.UserBean> modifiedUsers = new ArrayList<>();//被编辑过的名称

    public ModifyDevNameDialog inputDialog;
    /**
     * 点击事件
     */
    public ContactsPowerAdapter.OnItemActionListener itemListener = new ContactsPowerAdapter.OnItemActionListener() {
        @Override
        public void onItemClick(View view, int position) {
        }

        @Override
        public void onItemDelete(View view, int position) {
            // The user is recorded as removed before it is taken out of users, because
            // remove(position) shifts the later entries and the index would then point at a
            // different user.
            changed = true;
            removedUsers.add(users.get(position));
            users.remove(position);
            adapter.notifyItemRemoved(position);
        }

        @Override
        public void onItemRename(View view, int position) {
            // The dialog starts with the current nickname. A submitted name is applied to the list
            // entry in place, and that same entry is recorded in modifiedUsers.
            inputDialog = new ModifyDevNameDialog(mActivity, users.get(position).NickName,
                    FunSDK.TS("general_modify") + FunSDK.TS("Name"));
            inputDialog.setNameHint("");
            inputDialog.setOnSubmitListener(new ModifyDevNameDialog.OnSubmitListener() {
                @Override
                public void onSubmit(String modifyName) {
                    // An empty submission is ignored and leaves changed as it was. Renaming the
                    // same user twice adds it to modifiedUsers twice.
                    if (!TextUtils.isEmpty(modifyName)) {
                        String showName = StringUtils.getWholeText(modifyName, 20);

                        changed = true;
                        users.get(position).NickName = showName;
                        adapter.notifyItemChanged(position);
                        modifiedUsers.add(users.get(position));
                    }
                }
            });
            inputDialog.show();
        }
    };

    /**
     * type travels in the arguments bundle rather than only in a field, so onCreate can read it
     * back, including when the fragment is recreated.
     */
    public static ContactsPowerFragment newInstance(int type) {
        ContactsPowerFragment f = new ContactsPowerFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        f.setArguments(args);
        return f;
    }

    /**
     * The host must be a ContactsPowerActivity, because mActivity is cast to it.
     */
    public final void saveUsers() {
        ((ContactsPowerActivity) mActivity).saveUsers(type, removedUsers, modifiedUsers);
    }

    /**
     * 更新用户数据
     */
    public void setUsers(List<DoorLockAuthManageBean.UserListBean.UserBean> ul) {
        // The incoming list is not kept. users is cleared and refilled with clone() of each
        // element, and the adapter keeps pointing at the same users object. An empty ul gives an
        // empty list and shows emptyView.
        users.clear();
        for (int i = 0; i < ul.size(); i++) {
            users.add(ul.get(i).clone());
        }
        // Loading new users drops pending edits, so removals or renames from an earlier visit are
        // not sent again on the next save.
        resetState();
        // adapter and emptyView are null until the view is created. initViews covers that case by
        // reading users itself.
        if (adapter != null) adapter.setData(users);
        if (emptyView != null) {
            emptyView.setVisibility(users.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.doorlock_contact_power_fra, container, false);
        initViews(rootView);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments bundle exists only when the fragment was built through newInstance, so
        // that is the one supported way to create it.
        type = getArguments().getInt("type");

        resetState();
    }

    /**
     * @function 将状态还原
     */
    public final void resetState() {
        changed = false;
        modifiedUsers.clear();
        removedUsers.clear();
    }

    public final void initViews(View v) {
        XTitleBar titleBar = v.findViewById(R.id.dev_set_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                mActivity.onBackPressed();
            }
        });
        titleBar.setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onRightClick() {
                saveUsers();
            }
        });

        recyclerView = v.findViewById(R.id.cp_list);
        emptyView = v.findViewById(R.id.empty_iv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ContactsPowerAdapter(users);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemActionListener(itemListener);
        emptyView.setVisibility(users.size() == 0 ? View.VISIBLE : View.GONE);

        // A type outside 0–2 leaves the default title and item label.
        switch (type) {
            case 0:
                titleBar.setTitleText(FunSDK.TS("Door_Lock_PassWord_Manage"));
                adapter.setItemName(FunSDK.TS("password"));
                break;
            case 1:
                titleBar.setTitleText(FunSDK.TS("Fingerprint_Manage"));
                adapter.setItemName(FunSDK.TS("Fingerprint"));
                break;
            case 2:
                titleBar.setTitleText(FunSDK.TS("Door_Card_Manage"));
                adapter.setItemName(FunSDK.TS("Door_Card"));
                break;
        }
        adapter.setEditMode(false);
    }

    /**
     * 是否需要保存
     */
    public boolean handleBackPressed() {
        //是否需要保存
        if (!changed) return false;

        // With edits, the confirm button pops the fragment without calling saveUsers, and
        // returning true stops the activity's default back handling. With no edits, false lets the
        // activity pop the fragment normally.
        DialogHelper.showOkCancelDialog(mActivity, FunSDK.TS("save_tip"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        }, null);
        return true;
    }
}
