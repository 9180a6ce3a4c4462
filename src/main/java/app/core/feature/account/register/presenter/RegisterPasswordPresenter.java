/*
 * Sends the final register request for a phone or e-mail account and passes the SDK's answer to
 * the view. Both entry points share one path, and a failure also goes to the shared error helper
 * before the view hears of it.
 */
package app.core.feature.account.register.presenter;

import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

import app.base.ErrorMessageHelper;
import app.codec.ByteCodec;
import app.core.feature.account.register.contract.RegisterPasswordView;

/**
 * Last step of the older register flow: registers the user name and password for the phone or
 * e-mail the code was sent to; the SDK checks the code.
 */
public class RegisterPasswordPresenter implements IFunSDKResult {

    public final RegisterPasswordView view;
    public int sdkId;

    public RegisterPasswordPresenter(RegisterPasswordView view) {
        this.view = view;
        // sdkId is still 0 here; the id returned is the one passed with the register request.
        sdkId = FunSDK.GetId(sdkId, this);
    }

    public void registerByPhone(String phone, String code, String userName, String password) {
        register(phone, code, userName, password);
    }

    public void registerByEmail(String email, String code, String userName, String password) {
        register(email, code, userName, password);
    }

    private void register(String account, String code, String userName, String password) {
        // User name and account are URL-encoded before sending; the password and code go as given.
        FunSDK.SysRegUserToXM(sdkId, ByteCodec.urlEncode(userName), password, code, ByteCodec.urlEncode(account), 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what == EUIMSG.REGISTER) {
            // A negative arg1 is the failure code: it is shown through the error helper and still
            // reported to the view as a failure.
            if (msg.arg1 < 0) {
                ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
            }
            view.onRegisterResult(msg.arg1 >= 0, msg.arg1);
        }
        return 0;
    }
}
