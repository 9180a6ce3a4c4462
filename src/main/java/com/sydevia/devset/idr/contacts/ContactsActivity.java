/*
 * Lets the user choose which account acts as a device's contact. Views are bound in onInitLayout,
 * requestData asks the presenter to load contacts, and onContactsLoaded may insert the current
 * account and drop the existing master before installing a new adapter. Tapping a row toggles its
 * selection and updates the header title. Saving sends the selected contact through the presenter,
 * or finishes at once when nothing is selected. contactsModified tracks unsaved taps, so that a
 * back press asks for confirmation first.
 */
package com.sydevia.devset.idr.contacts;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import app.device.DevSetBaseActivity;
import app.device.contacts.ContactBean;
import app.device.contacts.ContactsAdapter;
import app.device.contacts.ContactsContract;
import app.device.contacts.ContactsPresenter;
import app.device.contacts.ContactsView;
import app.dialog.DialogHelper;
import app.base.util.SharedPrefsHelper;

import java.util.List;

public class ContactsActivity extends DevSetBaseActivity<ContactsContract> implements ContactsView {
    public BtnColorBK saveButton;
    public RecyclerView contactsList;
    public ListSelectItem currentContactItem;
    public ContactsAdapter contactsAdapter;

    /**
     * Set to true by any row tap and cleared by a successful save; onBackPressed checks it.
     */
    public boolean contactsModified = false;
    /**
     * Header title used when no row is selected. It starts as the stored login name and may be
     * replaced by the master's name in onContactsLoaded.
     */
    public String currentContactName;

    @Override
    public void onInitLayout() {
        super.onInitLayout();
        setContentView(R.layout.idrset_contacts_act);
        initViews();
    }

    public final void initViews() {
        XTitleBar titleBar = findViewById(R.id.dev_set_title);
        titleBar.setLeftClick(() -> onBackPressed());
        saveButton = findViewById(R.id.modify_ok_btn);
        currentContactItem = findViewById(R.id.current_contact);
        contactsList = findViewById(R.id.contacts_list);

        // The preference key depends on the login type; an absent value yields an empty name.
        if (DataCenter.getInstance().isSpecialLoginType(this)) {
            currentContactName = SharedPrefsHelper.getInstance(this)
                    .getString("user_sys_username_wechat", "");
        } else {
            currentContactName = SharedPrefsHelper.getInstance(this)
                    .getString("user_username", "");
        }

        saveButton.setOnClickListener(view -> onSaveClicked());
    }

    public final void onSaveClicked() {
        if (contactsAdapter != null) {
            // A position of -1 means nothing is selected, which is treated as a successful save
            // without any request.
            if (-1 == contactsAdapter.getSelectedPosition()) {
                onSaveSuccess();
            } else {
                // The selected position indexes the adapter's current data list.
                ContactBean bean = contactsAdapter.getData().get(contactsAdapter.getSelectedPosition());
                presenter.saveContact(getDevId(), bean);
            }
        } else {
            // A null adapter means no contacts list was ever loaded.
            onFailed(null, null, FunSDK.TS("Save_Failed"));
        }
    }

    @Override
    public void onSaveSuccess() {
        contactsModified = false;
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onContactsLoaded(List<ContactBean> contacts) {
        // When this check is false, an entry for the current account is placed at index 0 with
        // isMaster false.
        if (!presenter.isCurrentAccountContact(getDevId())) {
            ContactBean currentUserContact = new ContactBean();
            currentUserContact.name = currentContactName;
            currentUserContact.userId = FunSDK.GetFunStrAttr(12);
            currentUserContact.isMaster = false;
            // Inserting at index 0 shifts every loaded entry down by one, and the master search
            // runs afterwards on the shifted list.
            contacts.add(0, currentUserContact);

            // 初始化联系人信息
            int masterIndex = -1;
            // Only the first master counts. For example, [A, B(master)] becomes [Me, A, B];
            // masterIndex is 2, the title becomes B, and removing it leaves [Me, A].
            for (int i = 0; i < contacts.size(); i++) {
                if (contacts.get(i).isMaster) {
                    masterIndex = i;
                    currentContactName = contacts.get(i).name;
                    currentContactItem.setTitle(currentContactName);
                    break;
                }
            }
            if (masterIndex == -1) {
                Log.e("ccy", "更改联系人-->当前门铃没有主账号！sn = " + getDevId());
            } else {
                // 原来有主账户，插入一条虚拟账户后移除
                contacts.remove(masterIndex);
            }
        } else {
            // In this branch the loaded list is shown unchanged, under the stored login name.
            currentContactItem.setTitle(currentContactName);
        }

        // 展示联系人列表
        contactsAdapter = new ContactsAdapter(contacts);
        contactsAdapter.setOnItemClickListener(contactItemClickListener);
        contactsList.setLayoutManager(new LinearLayoutManager(this));
        contactsList.setAdapter(contactsAdapter);
    }

    public ContactsAdapter.OnItemClickListener contactItemClickListener = new ContactsAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int index) {
            if (contactsAdapter == null) return;

            contactsModified = true;
            int contactIndex = index;
            // Tapping the row that is already selected clears the selection by setting it to -1.
            if (contactIndex == contactsAdapter.getSelectedPosition()) {
                contactIndex = -1;
            }
            contactsAdapter.setSelectedPosition(contactIndex);
            if (contactIndex != -1) {
                currentContactItem.setTitle(contactsAdapter.getData().get(contactIndex).name);
            } else {
                // 收回之前的联系人昵称
                currentContactItem.setTitle(currentContactName);
            }
        }
    };

    @Override
    public void requestData(boolean success) {
        // The success flag is ignored; contacts are loaded either way.
        presenter.loadContacts(getDevId());
    }

    @Override
    public void onBackPressed() {
        // The dialog's confirm action finishes without saving; no listener is passed for the other
        // action.
        if (contactsModified) {
            // 弹窗提示是否要保存当前的选择
            DialogHelper.showConfirmDialog(ContactsActivity.this, FunSDK.TS("save_tip"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, null);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDataResult(boolean isSucess) {
        // Only delegates to the base class.
        super.onDataResult(isSucess);
    }

    @Override
    public ContactsContract createPresenter() {
        // This activity is passed to the presenter twice, presumably once as its context and once
        // as its view.
        return new ContactsPresenter(this, this);
    }
}
