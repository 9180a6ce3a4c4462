/*
 * login sends the account name URL-encoded, with the password, through SysGetDevList. The reply
 * comes back to onSdkResult as ACCOUNT_LOGIN. A negative arg1 is reported as a failure with that
 * code. Otherwise the returned device list is stored in DataCenter before the view is told, so a
 * screen that reads the list on success already sees it.
 */
package com.xm.kotlin.account.login.presenter;

import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.main.DataCenter;
import com.xm.kotlin.account.login.contract.LoginView;

import app.codec.ByteCodec;
import lib.ui.mvp.base.BasePresenter;

/**
 * Login of the SDK sample: logs the account in with the device SDK and keeps the account's device
 * list in DataCenter for the sample's device list.
 */
public class LoginPresenter extends BasePresenter<DataCenter> {

    public final LoginView view;

    public LoginPresenter(LoginView view) {
        this.view = view;
    }

    @Override
    public DataCenter getModel() {
        return DataCenter.getInstance();
    }

    public void login(String userName, String password) {
        FunSDK.SysGetDevList(getUserId(), ByteCodec.urlEncode(userName), password, 0);
    }

    @Override
    public void onSdkResult(Message msg, MsgContent msgContent) {
        // Every other SDK message is ignored here.
        if (msg.what != EUIMSG.ACCOUNT_LOGIN) {
            return;
        }
        // A negative arg1 is the SDK error code; the stored device list is left as it was.
        if (msg.arg1 < 0) {
            view.onLoginResult(false, msg.arg1);
            return;
        }
        getModel().replaceDeviceInfos(msgContent.pData);
        view.onLoginResult(true, msg.arg1);
    }
}
