/*
 * The constructor registers with FunSDK and loads the country list asynchronously; the callback
 * keeps the list, finds the default country's index and pushes the codes to the view. The picker
 * reports choices through onCountrySelected, and isValidPhone checks a number against the chosen
 * country's rule. submitPhone sends the code request, and OnFunSDKResult relays the answer with
 * the remembered number. The country-dependent checks use the list only once it has loaded.
 */
package com.app.feature.account.register.presenter;

import android.os.Message;
import android.text.TextUtils;

import com.app.feature.account.register.contract.RegisterPhoneView;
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

/**
 * Phone step of the older register flow: loads the area codes with their number rules, checks
 * the number against the chosen country's rule and has a registration code sent to it.
 */
public class RegisterPhonePresenter implements IFunSDKResult {

    public final RegisterPhoneView view;
    public int sdkId;
    public List<CountryFlagBean> countries;
    /**
     * The index into countries of the chosen area code. It starts at the default country's index,
     * or at 0 when the default is not in the list.
     */
    public int selectedIndex;
    public String pendingPhone;

    public RegisterPhonePresenter(RegisterPhoneView view) {
        this.view = view;
        sdkId = FunSDK.GetId(sdkId, this);
        CountryCodeManager.getInstance(view.getContext()).getCountryList((list, defaultCountry) -> {
            // An empty or missing list is reported as no network and leaves countries null, so
            // isValidPhone falls back to the generic check.
            if (list == null || list.isEmpty()) {
                view.onNetworkUnavailable();
                return;
            }
            countries = list;
            String[] codes = new String[list.size()];
            selectedIndex = 0;
            for (int i = 0; i < list.size(); i++) {
                codes[i] = list.get(i).getCountryNum();
                // Matched by identity, so the default must be the same object as the list entry.
                if (list.get(i) == defaultCountry) {
                    selectedIndex = i;
                }
            }
            view.onCountryCodesLoaded(codes, defaultCountry == null ? null : defaultCountry.getCountryNum());
        });
    }

    public void onCountrySelected(int index) {
        selectedIndex = index;
    }

    public boolean hasCountryCode() {
        return countries != null && !countries.isEmpty();
    }

    public String getCountryCode(int index) {
        // Precondition: hasCountryCode() is true and index lies within the list.
        return countries.get(index).getCountryNum();
    }

    /** Checked against the chosen country's rule, or as any phone number without area codes. */
    public boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // A selection outside the list also falls back to the generic phone check.
        if (hasCountryCode() && selectedIndex >= 0 && selectedIndex < countries.size()) {
            return CommonUtils.checkPhoneNumber(phone, countries.get(selectedIndex).getPhoneNumberRule());
        }
        return CommonUtils.isPhoneNumber(phone);
    }

    /** Has a registration code sent to phone ("area:number" with area codes). */
    public void submitPhone(String phone) {
        pendingPhone = phone;
        FunSDK.SysSendGlobalPhoneCode(sdkId, ByteCodec.urlEncode(phone), "re", 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what == EUIMSG.PHONE_CODE) {
            if (msg.arg1 < 0) {
                ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
            }
            view.onSendResult(pendingPhone, msg.arg1 >= 0);
        }
        return 0;
    }
}
