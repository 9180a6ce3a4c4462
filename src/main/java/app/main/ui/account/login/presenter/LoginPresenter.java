/*
 * LoginPresenter drives the login screen: it registers with FunSDK under one handle, starts
 * account, third-party, local and AP-mode logins, and handles every reply for that handle in
 * OnFunSDKResult, which branches on the sign of arg1 and on message.what. The fields act as state
 * shared between a request and its later reply: credentials and third-party ids for retries,
 * thirdPartyLogin for choosing how saveLoginInfo stores the account, and deviceInfo, which the AP
 * search creates and later steps fill. The constructor runs initState, initData should run before
 * login so the country prefix and the autoLogin flag are known, and release unregisters the
 * handle. A successful account login goes through saveLoginInfo. The AP path goes search,
 * random-credential lookup, SysAddDevice and DEV_ADD, and each of those ends in
 * view.onLoginSuccess.
 */
package app.main.ui.account.login.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.account.CountryFlagBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.sydevia.data.CountryItem;
import com.sydevia.data.PasswordBean;
import com.sydevia.manager.countrycode.presenter.CountryCodeManager;

import app.codec.ByteCodec;
import app.misc.CountryManager;
import app.misc.ConfigManager;
import app.misc.FeatureFlags;
import app.misc.FileUtils2;
import app.main.util.PermissionDialog;
import app.main.util.ThreadUtils;
import app.main.ui.account.login.view.LoginView;
import app.core.stats.EventTracker;
import app.core.stats.TrackEvent;
import app.alarm.push.AlarmPushManager;
import app.alarm.push.FishEyeHelper;
import app.alarm.push.WifiPasswordStore;
import app.main.manager.startad.StartAdHelper;
import app.main.manager.adconfig.StartAdSettings;
import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.widget.dialog.loading.LoadingDialog;
import app.sdk.device.manager.cache.CacheUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;

public class LoginPresenter implements IFunSDKResult {

    /**
     * Screen callback and source of the Context; most methods return early when its context is
     * null.
     */
    public LoginView view;
    /**
     * SDK listener id from FunSDK.GetId; every request passes it so its reply reaches
     * OnFunSDKResult, and release unregisters it.
     */
    public int handle;
    public Disposable disposable; // 用来 SDK 初始化任务的取消
    /**
     * The raw username and password last passed to login; a failed-login retry sends them again.
     */
    public String username;
    public String password;
    /**
     * Username remembered between sessions (prefs key "user_username"); saveLoginInfo persists
     * this field, not username.
     */
    public String lastUsername = "";
    /**
     * Password stored with lastUsername; setPassword updates it and saveLoginInfo persists it
     * after a username login.
     */
    public String savedPassword = "";
    /**
     * Loaded once in initState and not refreshed afterwards.
     */
    public String[] recentUsernames;
    /**
     * Copied from "user_is_auto_login" by initData; stays false until initData runs, which makes
     * autoLogin(int) refuse.
     */
    public boolean autoLogin;
    public FishEyeHelper networkHelper;
    public ConfigManager accountManager;
    public CountryCodeManager countryCodeManager;
    /**
     * Source of the dialing prefix in login; null means numbers are sent without a prefix.
     */
    public CountryFlagBean selectedCountry;
    /**
     * Created on each SEARCH_DEVICE reply; while null, addDeviceToAccount skips adding and reports
     * success straight away.
     */
    public SDBDeviceInfo deviceInfo;
    /**
     * Kept with thirdPartyToken and thirdPartyType so a failed third-party login can be replayed
     * with the same arguments.
     */
    public String thirdPartyId;
    public int thirdPartyType = 0; // 0 普通登录，5 WeChat，7 Facebook，8 Line login
    /**
     * Chooses the retry branch in OnFunSDKResult and the storage branch in saveLoginInfo; login
     * and loginLocal clear it, and the third-party and auto logins set it.
     */
    public boolean thirdPartyLogin = false;
    public String thirdPartyToken;

    public LoginPresenter(LoginView view) {
        this.view = view;
        initState();
    }


    /**
     * Runs from the constructor; with no context it returns before assigning anything, so the
     * helper and manager fields stay null.
     */
    public final void initState() {
        Context context = view.getContext();
        if (context == null) return;
        networkHelper = new FishEyeHelper(context);
        accountManager = networkHelper.getAccountManager();
        // The current handle (0 on first call) goes in and the registered id comes back, binding
        // this object as the result listener.
        handle = FunSDK.GetId(handle, this);
        recentUsernames = WifiPasswordStore.getInstance(context).getRecentUsernames(context);
        savedPassword = WifiPasswordStore.getInstance(context).getLastPassword(context);
        lastUsername = SharedPrefsHelper.getInstance(context).getString("user_username", "");
    }

    public boolean supportsAutoConnect() {
        return true;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    /**
     * The remember-password choice the login screen stores; on by default, as the box is.
     */
    public boolean isRememberPassword() {
        // Stored under "user_is_remember_pwd"; the shown code reads this key but never writes it.
        return SharedPrefsHelper.getInstance(view.getContext()).getBoolean("user_is_remember_pwd", true);
    }

    /**
     * The auto-login box as the user last left it; off until the user ticks it.
     */
    public boolean canAutoLogin() {
        return SharedPrefsHelper.getInstance(view.getContext()).getBoolean("user_is_checked_auto_login", false);
    }

    /**
     * True once a username is known, from the last login or from the one being tried.
     */
    public boolean hasSavedAccount() {
        return !TextUtils.isEmpty(lastUsername);
    }

    public boolean supportsCloudLogin() {
        return true;
    }

    /**
     * 元信息与网络初始化流程。
     * <ul>
     * <li>当支持"全球拨号"时，加载手机号区号列表；</li>
     * <li>如果之前已注册，默认选中对应国家；否则选中本地默认国家。</li>
     * </ul>
     */
    public void initData() {
        // Does nothing without a context; otherwise the network init and auto-login read happen
        // before the country list loads asynchronously.
        Context context = view.getContext();
        if (context == null) return;

        // 初始化 SDK 的网络环境
        FunSDK.SysInitNet("", 0);

        // 判断是否自动登录
        autoLogin = SharedPrefsHelper.getInstance(context).getBoolean("user_is_auto_login", false);

        // Kept in a field so isCountryPickerReady, login and release can reach the same manager
        // later.
        countryCodeManager = CountryCodeManager.getInstance(context);
        // 如果支持全球拨号，则加载国家区域列表
        if (FeatureFlags.isEnabled(context, "SUPPORT_GLOBAL_TEL")) {
            // The loading dialog stays up until the country-list callback dismisses it.
            LoadingDialog.getInstance(context).show(FunSDK.TS("TR_Initializing"));
            countryCodeManager.getCountryList((list, defaultItem) -> {
                LoadingDialog.getInstance(context).dismiss();
                view.showCountryList(list, defaultItem);

                // Country stored at registration, or null when none was stored or it failed to
                // parse.
                CountryItem registerCountry = getCountryItem();

                // Reset first. If a registered country exists but no list entry matches it,
                // selectedCountry stays null, and login then sends the number without
                // a country prefix.
                selectedCountry = null;
                // With no registration the list's default becomes the selection, and the
                // registered country is derived from that default.
                if (registerCountry == null) {
                    selectedCountry = defaultItem;
                    registerCountry = CountryManager.Converter.fromFlag(defaultItem);
                } else if (list != null) {
                    for (CountryFlagBean countryFlagBean : list) {
                        // Registration is matched to a list entry by comparing the entry's remark
                        // with the stored item's index; the first match wins.
                        if(countryFlagBean.getCountryRemark().equals(registerCountry.getIndex())) {
                            selectedCountry = countryFlagBean;
                            break;
                        }
                    }
                }

                // 如果之前已注册，则返回对应 国家，否则返回默认国家
                if (registerCountry == null) {
                    // Last fallback, used when the derived item is still null.
                    registerCountry = CountryManager.Converter.defaultItem();
                }

                // The view gets both values even when selectedCountry is null.
                view.onCountrySelected(selectedCountry, registerCountry);
            });
        } else {
            // Without the global-phone feature the view gets a null list, so countryCodeManager
            // has no list and login never adds a prefix.
            view.showCountryList(null, null);
        }

        // Runs in both branches and does not wait for the country list.
        checkNetworkAvailability();
    }

    /**
     * 检查手机的网络状态是否可以正常连接，
     */
    public void checkNetworkAvailability() {
        // Only a failed check is reported, as a long toast; success is silent.
        networkHelper.checkNetwork(view.getContext(), (errorId, ok) -> {
            if (!ok) {
                Toast.makeText(view.getContext(), FunSDK.TS("TR_Have_No_Internet_Init_More_Time"), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * After this, replies for the handle no longer arrive, so any request still pending is
     * dropped.
     */
    public void release() {
        if (countryCodeManager != null) countryCodeManager.release();
        FunSDK.UnRegUser(handle);
    }

    public String getApName() {
        return accountManager.getAccountName();
    }

    /**
     * Looks up the stored password for one specific username rather than the last one saved.
     */
    public String getPasswordByUsername(String username) {
        return WifiPasswordStore
                .getInstance(view.getContext())
                .getPasswordOf(view.getContext(), username);
    }

    public String getSavedPassword() {
        // Normalises a null saved password to an empty string so callers can set it into a text
        // field directly.
        return savedPassword == null ? "" : savedPassword;
    }

    public String[] getUsernameList() {
        return recentUsernames;
    }

    public String getLastUsername() {
        return lastUsername;
    }

    public boolean isCountryPickerReady() {
        // False until initData has built the manager and it has loaded its list.
        return countryCodeManager != null && countryCodeManager.hasCountryList();
    }

    public boolean isApConnected() {
        return networkHelper.isApMode();
    }

    /**
     * Records the id and the type before the request so that a failing reply can replay the same
     * WeChat call.
     */
    public void loginByWeChat(String openid, int seq) {
        thirdPartyId = openid;
        thirdPartyType = 5; // WeChat
        FunSDK.SysGetDevListEx(handle, openid, "wx", 1, seq);
        thirdPartyLogin = true;
    }

    /**
     * The token is kept as well, because the Facebook retry needs both the id and the token.
     */
    public void loginByFacebook(String openid, String token, int seq) {
        thirdPartyId = openid;
        thirdPartyToken = token;
        thirdPartyType = 7; // Facebook
        FunSDK.SysGetDevListEx(handle, openid, "fb_" + token, 4, seq);
        thirdPartyLogin = true;
    }

    /**
     * Same pattern for LINE: id and type are stored first for a possible replay.
     */
    public void loginByLine(String lineUserId, int seq) {
        thirdPartyId = lineUserId;
        thirdPartyType = 8; // LINE
        FunSDK.SysGetDevListEx(handle, lineUserId, "line_icsee", 1, seq);
        thirdPartyLogin = true;
    }

    /**
     * Sends a username/password login; an empty username makes it do nothing at all, with no
     * dialog and no request.
     */
    public void login(String username, String password, int seq) {
        this.username = username;
        this.password = password;

        Context context = view.getContext();
        if (context == null) return;

        if (!TextUtils.isEmpty(this.username)) {
            // A prefix is added only when a list is loaded, a country is selected and the input
            // matches that country's phone rule; otherwise the country code is cleared.
            if (countryCodeManager != null && countryCodeManager.hasCountryList() && selectedCountry != null
                    && CommonUtils.isValidPhoneNumber(username, selectedCountry.getPhoneNumberRule())) {
                // Only the local parameter changes. For example, with country number 33 and input
                // 612345678 the request carries 33:612345678, while the username field keeps
                // 612345678.
                username = String.format("%s:%s", selectedCountry.getCountryNum(), username);
                DataCenter.getInstance().setCountryCode(selectedCountry.getCountryNum());
            } else {
                DataCenter.getInstance().setCountryCode(null);
            }

            // Cleared so that a failing reply retries through login and a successful one is stored
            // by the username branch of saveLoginInfo.
            thirdPartyLogin = false;
            LoadingDialog.getInstance(context).reset();
            LoadingDialog.getInstance(context).setCancelable(false);
            Log.e("tag1", "username = " + username);
            new EventTracker(TrackEvent.LOGIN_LOGIN_CLICK)
                    .put("username", username)
                    .track();
            // Only the username is URL-encoded; the password is passed as typed.
            FunSDK.SysGetDevList(handle, ByteCodec.urlEncode(username), password, seq);
            // Login type 1 marks a username login. loginLocal sets 3 for AP mode and
            // 2 for local login, and saveLoginInfo checks for 2.
            DataCenter.getInstance().setLastLoginType(1);
        }
    }

    /**
     * SDK initialisation runs on a new thread. The emitted value then picks the follow-up on the
     * main thread: 0 for AP mode, 1 for a local login.
     */
    public void loginLocal() {
        disposable = Observable
                .<Integer>create(emitter -> {
                    try {
                        // AP mode clears cookies, stops push and the cached device list, then
                        // starts the SDK in AP mode before the device search.
                        if (networkHelper.isApMode()) {
                            BaseActivity.clearCookies();
                            AlarmPushManager.stopPushService(view.getContext());
                            DataCenter.getInstance().setLastLoginType(3);
                            DataCenter.getInstance().clearDeviceInfos();
                            FunSDK.SysInitAsAPModle(MyApplication.application);
                            emitter.onNext(0);
                        } else {
                            thirdPartyLogin = false;
                            DataCenter.getInstance().setLastLoginType(2);
                            DataCenter.getInstance().setLoginUserName("local_login_user");
                            LoadingDialog.getInstance(view.getContext()).reset();
                            AlarmPushManager.stopPushService(view.getContext());
                            FunSDK.SysInitLocal(MyApplication.application);
                            emitter.onNext(1);
                        }
                    } catch (Exception e) {
                        // An exception here emits nothing, so the subscriber never runs and
                        // neither a search nor a login follows.
                        e.printStackTrace();
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())// SDK 初始化在子线程执行
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Integer>() {
                    @Override
                    public void accept(Integer nType) throws Exception {
                        // Skips the follow-up once the screen is finishing.
                        if(view.isActivityFinishing()) {
                            return;
                        }
                        // The emitter never completes, so the subscription is disposed by hand
                        // after its single value.
                        if (disposable != null && !disposable.isDisposed()) {
                            disposable.dispose();
                            disposable = null;
                        }

                        // AP mode continues with SEARCH_DEVICE. Local mode requests the device
                        // list with empty credentials, which comes back as ACCOUNT_LOGIN and ends
                        // in the type-2 branch of saveLoginInfo.
                        if (nType == 0) {
                            FunSDK.DevSearchDevice(handle, 0, 0);
                        } else if (nType == 1) {
                            FunSDK.SysGetDevList(handle, "", "", 0);
                        }
                    }
                });
    }

    /**
     * Returns true only when a login request was actually sent. Callers and the retry path use
     * false to fall back to something else.
     */
    public boolean autoLogin(int seq) {
        Context context = view.getContext();
        if(context == null) return false;
        // Read before anything else so that the stored type can be written back after the request,
        // overriding whatever type the session held.
        int lastLoginType = SharedPrefsHelper.getInstance(context).getInt("last_login_type", 0);
        // Requires both the auto-login flag that initData loaded and the DataCenter special-login
        // check.
        if (!autoLogin || !DataCenter.getInstance().isSpecialLoginType(context)) {
            return false;
        }

        // This is the third-party user id that saveLoginInfo stores after a third-party login; if
        // it is empty there is nothing to replay.
        String username = SharedPrefsHelper.getInstance(context).getString("user_username_wechat", "");
        String password = WifiPasswordStore.getInstance(context).getPassword(context);

        if (StringUtils.isStringNULL(username)) {
            return false;
        }
        thirdPartyLogin = true;
        LoadingDialog.getInstance(context).reset();
        LoadingDialog.getInstance(context).setCancelable(false);
        // Unlike login, the username is sent without URL-encoding and without a country prefix.
        FunSDK.SysGetDevList(handle, username, password, seq);
        DataCenter.getInstance().setLastLoginType(lastLoginType);
        return true;
    }

    public void setCountryFlag(CountryFlagBean selectedCountry) {
        this.selectedCountry = selectedCountry;
    }

    public void setPassword(String savedPassword) {
        this.savedPassword = savedPassword;
        // Persists at once, not only after a successful login.
        WifiPasswordStore.getInstance(view.getContext()).savePassword(view.getContext(), savedPassword);
    }

    public void setUsername(String username) {
        this.lastUsername = username;
        // Persists at once; saveLoginInfo later writes the same key again from lastUsername.
        SharedPrefsHelper.getInstance(view.getContext()).putString("user_username", username);
    }

    /**
     * Handles replies in this order: no context means ignore, one cloud-authentication code gets
     * its own toast, a negative arg1 is a failure, and anything else is dispatched by
     * message.what. Every path returns 0.
     */
    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        Context context = view.getContext();
        if (context == null) {
            return 0;
        }
        if (message.arg1 == -213630) { // 云端认证失败
            LoadingDialog.getInstance(context).dismiss();
            Toast.makeText(context, FunSDK.TS("EE_CLOUD_AUTHENTICATION_FAILURE"), Toast.LENGTH_LONG).show();
            return 0;
        }
        // A failed random-credential lookup still adds the device, with login name admin and an
        // empty stored password. Only the SEARCH_DEVICE branch sends that lookup, after creating
        // deviceInfo.
        if (message.arg1 < 0) { // 操作失败
            if (message.what == EUIMSG.CONFIG_NOT_LOGIN) { // 获取设备随机用户名密码操作失败时，默认以 admin 无密码的方式添加设备
                ByteCodec.copyStringTo(deviceInfo.st_4_loginName, "admin");
                CommonUtils.saveDeviceCredentials(deviceInfo.getSN(), "admin", "");
                addDeviceToAccount();
                return 0;
            } else if (message.what == EUIMSG.ACCOUNT_LOGIN) { // 获取设备列表失败时，对部分错误码进行重试
                // Only these three codes are retried. Each retry sends the reported seq plus one,
                // and a reply reporting seq 3 or more is not retried, so a chain started at 0
                // whose replies echo their seq gets at most three retries.
                if ((message.arg1 == -99988
                        || message.arg1 == -99993
                        || message.arg1 == -99987)
                        && msgContent.seq < 3) {
                    if (!thirdPartyLogin) { // 通过用户名密码登录
                        // The retry passes the field username, which keeps the raw input.
                        // login adds the country prefix again, so a retried phone
                        // login never gets two prefixes.
                        login(username, password, msgContent.seq + 1);
                        return 0;
                    }
                    // A third-party failure first tries the stored auto-login credentials; only
                    // when autoLogin declines is the provider call replayed. A startup autoLogin
                    // leaves thirdPartyType at 0, so its failures skip the retry.
                    if (thirdPartyType != 0 && autoLogin(msgContent.seq + 1)) {
                        return 0;
                    }
                    switch (thirdPartyType) { // 三方登录
                        case 5 -> {
                            loginByWeChat(thirdPartyId, msgContent.seq + 1);
                            return 0;
                        }
                        case 7 -> {
                            loginByFacebook(thirdPartyId, thirdPartyToken, msgContent.seq + 1);
                            return 0;
                        }
                        case 8 -> {
                            loginByLine(thirdPartyId, msgContent.seq + 1);
                            return 0;
                        }
                    }
                }
            }
            // The view decides first; only when it returns false does the shared error helper show
            // the message. Every failure that reaches here is then tracked.
            if (!view.onLoginFailed(message.arg1)) {
                ErrorMessageHelper.getInstance().handleError(message.what, message.arg1, msgContent.str, false);
            }
            // 上报登录失败事件
            new EventTracker(TrackEvent.LOGIN_SUBMIT_ERROR)
                    .put("error_code", message.arg1 + "")
                    .put("request_code", message.what + "")
                    .track();

        } else { // 操作成功
            switch (message.what) {
                // str holds the account's semicolon-separated key=value fields and pData the
                // device list.
                case EUIMSG.ACCOUNT_LOGIN -> saveLoginInfo(msgContent.str, msgContent.pData);
                // End of the AP path: the device was added to the account.
                case EUIMSG.DEV_ADD -> {
                    view.onLoginSuccess();
                }
                case EUIMSG.ADD_DEV_BY_FILE -> {
                    // Only a positive arg1 finishes the file-based login; zero leaves the screen
                    // waiting.
                    if (message.arg1 > 0) {
                        Toast.makeText(context, FunSDK.TS("Local_Login_Alarm_Msg_Tip"), Toast.LENGTH_LONG).show();
                        BaseActivity.clearCookies();
                        DataCenter.getInstance().appendDeviceInfos(msgContent.pData);
                        view.onLoginSuccess();
                        updateAppVersionState(context);
                        deleteCsFileAsync(context);
                    }
                }
                // Asks the view to log in again with the last login type.
                case EUIMSG.NET_INIT -> {
                    view.onRelogin(DataCenter.getInstance().getLastLoginType(context));
                }
                // A fresh deviceInfo is created on every search reply, replacing any earlier one.
                case EUIMSG.SEARCH_DEVICE -> {
                    deviceInfo = new SDBDeviceInfo();
                    // arg2 is the number of devices found; the array is filled with empty structs
                    // so unpackObjects can decode into them.
                    if (message.arg2 > 0) {
                        // 获取已发现设备的信息
                        SDK_CONFIG_NET_COMMON_V2[] commonV2 = new SDK_CONFIG_NET_COMMON_V2[message.arg2];
                        for (int i = 0; i < commonV2.length; i++) {
                            commonV2[i] = new SDK_CONFIG_NET_COMMON_V2();
                        }
                        // Only the first device found is used; its serial goes into the MAC field.
                        ByteCodec.unpackObjects(commonV2, msgContent.pData);

                        // 保存 Devmac 与 设备类型
                        ByteCodec.copyBytes(deviceInfo.st_0_Devmac, commonV2[0].st_14_sSn);
                        deviceInfo.st_7_nType = commonV2[0].st_15_DeviceType;
                        // A type of 0 is resolved from the AP account name. The random-user lookup
                        // that follows replies as CONFIG_NOT_LOGIN.
                        if (deviceInfo.st_7_nType == 0) {
                            deviceInfo.st_7_nType = ConfigManager.resolveDeviceType(accountManager.getAccountName());
                        }

                        // 根据设备序列号，获取该设备的随机用户名密码
                        FunSDK.DevConfigJsonNotLogin(
                                handle, deviceInfo.getSN(),
                                "GetRandomUser", null, 1660, -1, 0, 8000, 0);
                    } else {
                        // With no device found, a fixed default endpoint and login name admin are
                        // used, and adding goes ahead without any lookup.
                        ByteCodec.copyStringTo(deviceInfo.st_0_Devmac, "192.168.10.1:34567");
                        ByteCodec.copyStringTo(deviceInfo.st_4_loginName, "admin");
                        addDeviceToAccount();
                    }
                }
                case EUIMSG.CONFIG_NOT_LOGIN -> {
                    String user = null;
                    String psd = null;
                    // The reply is JSON whose GetRandomUser.Info value is decrypted with the
                    // device serial and then decoded into a user and password.
                    String config = ByteCodec.decodeUtf8Text(msgContent.pData);
                    if (!CommonUtils.isEmptyString(config)) {
                        try {
                            // {"GetRandomUser":{"Info":"xxxxxxxxxxxxxxxxxxxxxxxx"}}
                            JSONObject jsonObject = JSON.parseObject(config);
                            // A null at any step, or any exception, leaves both user and psd null.
                            if (jsonObject != null) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("GetRandomUser");
                                if (jsonObject1 != null) {
                                    String info = jsonObject1.getString("Info");
                                    String content = CommonUtils.decryptInfo(deviceInfo.getSN(), info);
                                    if (!CommonUtils.isEmptyString(content)) {
                                        PasswordBean pasBean = PasswordBean.decEncode(content);
                                        if (pasBean != null) {
                                            // 获取解密出来的用户名密码
                                            user = pasBean.getUser();
                                            psd = pasBean.getPwd();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Both parts must be non-empty, or else the admin login with an empty password
                    // is saved instead.
                    if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(psd)) {
                        ByteCodec.copyStringTo(deviceInfo.st_4_loginName, user);
                        ByteCodec.copyStringTo(deviceInfo.st_5_loginPsw, psd);
                        CommonUtils.saveDeviceCredentials(deviceInfo.getSN(), user, psd);
                    } else {
                        ByteCodec.copyStringTo(deviceInfo.st_4_loginName, "admin");
                        CommonUtils.saveDeviceCredentials(deviceInfo.getSN(), "admin", "");
                    }
                    // Adds the device whichever credentials were chosen.
                    addDeviceToAccount();
                }
            }
        }
        return 0;
    }

    public final void addDeviceToAccount() {
        if (deviceInfo != null) {
            // The device is named after the AP account, put in the local cache, and then sent to
            // SysAddDevice, whose reply is DEV_ADD.
            ByteCodec.copyStringTo(deviceInfo.st_1_Devname, accountManager.getAccountName());
            // 更新本地设备列表信息
            DataCenter.getInstance().addDeviceInfo(deviceInfo);
            // 将设备关联到当前账号
            FunSDK.SysAddDevice(handle, ByteCodec.pack(deviceInfo), "", "", 0);
        } else {
            // Without a searched device the login completes without adding anything.
            view.onLoginSuccess();
        }
    }

    public CountryItem getCountryItem() {
        try {
            // A missing key yields an empty string, which Gson parses to null.
            String registerCountry = SharedPrefsHelper.getInstance(view.getContext()).getString("RegisterCountryItem", "");
            CountryItem country = new Gson().fromJson(registerCountry, CountryItem.class);
            // A malformed stored value fails above, lands in the catch, and yields null.
            return CountryManager.Converter.normalize(country);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 账号关联
     */
    public void skipBindAccount() {
        // Sends the binding request with empty account fields and seq 0.
        FunSDK.SysBindingAccount(handle, "", "", 0);
    }

    /**
     * 向本地保存用户登录信息，并更新设备列表信息
     */
    public final void saveLoginInfo(String str, byte[] pData) {
        // Without a context nothing is saved and the view is never told the result.
        Context context = view.getContext();
        if (context == null) return;

        // When DataCenter reports no login, only a type-2 local login goes on, through the device
        // file. Any other type stops here silently.
        if (DataCenter.getInstance().isLoggedIn(context)) {
            if (thirdPartyLogin) {
                //保存用户相关信息
                if (str == null) {
                    // With no account fields the login stops at a toast, and onLoginSuccess is not
                    // called.
                    Toast.makeText(context, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // Clears the stored username and password so a later username login does not pick
                // up stale values.
                SharedPrefsHelper.getInstance(context).putString("user_username", "");
                WifiPasswordStore.getInstance(context)
                        .savePassword(context, "");
                String userId = "", password = "", nickName = "", userId_Sys = "";
                // The split is on ';' and each segment is read after its first '='. For example,
                // uaes=abc gives userId abc, and a segment with no '=' keeps the whole segment,
                // because indexOf returns -1 and the substring then starts at 0.
                String sl[] = str.split("\\;");
                for (int i = 0; i < sl.length; i++) {
                    String ret = sl[i];
                    if (null == ret) {
                        continue;
                    }
                    if (ret.contains("name")) { //用户昵称
                        // The "name" test comes first, but contains is case-sensitive, so a
                        // sysUserName segment (capital N) does not match it and reaches its own
                        // branch.
                        nickName = ret.substring(ret.indexOf("=") + 1, ret.length());
                    } else if (ret.contains("uaes")) { //第三方名称
                        userId = ret.substring(ret.indexOf("=") + 1, ret.length());
                    } else if (ret.contains("paes")) {
                        password = ret.substring(ret.indexOf("=") + 1, ret.length());
                    } else if (ret.contains("sysUserName")) { //系统用户名
                        userId_Sys = ret.substring(ret.indexOf("=") + 1, ret.length());
                    }
                }
                CacheUtils.putCache(context, userId, "");
                SharedPrefsHelper.getInstance(context).putString("user_username_wechat", userId);
                WifiPasswordStore.getInstance(context)
                        .saveWechatPassword(context, password);
                SharedPrefsHelper.getInstance(context).putString("nick_name", nickName);
                DataCenter.getInstance().setLoginUserName(userId);
                DataCenter.getInstance().setServerAddress(password);

                if (!userId_Sys.equals(userId) || userId_Sys.length() <= 128) {
                    SharedPrefsHelper.getInstance(context).putString("user_sys_username_wechat", userId_Sys);
                }
            } else {
                // Stores lastUsername and savedPassword, not the username and password fields set
                // by login, so the values saved are the ones set through setUsername and
                // setPassword.
                CacheUtils.putCache(context, lastUsername, "");
                SharedPrefsHelper.getInstance(context).putString("user_username", lastUsername);
                WifiPasswordStore.getInstance(context).savePassword(context, savedPassword);
                WifiPasswordStore.getInstance(context).saveCredentials(context, lastUsername, savedPassword);

                DataCenter.getInstance().setLoginUserName(lastUsername);
                DataCenter.getInstance().setServerAddress(savedPassword);
            }

            // 更新本地设备列表信息
            DataCenter.getInstance().replaceDeviceInfos(pData);

            // 启动告警推送服务
            AlarmPushManager.stopPushService(context);
            // Push is stopped and then started again so the service runs for the account now
            // logged in; the device list was replaced from pData just before.
            AlarmPushManager.startPushService(context, new Intent());

            PermissionDialog.requestPermissions(context);

            // This flag is read back by initData and gates autoLogin on the next start.
            SharedPrefsHelper.getInstance(context).putBoolean("user_is_auto_login", view.isAutoLoginChecked());
            // Stored so that autoLogin can restore this login type on the next start.
            SharedPrefsHelper.getInstance(context).putInt("last_login_type", DataCenter.getInstance().getLastLoginType(context));
            SharedPrefsHelper.getInstance(context).putBoolean("LOGIN_OUT_FLAG", false);

            // 获取用户登录信息
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // The login parameters are fetched off the main thread, and onLoginSuccess is
                    // posted only after the token is stored.
                    String curLoginParams = FunSDK.SysGetCurLoginParams();
                    DataCenter.getInstance().setAccessToken(curLoginParams);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            view.onLoginSuccess();
                        }
                    });
                }
            });

            // Written right after the background job is queued, so it is set before onLoginSuccess
            // runs.
            SharedPrefsHelper.getInstance(context).putBoolean("alexa_is_binding", true);
        } else if (DataCenter.getInstance().getLastLoginType(context) == 2) { // 使用文件登录SDK
            addDeviceFromFile(context, pData);
        }
    }

    /**
     * 从本地文件添加设备
     */
    public final void addDeviceFromFile(Context context, byte[] pData) {
        // When the call returns a value above zero, nothing more happens here and the
        // ADD_DEV_BY_FILE reply finishes the login. Otherwise the login finishes at once, with
        // pData as the device list.
        String csFilePath = CommonUtils.getAppDataDir(context) + File.separator + "CSFile.db";
        int result = FunSDK.SysAddDevByFile(handle, csFilePath, 0);
        if (result <= 0) {
            Toast.makeText(context, FunSDK.TS("Local_Login_Alarm_Msg_Tip"), Toast.LENGTH_LONG).show();
            BaseActivity.clearCookies();
            DataCenter.getInstance().replaceDeviceInfos(pData);
            view.onLoginSuccess();
            updateAppVersionState(context);
        }
    }

    /**
     * 启动页广告相关：每个版本只显示一次启动页广告
     */
    public final void updateAppVersionState(Context context) {
        // The start ad is first disabled in StartAdSettings. It is shown, and the version
        // recorded, only when StringUtils.contrast reports that the stored and current version
        // names differ.
        StartAdSettings.setEnabled(view.getContext(), false);
        String lastId = SharedPrefsHelper.getInstance(context).getString("is_show_start_ad_app_version", "");
        String id = CommonUtils.getAppVersionName(context);
        if (!StringUtils.contrast(lastId, id)) {
            StartAdHelper.show(context);
            SharedPrefsHelper.getInstance(context).putString("is_show_start_ad_app_version", id);
        }
    }


    public final void deleteCsFileAsync(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The deletion runs on its own thread, and nothing waits for it or checks the
                // result.
                String path = CommonUtils.getAppDataDir(context) + File.separator + "CSFile.db";
                FileUtils2.delete(path);
            }
        }).start();
    }

}
