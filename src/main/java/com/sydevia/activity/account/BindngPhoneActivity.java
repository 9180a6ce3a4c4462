/*
 * Binds an email address or a phone number to the signed-in account in two round trips: the
 * countdown button asks FunSDK to send a verification code to the typed target, and the confirm
 * button submits that code with the same target. Each request shows a non-cancelable session
 * dialog, which OnFunSDKResult dismisses before routing the reply. A code-sent reply starts the
 * 120-tick countdown, and a bind reply closes the screen. Country data arrives later through a
 * CountryCodeManager callback that builds the country popup; until then phone numbers get the
 * plain check with no country rule. Tab state lives in the enabled flags of the two tab views: the
 * disabled tab is the selected one.
 */
package com.sydevia.activity.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.account.CountryFlagBean;
import com.mobile.lite.R;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.sydevia.manager.countrycode.presenter.CountryCodeManager;
import com.sydevia.widget.CountDownView;

import app.codec.ByteCodec;
import app.common.util.RegionUtils;
import app.core.util.NetworkUtils;
import app.alarm.push.WifiPasswordStore;
import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.core.ui.account.BindingViewCallback;
import app.core.ui.account.CountryAdapter;
import app.main.popup.SplitWndSelector;
import app.core.listener.ViewClickListener;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;

import java.util.List;

public class BindngPhoneActivity extends BaseActivity implements ViewClickListener, BindingViewCallback {
    /**
     * Trimmed text of the account field, read again on each button press; validation and the
     * choice between email and phone both work on it.
     */
    public String inputAccount;
    /**
     * Account name passed with the send and bind requests; loaded from shared preferences in
     * initData, and replaced by the decoded text of a code-sent reply only while it is null.
     */
    public String userName;
    public String sessionId;
    /**
     * Last email or phone target handed to FunSDK, kept without URL encoding so showCodeSent can
     * display it in readable form.
     */
    public String bindTarget;
    /**
     * Doubles as the get-captcha button: its view id is the one onResultCode checks, and this
     * activity is registered as its countdown listener.
     */
    public CountDownView countDownView;
    public XTitleBar titleBar;
    public EditText etAccount;
    public EditText etCaptcha;
    public Button btnOk;
    public TextView tvEmailTab, tvTelTab, tvCountryTel;
    public ButtonCheck btnCountryTel;

    public RecyclerView rvCountry;
    public LinearLayout layoutCountry;
    /**
     * Null until the country list has loaded; the country row's click handler checks for this and
     * does nothing before then.
     */
    public SplitWndSelector countryPopup;
    public CountryAdapter countryAdapter;
    public CountryCodeManager countryCodeManager;

    /**
     * Null means no country rule applies: bindPhone and sendPhoneCode then use the generic phone
     * check and send the number with no prefix.
     */
    public CountryFlagBean selectedCountry;

    public final void initTitleBar() {
        // Back resets the countdown before closing, as onDestroy and a successful bind also do.
        titleBar.setLeftClick(() -> {
            countDownView.reset();
            finish();
        });
    }

    /**
     * Acts on two ids: the confirm button binds and the countdown button requests a code; both
     * stop early with a toast when NetworkUtils reports network type 0.
     */
    @Override
    public void onResultCode(int id) {
        if (id == R.id.binding_ok_btn) {
            if (NetworkUtils.getNetworkType(this) == 0) {
                Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
                return;
            }
            inputAccount = getTrimmedText(R.id.binding_mobile).trim();

            // An empty code blocks binding; otherwise the shape of the input chooses between email
            // and phone, not the selected tab.
            if (CommonUtils.isEmpty(getTrimmedText(R.id.binding_captcha_input))) {
                Toast.makeText(this, FunSDK.TS("forget_code_null"), Toast.LENGTH_SHORT).show();
                return;
            } else if (CommonUtils.isEmail(inputAccount)) {
                bindEmail();
            } else {
                bindPhone();
            }
            return;
        }

        if (id == R.id.binding_get_captcha_btn) {
            if (NetworkUtils.getNetworkType(this) == 0) {
                Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
                return;
            }

            inputAccount = etAccount.getText().toString().trim();
            // The email tab counts as selected when its view is disabled, so on that tab any input
            // that is not an email address is refused; on the phone tab an email-shaped input
            // still goes to sendEmailCode.
            if (!tvEmailTab.isEnabled() && !CommonUtils.isEmail(inputAccount)) { // Email tab
                Toast.makeText(this, FunSDK.TS("TR_Input_Correct_Email"), Toast.LENGTH_SHORT).show();
                return;
            } else {
                if (CommonUtils.isEmail(inputAccount)) {
                    sendEmailCode();
                } else {
                    sendPhoneCode();
                }
            }
        }
    }

    public final void showCountryList() {
        layoutCountry.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the phone tab as selected by disabling it, but unlike the tab's click handler it
     * leaves the text colours and the input unchanged.
     */
    public final void selectPhoneTab() {
        tvEmailTab.setEnabled(true);
        tvTelTab.setEnabled(false);
        setViewVisibility2(R.id.layout_bind_phone_email_sel, View.VISIBLE);
        etAccount.setHint(FunSDK.TS("TR_Input_mobile_phone_number"));
    }

    @Override
    public void onCountrySelected(CountryFlagBean data) {
        if (data == null) {
            return;
        }
        selectedCountry = data;
        tvCountryTel.setText(data.getCountryNum());
    }

    @Override
    public void onTabsDisabled() {
        // Blocks switching tabs; onCountdownFinish makes both tabs clickable again.
        tvTelTab.setClickable(false);
        tvEmailTab.setClickable(false);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Dismissed first for every reply, because each request method shows this dialog as
        // non-cancelable.
        getSessionHelper().dismiss();
        // A negative arg1 is an error code and goes to ErrorMessageHelper along with the message
        // id, so no success branch runs.
        if (msg.arg1 < 0) {
            ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
            return 0;
        }

        switch (msg.what) {
            case EUIMSG.BIND_PHONE_CODE:
            case EUIMSG.BIND_EMAIL_CODE:
            case EUIMSG.PHONE_CODE: {
                // All three code-sent replies share one path: pData, decoded as UTF-8 text,
                // becomes the candidate user name for showCodeSent.
                String stringInfo = ByteCodec.decodeUtf8Text(msgContent.pData);
                showCodeSent(stringInfo);
                break;
            }
            case EUIMSG.BIND_PHONE: {
                // Both bind results end the same way: stop the countdown, show the success toast
                // and close the screen.
                countDownView.reset();
                Toast.makeText(this, FunSDK.TS("bindingSuccess"), Toast.LENGTH_SHORT).show();
                finish();
                break;
            }
            case EUIMSG.BIND_EMAIL: {
                countDownView.reset();
                Toast.makeText(this, FunSDK.TS("bindingSuccess"), Toast.LENGTH_SHORT).show();
                finish();
                break;
            }
        }
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        // initViews must run before initTitleBar and initData, because both use the fields it
        // assigns.
        setContentView(R.layout.activity_binding_phone);
        initViews();
        initTitleBar();
        initData();
    }

    @Override
    public void onPopupDismiss() {
        countryPopup.dismiss();
    }

    @Override
    public void onCountdownTick(int rCount) {
        // Posted to the main looper so the button changes on the UI thread whatever thread
        // delivers the tick; for example 87 is shown as "87" followed by the translated
        // general_second text.
        new Handler(Looper.getMainLooper()).post(() -> {
            countDownView.setEnabled(false);
            countDownView.setText(rCount + FunSDK.TS("general_second"));
        });
    }

    @Override
    public void onDestroy() {
        countDownView.reset();
        super.onDestroy();
    }

    public final void bindEmail() {
        bindTarget = inputAccount;
        String code = etCaptcha.getText().toString().trim();
        // Reached only after onResultCode found an email-shaped input, so no further format check
        // is made here, unlike bindPhone.
        FunSDK.SysBindingEmail(getFunSdkUserId(), userName, sessionId, bindTarget, code, 0);
        getSessionHelper().show();
        getSessionHelper().setCancelable(false);
        countDownView.reset();
    }

    @Override
    public void onCountdownFinish() {
        // Posted to the main looper; re-enables the button, restores the tabs that onTabsDisabled
        // locked, and puts back the get-captcha label.
        new Handler(Looper.getMainLooper()).post(() -> {
            countDownView.setEnabled(true);
            tvTelTab.setClickable(true);
            tvEmailTab.setClickable(true);
            countDownView.setText(FunSDK.TS("get_captcha"));
        });
    }

    public final void bindPhone() {
        String code = etCaptcha.getText().toString().trim();

        // Two validation paths: with country-code support off or no country chosen, the number
        // must pass the generic check and is sent bare; otherwise it must match the selected
        // country's rule.
        if (!countryCodeManager.isCountryCodeEnabled() || selectedCountry == null) {
            if (!CommonUtils.isPhoneNumber(inputAccount)) {
                Toast.makeText(this, FunSDK.TS("TR_Input_Correct_Phone_Num"), Toast.LENGTH_SHORT).show();
                return;
            }

            bindTarget = inputAccount;
            FunSDK.SysBindingPhone(getFunSdkUserId(), userName, sessionId, bindTarget, code, 0);
        } else {
            if (!CommonUtils.checkPhoneNumber(inputAccount, selectedCountry.getPhoneNumberRule())) {
                Toast.makeText(this, String.format(FunSDK.TS("TR_Phone_Number_Error"), selectedCountry.getCountryNum()), Toast.LENGTH_SHORT).show();
                return;
            }

            // Example: country number +1 and input 5550100 give bindTarget "+1:5550100"; FunSDK
            // receives the URL-encoded form, while bindTarget stays readable for the sent-to
            // label.
            bindTarget = String.format("%s:%s", selectedCountry.getCountryNum(), inputAccount);
            FunSDK.SysBindingPhone(getFunSdkUserId(), userName, sessionId, ByteCodec.urlEncode(bindTarget), code, 0);
        }
        getSessionHelper().show();
        getSessionHelper().setCancelable(false);
    }

    public final void showCodeSent(String stringInfo) {
        countDownView.setEnabled(false);
        // Starts a 120-tick countdown; the button stays disabled until onCountdownFinish enables
        // it again.
        countDownView.start(120);
        // Keeps an existing user name; only a null one is replaced by the reply text.
        if (userName == null) {
            userName = stringInfo;
        }

        setStringValue(R.id.tvSendInfo, FunSDK.TS("RegCode_Send_To") + bindTarget);
    }

    public final void sendEmailCode() {
        bindTarget = inputAccount;

        // Argument order differs from the bind call: here the target comes before the user name
        // and session id.
        FunSDK.SysSendBindingEmailCode(getFunSdkUserId(), bindTarget, userName, sessionId, 0);
        getSessionHelper().show();
        getSessionHelper().setCancelable(false);
    }

    public final void sendPhoneCode() {
        if (!countryCodeManager.isCountryCodeEnabled() || selectedCountry == null) {
            if (!CommonUtils.isPhoneNumber(inputAccount)) {
                Toast.makeText(this, FunSDK.TS("TR_Input_Correct_Phone_Num"), Toast.LENGTH_SHORT).show();
                return;
            }

            bindTarget = inputAccount;
            FunSDK.SysSendBindingPhoneCode(getFunSdkUserId(), bindTarget, userName, sessionId, 0);
        } else {
            if (!CommonUtils.checkPhoneNumber(inputAccount, selectedCountry.getPhoneNumberRule())) {
                Toast.makeText(this, String.format(FunSDK.TS("TR_Phone_Number_Error"), selectedCountry.getCountryNum()), Toast.LENGTH_SHORT).show();
                return;
            }

            bindTarget = String.format("%s:%s", selectedCountry.getCountryNum(), inputAccount);
            // The country path uses a separate SDK call that takes only the encoded target and the
            // literal "bin", without user name or session id.
            FunSDK.SysSendGlobalPhoneCode(getFunSdkUserId(), ByteCodec.urlEncode(bindTarget), "bin", 0);
        }

        getSessionHelper().show();
        getSessionHelper().setCancelable(false);
    }

    public final void initCountryRecycler(View parentView) {
        rvCountry = parentView.findViewById(R.id.recycle_register_country);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(OrientationHelper.VERTICAL);
        rvCountry.setLayoutManager(manager);
    }

    public final void hideCountryList() {
        layoutCountry.setVisibility(View.GONE);
    }

    public final void showCountryPopup(List<CountryFlagBean> listBeans, CountryFlagBean defaultCountry) {
        // Inflated with no parent; the popup built below supplies the container, and the recycler
        // view is found inside this view.
        View parentV = LayoutInflater.from(this).inflate(R.layout.item_register_pop, null);
        initCountryRecycler(parentV);

        SplitWndSelector.Builder builder = new SplitWndSelector.Builder(this);
        builder.setContentView(parentV);
        // Dismissing the popup sets the toggle button back to 0; the country row's click sets it
        // to 1 when the popup opens.
        builder.setOnDismissListener(() -> btnCountryTel.setBtnValue(0));
        builder.setSize(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        countryPopup = builder.build();

        // The adapter gets this activity as its callback, so a tapped country arrives in
        // onCountrySelected.
        countryAdapter = new CountryAdapter(getBaseContext(), listBeans, this);
        countryAdapter.refreshData();
        rvCountry.setAdapter(countryAdapter);

        selectedCountry = defaultCountry;

        btnCountryTel.setVisibility(View.VISIBLE);
        // Goes through onCountrySelected so the country label is filled; a null default leaves
        // selectedCountry null and the generic phone check in force.
        onCountrySelected(defaultCountry);
        showCountryList();
        // The phone tab is forced first; outside the default region the email-tab click below
        // switches back, which also hides the country row when country codes are enabled.
        selectPhoneTab();

        if (!RegionUtils.isDefaultRegion(this)) {
            // 非默认号码归属地 显示 邮箱分页
            if (tvEmailTab != null) {
                tvEmailTab.performClick();
            }
        }
    }

    public final void initData() {
        // Both values come from local storage; userName may later be replaced by showCodeSent only
        // if it is null.
        userName = SharedPrefsHelper.getInstance(this).getString("user_username", "");
        sessionId = WifiPasswordStore.getInstance(this).getSessionId(this);
        etAccount.requestFocus();

        countryCodeManager = CountryCodeManager.getInstance(this);
        // The popup and default country are set only when this callback fires; until then
        // countryPopup and selectedCountry stay null.
        countryCodeManager.setOnCountriesLoaded((listBeans, defaultCountry) -> {
            showCountryPopup(listBeans, defaultCountry);
        });

        if (RegionUtils.isDefaultRegion(this)) {
            // 默认号码归属地 显示 手机号码分页
            selectPhoneTab();
        }
    }

    public final void initViews() {
        titleBar = findViewById(R.id.page_title);
        etAccount = findViewById(R.id.binding_mobile);
        countDownView = findViewById(R.id.binding_get_captcha_btn);
        etCaptcha = findViewById(R.id.binding_captcha_input);
        btnOk = findViewById(R.id.binding_ok_btn);
        tvCountryTel = findViewById(R.id.tv_country_tel);
        btnCountryTel = findViewById(R.id.btn_country_tel_click);
        layoutCountry = findViewById(R.id.layout_bind_account_country);
        LinearLayout captchaLayout = findViewById(R.id.binding_captcha_view);

        tvEmailTab = findViewById(R.id.tv_register_email_tab);
        tvTelTab = findViewById(R.id.tv_register_tel_tab);
        btnOk.setOnClickListener(this);
        countDownView.setOnClickListener(this);
        countDownView.setXMCountDownListener(this);
        // Opens the popup below the country row at offset 0, 20 once it exists, and marks the
        // toggle as open.
        layoutCountry.setOnClickListener(v -> {
            if (countryPopup != null) {
                countryPopup.showAsDropDown(layoutCountry, 0, 20);
                btnCountryTel.setBtnValue(1);
            }
        });

        // Selecting the email tab disables it and enables the phone tab, swaps their text colours,
        // and clears the input so a phone number is not carried over.
        tvEmailTab.setOnClickListener(v -> {
            tvTelTab.setEnabled(true);
            tvTelTab.setTextColor(getResources().getColor(R.color.theme_color));
            tvEmailTab.setTextColor(getResources().getColor(R.color.white));
            tvEmailTab.setEnabled(false);

            etAccount.setHint(FunSDK.TS("TR_Input_E_Mail"));
            etAccount.setText("");
            // The country row matters only for phone numbers, so it is hidden here and shown again
            // by the phone tab's handler.
            if (countryCodeManager.isCountryCodeEnabled()) {
                hideCountryList();
            }
        });

        tvTelTab.setOnClickListener(v -> {
            tvTelTab.setEnabled(false);
            tvTelTab.setTextColor(getResources().getColor(R.color.white));
            tvEmailTab.setTextColor(getResources().getColor(R.color.theme_color));
            tvEmailTab.setEnabled(true);

            etAccount.setHint(FunSDK.TS("TR_Input_mobile_phone_number"));
            etAccount.setText("");
            if (countryCodeManager.isCountryCodeEnabled()) {
                showCountryList();
            }
        });
    }
}
