/*
 * submitEmail remembers the address and asks FunSDK to send the code. The SDK answers through
 * OnFunSDKResult, which reports the remembered address and the outcome to the view.
 */
package com.app.feature.account.register.presenter;

import android.os.Message;

import com.app.feature.account.register.contract.RegisterEmailView;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

import app.base.ErrorMessageHelper;
import app.codec.ByteCodec;

/** E-mail step of the older register flow: has a registration code sent to the address. */
public class RegisterEmailPresenter implements IFunSDKResult {

    public final RegisterEmailView view;
    public int sdkId;
    public String pendingEmail;

    public RegisterEmailPresenter(RegisterEmailView view) {
        this.view = view;
        // Registers this object with FunSDK so it receives results; the id is passed with every
        // request.
        sdkId = FunSDK.GetId(sdkId, this);
    }

    public void submitEmail(String email) {
        pendingEmail = email;
        FunSDK.SysSendEmailCode(sdkId, ByteCodec.urlEncode(email), "re", 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what == EUIMSG.EMAIL_CODE) {
            if (msg.arg1 < 0) {
                // ErrorMessageHelper shows the error, and the view still gets the outcome as
                // false.
                ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
            }
            view.onSendResult(pendingEmail, msg.arg1 >= 0);
        }
        return 0;
    }
}
