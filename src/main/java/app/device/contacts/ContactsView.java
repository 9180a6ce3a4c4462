/*
 * ContactsPresenter calls onDataResult(true) before onContactsLoaded, and calls onFailed only once
 * a first load has succeeded.
 */
package app.device.contacts;

import android.os.Message;

import com.lib.MsgContent;

import java.util.List;

/**
 * The doorbell contacts screen as its presenter reports to it.
 */
public interface ContactsView {
    void onContactsLoaded(List<ContactBean> contacts);

    void onSaveSuccess();

    void onDataResult(boolean isSuccess);

    void onFailed(Message msg, MsgContent msgContent, String errMsg);
}
