package app.common.module.account.forget.presenter;

import android.os.Message;
import android.text.TextUtils;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.account.CountryFlagBean;
import com.sydevia.manager.countrycode.presenter.CountryCodeManager;

import java.util.List;

import app.base.ErrorMessageHelper;
import app.base.util.CommonUtils;
import app.codec.ByteCodec;
import app.common.module.account.forget.contract.ForgetByPhoneView;

/**
 * Phone step of the older forgotten-password flow: loads the area codes with their number rules,
 * checks the number against the chosen country's rule and has a reset code sent to it.
 */
public class ForgetByPhonePresenter implements IFunSDKResult {

    public final ForgetByPhoneView view;
    public int sdkId;
    public List<CountryFlagBean> areas;
    public int selectedIndex;
    public String pendingPhone;

    public ForgetByPhonePresenter(ForgetByPhoneView view) {
        this.view = view;
        sdkId = FunSDK.GetId(sdkId, this);
        CountryCodeManager.getInstance(view.getContext()).getCountryList((list, defaultCountry) -> {
            if (list == null || list.isEmpty()) {
                view.onAreaCodesLoadFailed();
                return;
            }
            areas = list;
            String[] codes = new String[list.size()];
            selectedIndex = 0;
            for (int i = 0; i < list.size(); i++) {
                codes[i] = list.get(i).getCountryNum();
                if (list.get(i) == defaultCountry) {
                    selectedIndex = i;
                }
            }
            view.onAreaCodesLoaded(codes, defaultCountry == null ? null : defaultCountry.getCountryNum());
        });
    }

    public void selectArea(int index) {
        selectedIndex = index;
    }

    public boolean isAreaCodeEnabled() {
        return areas != null && !areas.isEmpty();
    }

    public String getAreaCode(Integer index) {
        return areas.get(index).getCountryNum();
    }

    public boolean isPhoneValid(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        if (isAreaCodeEnabled() && selectedIndex >= 0 && selectedIndex < areas.size()) {
            return CommonUtils.checkPhoneNumber(phone, areas.get(selectedIndex).getPhoneNumberRule());
        }
        return CommonUtils.isPhoneNumber(phone);
    }

    /** Has a reset code sent to phone ("area:number" with area codes); the account must exist. */
    public void checkPhone(String phone) {
        pendingPhone = phone;
        FunSDK.SysSendGlobalPhoneCode(sdkId, ByteCodec.urlEncode(phone), "fp", 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what == EUIMSG.PHONE_CODE) {
            if (msg.arg1 < 0) {
                ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
            }
            view.onPhoneChecked(pendingPhone, msg.arg1 >= 0);
        }
        return 0;
    }
}
