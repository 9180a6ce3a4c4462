/*
 * Drives the sign-up and password-reset screens: input is checked here, then passed to FunSDK
 * calls for phone codes, e-mail links, registration, code checks and password reset. Each SDK
 * reply arrives in OnFunSDKResult, which turns it into values on the LiveData fields the screens
 * observe. The accountAction value picks the mode: 0 means registration, while null or any other
 * value means password reset, and the e-mail link, the activation check and the success text all
 * branch on it. loadCountryList fills phoneList and phoneRuleReady from a country API, and
 * isPhoneAccount only treats input as a phone number once that list is non-empty and a dialing
 * head is selected. Many getters near the end are second names for the same fields, so a write
 * through one is seen through the other.
 */
package com.sydevia.activity.account.register.viewmodel;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.mobile.lite.R;
import com.mobile.main.MyApplication;
import com.sydevia.data.CountryItem;
import com.sydevia.data.EmailResult;
import com.sydevia.data.PhoneLocalResp;
import com.sydevia.manager.request.BaseResponse;
import com.sydevia.manager.request.RequestCallBack;

import app.codec.ByteCodec;
import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.alarm.viewmodel.BaseViewModel;
import app.dialog.DialogHelper;
import app.core.net.api.ApiFactory;
import app.core.net.api.CountryApi;
import app.core.net.api.UrlBuilder;
import app.core.stats.EventTracker;
import app.core.stats.TrackEvent;
import app.misc.CountryManager;
import app.misc.LanguageUtils;
import app.core.util.NetworkUtils;
import app.misc.PasswordUtils;
import app.misc.TipDialogHelper;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public final class RegisterViewModel extends BaseViewModel implements IFunSDKResult {
    /**
     * Has three states: null until a country list body arrives, FALSE for an empty list, TRUE
     * otherwise. Only TRUE lets isPhoneAccount accept phone input.
     */
    public final MutableLiveData<Boolean> phoneRuleReady = new MutableLiveData<>();

    /**
     * loadCountryList clears and refills this list in place, so the references returned by
     * getPhoneList and getPhoneLocalList stay the same object.
     */
    public final List<PhoneLocalResp> phoneList = new ArrayList();

    /**
     * Its head is the dialing prefix joined to phone numbers and put into error texts. Its rule,
     * turned into a string, is the pattern handed to CommonUtils.isPhoneValid.
     */
    public final MutableLiveData<PhoneLocalResp> selectedPhone = new MutableLiveData<>();

    public final MutableLiveData<String> errorMessage = new MutableLiveData<>();

    public final MutableLiveData<Boolean> passwordInvalid = new MutableLiveData<>();

    public final MutableLiveData<Boolean> verifyStepShown = new MutableLiveData<>();

    public final MutableLiveData<Boolean> passwordMismatch = new MutableLiveData<>();

    public final MutableLiveData<Boolean> loading = new MutableLiveData<>();

    /**
     * Set TRUE on a PHONE_CODE success reply, and set FALSE by any failed reply except the two
     * activation checks.
     */
    public final MutableLiveData<Boolean> emailStepVisible = new MutableLiveData<>();

    public final MutableLiveData<Boolean> phoneCodeSent = new MutableLiveData<>();

    public final MutableLiveData<Boolean> emailCodeSent = new MutableLiveData<>();

    /**
     * Holds the id taken from an e-mail link reply; checkAccountActivated sends it with either
     * activation check.
     */
    public final MutableLiveData<String> userId = new MutableLiveData<>();

    /**
     * Length of one resend countdown in seconds, and also the tick index at which startCountdown
     * stops.
     */
    public final long countdownTotal = 120;

    public final MutableLiveData<Long> countdownSeconds = new MutableLiveData<>();

    public final MutableLiveData<Boolean> registerSuccess = new MutableLiveData<>();

    public final MutableLiveData<CountryItem> selectedCountry = new MutableLiveData<>();

    /**
     * 0 selects registration; null or any other value selects reset in registerByEmail,
     * checkAccountActivated and OnFunSDKResult.
     */
    public final MutableLiveData<Integer> accountAction = new MutableLiveData<>();

    public final MutableLiveData<Boolean> passwordVisible = new MutableLiveData<>();

    /**
     * In this initializer this.sdkId still reads its default 0. GetId receives that value together
     * with this, the IFunSDKResult whose OnFunSDKResult handles replies, and every FunSDK request
     * below passes the returned id.
     */
    public int sdkId = FunSDK.GetId(this.sdkId, this);

    public Disposable timer;

    /**
     * Bound to the looper of the thread that builds the view model; here it only runs retryTask.
     */
    public final Handler handler = new Handler(Looper.myLooper());

    // 重新检查账号是否已激活
    public final Runnable retryTask = () -> checkAccountActivated();

    // type 默认为 "re"
    public static void sendPhoneVerifyCodeDefault(RegisterViewModel registerViewModel, String username, String phoneCode, String type, int mask, Object obj) {
        // Only bit 4 of mask is read, and it replaces type with "re". submitRegister passes a null
        // type with mask 4, so its phone codes always go out as "re"; obj is ignored.
        if ((mask & 4) != 0) {
            type = "re";
        }
        registerViewModel.sendPhoneVerifyCode(username, phoneCode, type);
    }

    public final MutableLiveData<Boolean> getPasswordMismatch() {
        return this.passwordMismatch;
    }

    public final MutableLiveData<Boolean> getPhoneRuleReady() {
        return this.phoneRuleReady;
    }

    /**
     * Returns false when the rule list is not ready, when the text fails isPhoneNumber, or when no
     * head is selected. Callers then treat the input as an e-mail address.
     */
    public final boolean isPhoneAccount(String accountString) {
        PhoneLocalResp phoneLocalResp;
        if (Boolean.TRUE.equals(this.phoneRuleReady.getValue()) && PasswordUtils.isPhoneNumber(accountString) && (!TextUtils.isEmpty((phoneLocalResp = this.selectedPhone.getValue()) == null ? null : phoneLocalResp.head))) {
            return true;
        }
        return false;
    }

    /**
     * Reads the JSON stored under "RegisterCountryItem", parses it with Gson and normalizes it
     * through CountryManager. Any exception in these steps yields null, which loadCountryList
     * treats as no saved country.
     */
    public final CountryItem loadSavedCountry() {
        try {
            String textCountry = SharedPrefsHelper.getInstance(MyApplication.getContext()).getString("RegisterCountryItem", "");
            Gson gson = new Gson();
            CountryItem countryItem = gson.fromJson(textCountry, CountryItem.class);
            return CountryManager.INSTANCE.normalize(countryItem);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 函数的用途是验证输入的密码是否符合一定的规则
     *
     * @param et EditText 输入框
     */
    public final boolean isPasswordInputValid(EditText et) {
        // Reads the current text on each call and applies the same rule that updatePasswordColor
        // uses for coloring.
        return PasswordUtils.isPasswordValid(et.getText().toString());
    }

    /**
     * Either result returns through OnFunSDKResult. There a failed check reposts retryTask after
     * 2000 ms, which calls this method again, so the checks repeat until a success reply arrives
     * or onCleared removes the task.
     */
    public final void checkAccountActivated() {
        new EventTracker(TrackEvent.REGISTER_EMAIL_SEND).put("email_link_args", this.userId.getValue()).report();
        if (this.accountAction.getValue() == null || this.accountAction.getValue().intValue() != 0) {
            FunSDK.SysCheckResetPasswordIsActivated(this.sdkId, this.userId.getValue(), 0);
        } else {
            FunSDK.SysCheckUserIsActivated(this.sdkId, this.userId.getValue(), 0);
        }
    }

    /**
     * loading stays TRUE until any reply comes back, because OnFunSDKResult clears it first. The
     * user name is URL-encoded before it is sent, while the tracker gets it raw.
     */
    public final void registerByPhone(String username, String code, String password) {
        this.loading.postValue(Boolean.TRUE);
        new EventTracker(TrackEvent.REGISTER_BY_PHONE).put("accountName", username).put("code", code).report();
        FunSDK.SysRegUserToXM(this.sdkId, "", password, code, ByteCodec.urlEncode(username), 0);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty name, phone or e-mail
     * format, empty password, confirmation match, password rules, then password equal to the name.
     * Only input that passes every check reaches the SDK.
     */
    public final void submitRegister(BaseActivity activity, String userName, String password, String passwordConfirm) {
        // Works as a flag: it stays 1 for phone input and the e-mail branch sets it to 0, and its
        // value picks the final request.
        int phoneHead = 1;
        if (StringUtils.isStringNULL(userName)) {
            this.errorMessage.postValue(FunSDK.TS("fill_Info"));
            return;
        }
        if (isPhoneAccount(userName)) {
            PhoneLocalResp phoneBean = this.selectedPhone.getValue();
            String rex;
            Object rule;
            // A missing selection or rule leaves the pattern null; how that is judged is up to
            // CommonUtils.isPhoneValid.
            if (phoneBean != null && (rule = phoneBean.rule) != null) {
                rex = rule.toString();
            } else {
                rex = null;
            }
            boolean phone = CommonUtils.isPhoneValid(userName, rex);
            if (!phone) {
                MutableLiveData<String> mutableLiveData = this.errorMessage;
                String format = FunSDK.TS("TR_Phone_Number_Error");
                Object[] ot = new Object[1];
                PhoneLocalResp position = this.selectedPhone.getValue();
                ot[0] = position != null ? position.head : null;
                // TR_Phone_Number_Error is a format text that takes the selected head as its only
                // argument.
                String dialog = String.format(format, Arrays.copyOf(ot, 1));
                mutableLiveData.postValue(dialog);
                return;
            }
        } else {
            boolean user = CommonUtils.isEmailValid(userName);
            if (!user) {
                this.errorMessage.postValue(FunSDK.TS("TR_Input_Correct_Email"));
                return;
            }
            phoneHead = 0;
        }
        if (StringUtils.isStringNULL(password)) {
            this.errorMessage.postValue(FunSDK.TS("EE_ACCOUNT_PASSWORD_IS_EMPTY"));
            return;
        }
        // The match check runs before the rule check. A password that breaks the rules and also
        // differs from its confirmation therefore reports pass_notsame only.
        boolean same = StringUtils.contrast(password, passwordConfirm);
        if (!same) {
            this.errorMessage.postValue(FunSDK.TS("pass_notsame"));
            this.passwordMismatch.postValue(Boolean.TRUE);
            return;
        }
        // 验证密码的合法性
        if (!PasswordUtils.isPasswordValid(password)) {
            this.passwordInvalid.postValue(Boolean.TRUE);
            return;
        }
        // A password equal to the user name is rejected and also raises passwordMismatch, so the
        // screen highlights it the same way as a mismatch.
        boolean samePass = StringUtils.contrast(userName, password);
        if (samePass) {
            this.errorMessage.postValue(FunSDK.TS("pwd_same_username"));
            this.passwordMismatch.postValue(Boolean.TRUE);
            return;
        }
        // Phone input only asks for a code here, while e-mail input sends the link request with
        // the password.
        if (phoneHead != 0) {
            PhoneLocalResp phoneResp = this.selectedPhone.getValue();
            sendPhoneVerifyCodeDefault(this, userName, phoneResp == null ? null : phoneResp.head, null, 4, null);
        } else {
            registerByEmail(userName, password);
        }
    }

    /**
     * In register mode the password travels with the link request. In reset mode it is not sent,
     * which is why requestVerifyCode can pass an empty one.
     */
    public final void registerByEmail(String email, String password) {
        this.loading.postValue(Boolean.TRUE);
        new EventTracker(TrackEvent.REGISTER_BY_EMAIL_VF_CODE).put("email", email).report();
        if (this.accountAction.getValue() == null || this.accountAction.getValue().intValue() != 0) {
            FunSDK.SysSendEmailLinkToResetPassword(this.sdkId, email, 0);
        } else {
            FunSDK.SysSendEmailLinkToRegisterUser(this.sdkId, email, password, 0);
        }
    }

    /**
     * Joins head and number with a colon: head "44" and name "7700900000" give "44:7700900000". A
     * null head sends the name alone, and a null name becomes "null" through String.valueOf.
     */
    public final void sendPhoneVerifyCode(String username, String phoneCode, String type) {
        String format;
        if (phoneCode != null) {
            String format2 = String.format("%s:%s", Arrays.copyOf(new Object[]{phoneCode, username}, 2));
            format = format2;
        } else {
            format = String.valueOf(username);
        }
        this.loading.postValue(Boolean.TRUE);
        new EventTracker(TrackEvent.REGISTER_BY_PHONE_VF_CODE).put("phoneNum", format).put("type", type).report();
        // The joined text is URL-encoded only for the SDK call; the tracker records it unencoded.
        FunSDK.SysSendGlobalPhoneCode(this.sdkId, ByteCodec.urlEncode(format), type, 0);
    }

    /**
     * Calling stopCountdown first ends any earlier timer and shows 0. The first tick comes after
     * one second with index 0 and posts 120, and each later second posts one less.
     */
    public final void startCountdown() {
        stopCountdown();
        this.timer = Observable.interval(1L, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(index -> {
            // At index 120 the timer is disposed and 0 is posted, then the next line posts 120 -
            // 120 = 0 again, so the count ends at 0.
            if (index != null && index.longValue() == this.countdownTotal) {
                stopCountdown();
            }
            this.countdownSeconds.postValue(this.countdownTotal - index);
        });
    }

    /**
     * The field keeps the disposed timer. Posting 0 resets the display even when no timer was
     * running.
     */
    public final void stopCountdown() {
        Disposable disposable2 = this.timer;
        if (disposable2 != null) {
            disposable2.dispose();
        }
        this.countdownSeconds.postValue(0L);
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        // Runs before any branch, so every reply, success or failure, hides the spinner.
        this.loading.postValue(Boolean.FALSE);
        int msgID = message.what;
        // A negative arg1 marks a failed request. Failures other than the activation checks go to
        // ErrorMessageHelper, hide the e-mail step, post an empty message and report the codes.
        if (message.arg1 < 0) {
            if (msgID != EUIMSG.USER_ACTIVATED && msgID != EUIMSG.RESET_ACTIVATED) {
                ErrorMessageHelper.getInstance().handleError(message.what, message.arg1, msgContent.str, false);
                this.emailStepVisible.postValue(Boolean.FALSE);
                this.errorMessage.postValue("");
                new EventTracker(TrackEvent.REGISTER_SUBMIT_ERROR).put("error_code", "" + message.arg1).put("request_code", "" + message.what).report();
                return 0;
            }
            // 激活检查失败时，2秒后重试
            this.handler.removeCallbacks(this.retryTask);
            // Removing first keeps at most one retry pending when failure replies arrive close
            // together.
            this.handler.postDelayed(this.retryTask, 2000L);
            return 0;
        }
        // A success reply whose what value matches no case only clears loading.
        switch (msgID) {
            case EUIMSG.REGISTER:
                TipDialogHelper.showTip(FunSDK.TS("Register_Success"));
                this.registerSuccess.postValue(Boolean.TRUE);
                break;
            case 5015:
                this.phoneCodeSent.postValue(Boolean.TRUE);
                break;
            case EUIMSG.EMAIL_CODE:
                this.emailCodeSent.postValue(Boolean.TRUE);
                break;
            case EUIMSG.CHECK_RESET_CODE:
                this.verifyStepShown.postValue(Boolean.TRUE);
                break;
            case EUIMSG.RESET_PASSWORD:
                TipDialogHelper.showTip(FunSDK.TS("Register_Success"));
                this.registerSuccess.postValue(Boolean.TRUE);
                break;
            case EUIMSG.PHONE_CODE:
                this.emailStepVisible.postValue(Boolean.TRUE);
                break;
            case EUIMSG.EMAIL_REGISTER_LINK:
            case EUIMSG.EMAIL_RESET_LINK:
                // In register mode the reply text itself is the user id. In reset mode it is
                // parsed as EmailResult JSON, and a parse failure is only logged, leaving userId
                // as it was.
                if (this.accountAction.getValue() != null && this.accountAction.getValue().intValue() == 0) {
                    this.userId.postValue(msgContent.str);
                    break;
                } else {
                    try {
                        EmailResult result = new Gson().fromJson(msgContent.str, EmailResult.class);
                        this.userId.postValue(result.getUserId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            case EUIMSG.USER_ACTIVATED:
            case EUIMSG.RESET_ACTIVATED:
                // Stops the polling, then picks the tip text by mode before reporting success.
                this.handler.removeCallbacks(this.retryTask);
                if (this.accountAction.getValue() == null || this.accountAction.getValue().intValue() != 0) {
                    TipDialogHelper.showTip(FunSDK.TS("Reset_S"));
                } else {
                    TipDialogHelper.showTip(FunSDK.TS("Register_Success"));
                }
                this.registerSuccess.postValue(Boolean.TRUE);
                break;
        }
        return 0;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Disposing the timer and dropping any pending retry means neither runs after the view
        // model is cleared.
        stopCountdown();
        this.handler.removeCallbacks(this.retryTask);
    }

    public final void updatePasswordColor(EditText et) {
        // A valid password gets the resource gray; an invalid one gets -65536, which is the ARGB
        // value 0xFFFF0000, opaque red.
        et.setTextColor((PasswordUtils.isPasswordValid(et.getText().toString()) ? et.getContext().getResources().getColor(R.color.color_8A8A8A) : -65536));
    }

    public final void verifyResetCode(String format, String code) {
        // Codes shorter than six characters are rejected, so "12345" fails and "123456" passes;
        // longer codes are sent whole.
        if (TextUtils.isEmpty(code) || code.length() < 6) {
            this.errorMessage.postValue(FunSDK.TS("input_code"));
            return;
        }
        this.loading.postValue(Boolean.TRUE);
        // A CHECK_RESET_CODE success reply then sets verifyStepShown.
        FunSDK.CheckResetCodeXM(this.sdkId, ByteCodec.urlEncode(format), code, 0);
    }

    /**
     * Applies the same phone or e-mail rule as submitRegister, but only returns the result and
     * posts nothing.
     */
    public final boolean isAccountValid(String account) {
        if (account == null) {
            return false;
        }
        if (isPhoneAccount(account)) {
            PhoneLocalResp selectedPhoneValue = this.selectedPhone.getValue();
            String rex = null;
            if (selectedPhoneValue != null) {
                Object obj = selectedPhoneValue.rule;
                if (obj != null) {
                    rex = obj.toString();
                }
            }
            return CommonUtils.isPhoneValid(account, rex);
        }
        return CommonUtils.isEmailValid(account);
    }

    /**
     * Failures are posted, while clearing uses setValue, which LiveData only allows on the main
     * thread.
     */
    public final void checkAccountInput(String account) {
        if (StringUtils.isStringNULL(account)) {
            this.errorMessage.postValue(FunSDK.TS("fill_Info"));
            return;
        }
        if (isPhoneAccount(account)) {
            // Used only as the size of the one-element format argument array.
            int area = 1;
            PhoneLocalResp bean = this.selectedPhone.getValue();
            Object ob = bean == null ? null : bean.rule;
            String rex = ob == null ? null : ob.toString();
            if (!CommonUtils.isPhoneValid(account, rex)) {
                MutableLiveData<String> mutableLiveData = this.errorMessage;
                String formatPhone = FunSDK.TS("TR_Phone_Number_Error");
                Object[] ot = new Object[area];
                PhoneLocalResp head = this.selectedPhone.getValue();
                ot[0] = head == null ? null : head.head;
                String msg = String.format(formatPhone, Arrays.copyOf(ot, area));
                mutableLiveData.postValue(msg);
            } else {
                this.errorMessage.setValue("");
            }
        } else {
            if (!CommonUtils.isEmailValid(account)) {
                this.errorMessage.postValue(FunSDK.TS("TR_Input_Correct_Email"));
            } else {
                this.errorMessage.setValue("");
            }
        }
    }

    public final void requestVerifyCode(BaseActivity activity, String userName) {
        // A network type of 0 shows a feedback dialog and posts no error message.
        if (NetworkUtils.getNetworkType(activity) == 0) {
            DialogHelper.showFeedbackDialog(activity, FunSDK.TS("net_disabled"), false);
            return;
        }
        if (StringUtils.isStringNULL(userName)) {
            this.errorMessage.postValue(FunSDK.TS("fill_Info"));
            return;
        }
        boolean phoneAccount = false;
        if (isPhoneAccount(userName)) {
            PhoneLocalResp phoneBean = this.selectedPhone.getValue();
            String rex;
            Object rule;
            if (phoneBean != null && (rule = phoneBean.rule) != null) {
                rex = rule.toString();
            } else {
                rex = null;
            }
            boolean phone = CommonUtils.isPhoneValid(userName, rex);
            if (!phone) {
                MutableLiveData<String> mutableLiveData = this.errorMessage;
                String format = FunSDK.TS("TR_Phone_Number_Error");
                Object[] si = new Object[1];
                PhoneLocalResp head = this.selectedPhone.getValue();
                si[0] = head == null ? null : head.head;
                String dialog = String.format(format, Arrays.copyOf(si, 1));
                mutableLiveData.postValue(dialog);
                return;
            }
            phoneAccount = true;
        } else if (!CommonUtils.isEmailValid(userName)) {
            this.errorMessage.postValue(FunSDK.TS("TR_Input_Correct_Email"));
            return;
        }
        // Phone input requests a code of type "fp". E-mail input goes through registerByEmail with
        // an empty password, which in reset mode asks for the reset link.
        if (phoneAccount) {
            PhoneLocalResp phoneResp = this.selectedPhone.getValue();
            sendPhoneVerifyCode(userName, phoneResp == null ? null : phoneResp.head, "fp");
        } else {
            registerByEmail(userName, "");
        }
    }

    /**
     * 验证密码的合法性并重置密码
     *
     * @param password 密码
     * @param passwordConfirm 确认密码
     */
    public final void resetPassword(BaseActivity activity, String userName, String code, String password, String passwordConfirm) {
        // Errors here use setValue, so this must run on the main thread. The code is only checked
        // for presence; the reset call carries the URL-encoded name and the password, and
        // verifyResetCode is the method that sends a code for checking.
        if (TextUtils.isEmpty(code)) {
            this.errorMessage.setValue(FunSDK.TS("EE_ACCOUNT_VERIFICATION_CODE_IS_EMPTY"));
            return;
        }
        if (StringUtils.isStringNULL(password)) {
            this.errorMessage.setValue(FunSDK.TS("EE_ACCOUNT_PASSWORD_IS_EMPTY"));
            return;
        }
        if (!StringUtils.contrast(password, passwordConfirm)) {
            this.errorMessage.setValue(FunSDK.TS("pass_notsame"));
            this.passwordMismatch.postValue(Boolean.TRUE);
            return;
        }
        if (!PasswordUtils.isPasswordValid(password)) {
            this.passwordInvalid.postValue(Boolean.TRUE);
            return;
        }
        // Clears any earlier message before the request starts.
        this.errorMessage.postValue("");
        this.loading.postValue(Boolean.TRUE);
        FunSDK.ResetPwdXM(this.sdkId, ByteCodec.urlEncode(userName), password, 0);
    }

    public final List<PhoneLocalResp> getPhoneList() {
        return this.phoneList;
    }

    public final MutableLiveData<String> getUserId2() {
        return this.userId;
    }

    public final MutableLiveData<String> getErrorMessage() {
        return this.errorMessage;
    }

    public final MutableLiveData<Boolean> getEmailCodeSent() {
        return this.emailCodeSent;
    }

    public final MutableLiveData<Integer> getAccountAction() {
        return this.accountAction;
    }

    public final MutableLiveData<Boolean> getLoading() {
        return this.loading;
    }

    public final MutableLiveData<Boolean> getVerifyStepShown() {
        return this.verifyStepShown;
    }

    public final MutableLiveData<Boolean> getPasswordInvalid() {
        return this.passwordInvalid;
    }

    public final MutableLiveData<Boolean> getRegisterSuccess() {
        return this.registerSuccess;
    }

    public final MutableLiveData<PhoneLocalResp> getSelectedPhone() {
        return this.selectedPhone;
    }

    public final MutableLiveData<CountryItem> getSelectedCountry() {
        return this.selectedCountry;
    }

    /**
     * The callback is tied to the activity lifecycle through RequestCallBack. loading is set
     * before the call is queued and cleared in onFinish.
     */
    public final void loadCountryList(BaseActivity activity) {
        CountryApi countryApi = ApiFactory.create(CountryApi.class);
        String currentLanguage = LanguageUtils.getCurrentLanguage();
        retrofit2.Call call = countryApi.getCountryList(UrlBuilder.build(currentLanguage), currentLanguage, CommonUtils.getAppLanguage());
        this.loading.postValue(Boolean.TRUE);
        call.enqueue(new RequestCallBack(activity.getLifecycle()) {
            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish clears the spinner, which is why onError has nothing to undo.
                RegisterViewModel.this.getLoading().postValue(Boolean.FALSE);
            }

            @Override
            public void onSuccess(Response response) {
                List<PhoneLocalResp> list;
                Object ob;
                // A null response or body leaves the list null, which skips the default-country
                // search and the list refill.
                if (response != null && (ob = response.body()) != null) {
                    list = (List) ((BaseResponse) ob).getData();
                } else {
                    list = null;
                }
                CountryItem countryItem = RegisterViewModel.this.loadSavedCountry();
                // A saved country takes priority. Otherwise each item marked def is posted, and
                // since postValue delivers only the latest pending value, the last such item
                // usually wins.
                if (countryItem == null) {
                    if (list != null) {
                        for (PhoneLocalResp item : list) {
                            if (item.def) {
                                CountryManager countryManager = CountryManager.INSTANCE;
                                CountryItem country = countryManager.toCountryItem(item);
                                RegisterViewModel.this.getSelectedCountry().postValue(country);
                            }
                        }
                    }
                } else {
                    RegisterViewModel.this.getSelectedCountry().postValue(countryItem);
                }
                // A null list leaves the previous phone rules in place.
                if (list != null) {
                    RegisterViewModel.this.getPhoneList().clear();
                    RegisterViewModel.this.getPhoneList().addAll(list);
                }
                // 获取国家支持的手机号规则
                RegisterViewModel.this.getPhoneRuleReady().postValue(list != null ? Boolean.valueOf(!list.isEmpty()) : null);
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    public final MutableLiveData<Boolean> getPhoneCodeSent() {
        return this.phoneCodeSent;
    }

    public final MutableLiveData<Long> getCountdownSeconds() {
        return this.countdownSeconds;
    }

    public final MutableLiveData<Boolean> getEmailStepVisible() {
        return this.emailStepVisible;
    }

    // The names under which the register, code and e-mail link screens reach the state above.

    public final MutableLiveData<Boolean> getPasswordVisible() {
        return this.passwordVisible;
    }

    /**
     * Same field as getSelectedPhone.
     */
    public final MutableLiveData<PhoneLocalResp> getPhoneLocal() {
        return this.selectedPhone;
    }

    /**
     * Same list as getPhoneList.
     */
    public final List<PhoneLocalResp> getPhoneLocalList() {
        return this.phoneList;
    }

    /**
     * Same field as getPhoneRuleReady, so only TRUE enables phone input.
     */
    public final MutableLiveData<Boolean> getSupportPhoneRegister() {
        return this.phoneRuleReady;
    }

    /**
     * Same field as getPasswordInvalid; submitRegister and resetPassword set it TRUE when the
     * password breaks the rules.
     */
    public final MutableLiveData<Boolean> getShowPasswordRule() {
        return this.passwordInvalid;
    }

    /**
     * Same field as getShowPasswordRule.
     */
    public final MutableLiveData<Boolean> getPasswordRuleVisible() {
        return this.passwordInvalid;
    }

    /**
     * Same field as getPasswordMismatch, raised on a confirmation mismatch and when the password
     * equals the user name.
     */
    public final MutableLiveData<Boolean> getPasswordRuleError() {
        return this.passwordMismatch;
    }

    /**
     * Same field as getPasswordRuleError.
     */
    public final MutableLiveData<Boolean> getPasswordRuleWarning() {
        return this.passwordMismatch;
    }

    /** True once a phone code was sent (reply 5082). */
    public final MutableLiveData<Boolean> getPhoneCodeReady() {
        // Returns emailStepVisible, which a PHONE_CODE success sets TRUE and most failures set
        // FALSE.
        return this.emailStepVisible;
    }

    /**
     * Same field as getPhoneCodeReady.
     */
    public final MutableLiveData<Boolean> getCodeSent() {
        return this.emailStepVisible;
    }

    /** True once the reset code was accepted (reply 5041): the new password can be sent. */
    public final MutableLiveData<Boolean> getSubmitRequest() {
        // Returns verifyStepShown, which a CHECK_RESET_CODE success sets.
        return this.verifyStepShown;
    }

    /** The user id that the e-mailed link activates. */
    public final MutableLiveData<String> getEmailLinkCode() {
        // Same field as getUserId2.
        return this.userId;
    }

    public final MutableLiveData<Integer> getAccountType() {
        // Same field as getAccountAction, so the mode rule for 0 applies here too.
        return this.accountAction;
    }

    public final MutableLiveData<Long> getResendCountdown() {
        // Same field as getCountdownSeconds.
        return this.countdownSeconds;
    }

    public final CountryItem getSavedCountry() {
        // Reads and parses the stored preference again on each call; no result is cached.
        return loadSavedCountry();
    }

    public final void initData(BaseActivity activity) {
        // Only starts the country list load.
        loadCountryList(activity);
    }

    public final void checkPasswordInput(EditText et) {
        // Same as validateInput.
        updatePasswordColor(et);
    }

    public final void validateInput(EditText et) {
        // Same as checkPasswordInput.
        updatePasswordColor(et);
    }

    public final boolean isPasswordValid(EditText et) {
        // Delegates to isPasswordInputValid.
        return isPasswordInputValid(et);
    }

    public final void checkAccount(String account) {
        // Delegates to checkAccountInput.
        checkAccountInput(account);
    }

    public final void register(BaseActivity activity, String userName, String password, String passwordConfirm) {
        // The four-argument form runs the registration flow through submitRegister.
        submitRegister(activity, userName, password, passwordConfirm);
    }

    public final void register(BaseActivity activity, String userName, String code, String password, String passwordConfirm) {
        // The five-argument form takes a code and runs the reset flow through resetPassword
        // instead.
        resetPassword(activity, userName, code, password, passwordConfirm);
    }

    public final void checkVerificationCode(String account, String code) {
        // The account comes first, then the code.
        verifyResetCode(account, code);
    }

    public final void sendVerificationCode(String username, String phoneCode, String type) {
        // Sends the type exactly as given, with no default.
        sendPhoneVerifyCode(username, phoneCode, type);
    }

    public static void sendCode$default(RegisterViewModel registerViewModel, String username, String phoneCode, String type, int mask, Object obj) {
        // Uses the same mask rule, where bit 4 forces type "re".
        sendPhoneVerifyCodeDefault(registerViewModel, username, phoneCode, type, mask, obj);
    }
}
