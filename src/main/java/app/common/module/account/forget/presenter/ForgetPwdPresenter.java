package app.common.module.account.forget.presenter;

import com.sydevia.manager.countrycode.presenter.CountryCodeManager;

import app.common.module.account.forget.contract.ForgetPwdView;

/**
 * Decides how the older forgotten-password flow starts: phone numbers are supported once the
 * country list with its phone rules loads (SUPPORT_GLOBAL_TEL).
 */
public class ForgetPwdPresenter {

    public final ForgetPwdView view;

    public ForgetPwdPresenter(ForgetPwdView view) {
        this.view = view;
        CountryCodeManager.getInstance(view.getContext()).getCountryList((list, defaultCountry) ->
                view.onPhoneSupportChecked(list != null && !list.isEmpty()));
    }
}
