package app.common.module.account.forget.presenter;

import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

import app.base.ErrorMessageHelper;
import app.codec.ByteCodec;
import app.common.module.account.forget.contract.ForgetByEmailView;

/** E-mail step of the older forgotten-password flow: has a reset code sent to the address. */
public class ForgetByEmailPresenter implements IFunSDKResult {

    public final ForgetByEmailView view;
    public int sdkId;
    public String pendingEmail;

    public ForgetByEmailPresenter(ForgetByEmailView view) {
        this.view = view;
        sdkId = FunSDK.GetId(sdkId, this);
    }

    public void checkEmail(String email) {
        pendingEmail = email;
        FunSDK.SysSendEmailCode(sdkId, ByteCodec.urlEncode(email), "fp", 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what == EUIMSG.EMAIL_CODE) {
            if (msg.arg1 < 0) {
                ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
            }
            view.onEmailChecked(pendingEmail, msg.arg1 >= 0);
        }
        return 0;
    }
}
