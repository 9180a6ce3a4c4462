/*
 * LoginPresenter drives the login screen through this view. It reports a started, successful or
 * failed login, offers the country list and the chosen country, and asks for a repeated
 * third-party login. It also asks whether the activity is finishing and whether auto-login is
 * checked.
 */
package app.main.ui.account.login.view;

import android.content.Context;

import com.lib.sdk.bean.account.CountryFlagBean;
import com.sydevia.data.CountryItem;

import java.util.List;

/**
 * The login screen as LoginPresenter sees it.
 */
public interface LoginView {

    Context getContext();

    void onLoginStarted();

    /** Login finished: the device list is loaded. */
    void onLoginSuccess();

    void onFailure();

    /**
     * A login request failed with this SDK error code; true when the screen dealt with it, false
     * to let the standard error message show.
     */
    boolean onLoginFailed(int msgId);

    boolean isActivityFinishing();

    /** The country list (null when country codes are not used) and the default country. */
    void showCountryList(List<CountryFlagBean> listFlag, CountryFlagBean defaultCountry);

    void onCountrySelected(CountryFlagBean countryFlagBean, CountryItem countryItem);

    /** Run the third-party login of this last-login type again. */
    void onRelogin(int loginType);

    boolean isAutoLoginChecked();
}
