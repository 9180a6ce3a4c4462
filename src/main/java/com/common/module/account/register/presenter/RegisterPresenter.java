/*
 * On construction it asks CountryCodeManager for the country list and tells the view whether a
 * non-empty list arrived; the view picks the first step from that. No other state is kept.
 */
package com.common.module.account.register.presenter;

import com.sydevia.manager.countrycode.presenter.CountryCodeManager;

import com.common.module.account.register.view.RegisterView;

/**
 * Decides how the older register flow starts: with the phone step when the country list with its
 * phone rules loads (SUPPORT_GLOBAL_TEL), otherwise with the e-mail step.
 */
public class RegisterPresenter {

    public final RegisterView view;

    public RegisterPresenter(RegisterView view) {
        this.view = view;
        CountryCodeManager.getInstance(view.getContext()).getCountryList((list, defaultCountry) ->
                view.onRegisterTypeChecked(list != null && !list.isEmpty()));
    }
}
