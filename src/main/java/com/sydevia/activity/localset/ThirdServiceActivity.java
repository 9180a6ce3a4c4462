/*
 * Runs the screen that links voice-assistant services and handles the account-linking handshake
 * through web dialogs. onActivityCreated requests user info, and when it arrives it stores userId
 * and starts the alexa and ghome binding checks, whose answers land in alexaBound, ghomeBound and
 * preferences. Both the launching intent and later ones from onNewIntent go to handleIntent. It
 * either opens a WebViewDlg at a link URL built from encrypted credentials, or, when launched from
 * outside with no main screen open, saves the request in preferences and sends the user to log in
 * so the request can be replayed later. handleAuthorResult takes the page's grant or denial and
 * sends the user to the matching return address.
 */
package com.sydevia.activity.localset;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.XMUserInfoBean;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.XTitleBar;
import com.sydevia.MainActivity;
import com.sydevia.activity.account.LoginPageActivity;
import com.sydevia.data.AlexaAuthorReq;
import com.sydevia.dialog.WebViewDlg;

import app.misc.AppUpdater;
import app.alarm.misc.CallbackHelper;
import app.misc.FeatureFlags;
import app.alarm.misc.MapParser;
import app.alarm.push.WifiPasswordStore;
import app.alarm.push.permission.PermissionChecker;
import app.core.manager.user.UserInfoManager;
import com.google.gson.Gson;
import app.base.BaseActivity;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.log.AppLog;
import app.widget.dialog.loading.LoadingDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdServiceActivity extends BaseActivity {
    /**
     * Holds the most recently opened web dialog; every open replaces it, authorization results are
     * sent to it, and onDestroy dismisses it.
     */
    public WebViewDlg webViewDlg;
    /**
     * Set by the user-info callback, by the alexa_temp_userid preference, or by ensureUserId; it
     * may still be empty when a URL is built.
     */
    public String userId;

    /**
     * Set by checkAlexaBinding or updateBindStatus; openBoundPage uses it to choose the bound page
     * over the index page, and it stays false until the first answer arrives.
     */
    public boolean alexaBound;
    public boolean ghomeBound;

    public String alexaLogTag = "link-alexa-";
    public String ghomeLogTag = "link-ghome-";

    /**
     * Authorization request, either built from an incoming link's query parameters or restored
     * from preferences; buildAuthUrl and handleAuthorResult read it.
     */
    public AlexaAuthorReq authorReq;
    /**
     * An incoming link whose last path segment equals this value is treated as a new authorization
     * request, not as a returned code.
     */
    public static String alexaCallbackPath = "iCSee-alexa";

    /**
     * Reads a comma-separated id list from preferences and shows each speaker button only when its
     * id appears; for example "ax,xd" shows iv_alexa and iv_Xdu and hides ghome_btn, while an
     * empty list hides all three.
     */
    public final void updateVoiceSpeakerIcons() {
        String speakers = SharedPrefsHelper.getInstance(this).getString("support_voice_speaker", "");
        boolean ax = false, gl = false, xd = false;
        if (!TextUtils.isEmpty(speakers)) {
            String[] ids = speakers.split(",");

            // Ids are compared exactly, so "ax, gl" with a space leaves gl unmatched.
            for (String id : ids) {
                if ("ax".equals(id)) ax = true;
                if ("gl".equals(id)) gl = true;
                if ("xd".equals(id)) xd = true;
            }
        }

        findViewById(R.id.iv_alexa).setVisibility(ax ? View.VISIBLE : View.GONE);
        findViewById(R.id.ghome_btn).setVisibility(gl ? View.VISIBLE : View.GONE);
        findViewById(R.id.iv_Xdu).setVisibility(xd ? View.VISIBLE : View.GONE);
    }

    /**
     * Login token shared by both binding checks; it is parsed from DataCenter once and reused
     * while it is non-empty.
     */
    public String accessToken = "";

    /**
     * Asks whether ghome is bound for userId and stores the answer in ghomeBound and the
     * ghome_is_binding preference; it runs from the user-info callback so that userId is set.
     */
    public final void checkGhomeBinding() {

        if (TextUtils.isEmpty(accessToken)) {
            HashMap<String, String> tokenMap = MapParser.parse(DataCenter.getInstance().getAccessToken());
            if (tokenMap.containsKey("accessToken")) {
                accessToken = tokenMap.get("accessToken");
            }
        }

        // The answer arrives later through the callback, so ghomeBound keeps its old value until
        // onBindingResult runs.
        AppUpdater.queryGhomeBinding(accessToken, userId, getBaseContext(), new AppUpdater.BindingCallback() {

            @Override
            public void onBindingResult(boolean isBinding) {
                AppLog.log(ghomeLogTag, "check ghome enableElement --->  " + isBinding);
                ghomeBound = isBinding;
                SharedPrefsHelper.getInstance(ThirdServiceActivity.this).putBoolean("ghome_is_binding",
                        ghomeBound);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError() {
                // Here this is the anonymous callback, not the activity.
                CallbackHelper.notifyError(this);
            }
        });
    }

    /**
     * 构建跳转上线的 url
     *
     * @param format String.format 的参数
     * @param code   授权码，当进行授权的时候，会有
     */
    public final String buildBoundUrl(String format, String code) {
        // Credentials depend on the last login type: type 1 takes the stored login name and, as
        // the password, getServerAddress(); any other type starts from the stored
        // user_username_wechat value and a decoded stored password.
        String username = "", password = "";
        if (DataCenter.getInstance().getLastLoginType(this) == 1) {
            username = DataCenter.getInstance().getLoginUserName();
            password = DataCenter.getInstance().getServerAddress();
        } else {
            username = SharedPrefsHelper.getInstance(this).getString("user_username_wechat", "");
            String ue = SharedPrefsHelper.getInstance(this).getString("user_username_wechat", "");
            password = WifiPasswordStore.getInstance(this).getPassword(this);
            // The stored value is decoded and the text between "ue=" and the next ";" becomes the
            // username; for example "x;ue=bob;y" gives begin 5 and end 8, so "bob". If no ";"
            // follows, substring throws and username keeps the raw stored value.
            if (!StringUtils.isStringNULL(ue)) {
                ue = FunSDK.DecGeneralDevInfo(ue);
                if (!StringUtils.isStringNULL(ue)) {
                    try {
                        int second = ue.indexOf("ue=");
                        int begin = second + 3;
                        int end = ue.indexOf(";", second);
                        username = ue.substring(begin, end);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            password = FunSDK.DecGeneralDevInfo(password);
        }


        // Login types 5, 7 and 8 are sent as wx, fb and line; every other type, type 1 included,
        // is sent as internet.
        String loginType = "internet";
        if (DataCenter.getInstance().getLastLoginType(this) == 5) {
            loginType = "wx";
        } else if (DataCenter.getInstance().getLastLoginType(this) == 7) {
            loginType = "fb";
        } else if (DataCenter.getInstance().getLastLoginType(this) == 8) {
            loginType = "line";
        }

        // Both credentials are encrypted with FunSDK.EncAesEcb128 before they go into the URL.
        String enable_username = FunSDK.EncAesEcb128(username, "YOUR_AES_KEY");
        String enable_password = FunSDK.EncAesEcb128(password, "YOUR_AES_KEY");

        String token = "";
        HashMap<String, String> jsonMap = MapParser.parse(DataCenter.getInstance().getAccessToken());
        if (jsonMap.containsKey("accessToken")) {
            token = jsonMap.get("accessToken");
        }
        // Falls back to the userId saved by the user-info callback when this runs before that
        // callback has filled the field.
        if (TextUtils.isEmpty(userId)) {
            userId = SharedPrefsHelper.getInstance(this).getString("alexa_temp_userid", "");
            AppLog.log(alexaLogTag, "userid:: form spUtil:: " + userId);
        }

        String deviceKey = CommonUtils.getDeviceKey(this);
        String apptype = "Android";
        String s0 = enable_username;//账号
        String s1 = enable_password;//密码
        String s2 = apptype;//handlerApp
        String s3 = deviceKey;
        String s4 = loginType;//登录方式
        String s5 = token;//loginToken
        String s6 = userId;//用户ID
        String s7 = "YOUR_ALEXA_CLIENT_ID";//clientID
        String s8 = "YOUR_ALEXA_CLIENT_SECRET";//client_secret
        String s9 = "YOUR_ALEXA_SKILL_ID";//skillid技能认证ID
        String s10 = TextUtils.isEmpty(code) ? "" : code; //返回的授权码，没有时传空

        // The format must hold eleven %s slots in this order; extra arguments are ignored by
        // String.format, but a format with more slots throws MissingFormatArgumentException.
        String linkAuthorUrl = String.format(format
                , s0, s1, s2, s3, s4, s5, s6, s7, s8, s9, s10);

        return linkAuthorUrl;
    }

    /**
     * Builds the link page URL with the same credential steps as buildBoundUrl but fills five
     * slots: username, password, userId, the request's client_id and the APP_KEY config value.
     * authorReq must be non-null, which both callers make sure of first.
     */
    public final String buildAuthUrl(String url) {
        String username = "", password = "";
        if (DataCenter.getInstance().getLastLoginType(this) == 1) {
            username = DataCenter.getInstance().getLoginUserName();
            password = DataCenter.getInstance().getServerAddress();
        } else {
            username = SharedPrefsHelper.getInstance(this).getString("user_username_wechat", "");
            String ue = SharedPrefsHelper.getInstance(this).getString("user_username_wechat", "");
            password = WifiPasswordStore.getInstance(this).getPassword(this);
            if (!StringUtils.isStringNULL(ue)) {
                ue = FunSDK.DecGeneralDevInfo(ue);
                if (!StringUtils.isStringNULL(ue)) {
                    try {
                        int second = ue.indexOf("ue=");
                        int begin = second + 3;
                        int end = ue.indexOf(";", second);
                        username = ue.substring(begin, end);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            password = FunSDK.DecGeneralDevInfo(password);
        }

        String enable_username = FunSDK.EncAesEcb128(username, "YOUR_AES_KEY");
        String enable_password = FunSDK.EncAesEcb128(password, "YOUR_AES_KEY");
        String appKey = FeatureFlags.getConfigValue(this, "APP_KEY");
        // Fills userId from DataCenter or preferences if the user-info callback has not run yet.
        ensureUserId();
        String linkAuthorUrl = String.format(url
                , enable_username//用户名
                , enable_password//用户密码
                , userId //用户ID
                , authorReq.client_id //clientId
                , appKey //appkey
        );
        return linkAuthorUrl;
    }

    /**
     * 处理意图使用
     *
     * @param intent  进行处理
     * @param fromOut 是否是从外面进来的
     */
    public final void handleIntent(Intent intent, boolean fromOut) {
        AppLog.log(alexaLogTag, "-----handle Intent  is null: " + (intent == null));
        AppLog.log(alexaLogTag, "fromOut " + fromOut);

        if (null == intent) return;

        // An outside launch flagged alexaFlagClear only clears the saved authorization code and
        // stops.
        final boolean flagClear = intent.getBooleanExtra("alexaFlagClear", false);
        if (flagClear && fromOut) {
            SharedPrefsHelper.getInstance(this).putString("alexa_temp_author_code", "");
            return;
        }

        // A pending flag means an earlier outside request was parked while the user logged in. The
        // flag is cleared first so the request replays only once, then the saved JSON is restored
        // and the link dialog opened.
        boolean alexaLinkReq = SharedPrefsHelper.getInstance(this).getBoolean("alexa_flag_alexa_req", false);
        if (alexaLinkReq) {

            SharedPrefsHelper.getInstance(this).putBoolean("alexa_flag_alexa_req", false);
            String alexaStore = SharedPrefsHelper.getInstance(this).getString("alexa_temp_alexa_store", "");
            // A parse failure leaves authorReq as it was, so only a restored or earlier request
            // reaches the dialog.
            try {
                authorReq = new Gson().fromJson(alexaStore, AlexaAuthorReq.class);
            } catch (Exception e) {

            }

            if (null != authorReq) {
                String linkAuthorUrl = buildAuthUrl("https://smart.vendor.example/iCSeeSmart/#/pages/link/link?username=%s&password=%s&userid=%s&clientid=%s&appKey=%s");
                intent.putExtra("url", linkAuthorUrl);
                Log.d(TAG, "handleIntent:linkAuthorUrl ready");
                webViewDlg = new WebViewDlg(linkAuthorUrl);
                webViewDlg.show(getSupportFragmentManager(), "WebViewDlg");
            }
            return;
        }

        final String action = intent.getAction();
        Log.e(alexaLogTag, "--handleIntent action:  " + action);
        final Uri data = intent.getData();

        // A link whose last segment is alexaCallbackPath starts a new authorization, and its query
        // parameters are copied into a fresh authorReq.
        if (data != null && !TextUtils.isEmpty(action)) {
            String last = data.getLastPathSegment();
            AppLog.log(alexaLogTag, "lastPathSegment" + last);
            if (!TextUtils.isEmpty(last) && alexaCallbackPath.equals(last)) {
                AppLog.log(alexaLogTag, "full uri: " + data.toString());
                authorReq = new AlexaAuthorReq();
                authorReq.client_id = data.getQueryParameter("client_id");
                authorReq.response_type = data.getQueryParameter("response_type");
                authorReq.state = data.getQueryParameter("state");
                authorReq.scope = data.getQueryParameter("scope");
                authorReq.redirect_uri = data.getQueryParameter("redirect_uri");

                //如果当前的主页没有被打开，则进行跳转
                boolean homeAct = MyApplication.getInstance().isActivityExist(MainActivity.class);
                AppLog.log(alexaLogTag, "alexaAuthorReq " + authorReq.toString());
                AppLog.log(alexaLogTag, "homeAct is Exist " + homeAct);
                // When the link comes from outside and MainActivity is not open, the request is
                // saved with timestamps and the pending flag before the login page opens, so a
                // later handleIntent call finds the flag and replays it.
                if (fromOut && !homeAct) {
                    //此时提示用户需要进行登录
                    String store = new Gson().toJson(authorReq);
                    SharedPrefsHelper.getInstance(this).putString("alexa_temp_alexa_store", store);
                    SharedPrefsHelper.getInstance(this).putBoolean("alexa_flag_alexa_req", true);

                    SharedPrefsHelper.getInstance(this).putLong("alexa_req_temp_timestamp", System.currentTimeMillis());

                    SharedPrefsHelper.getInstance(this).putLong("alexa_temp_timestamp", System.currentTimeMillis());
                    openLoginPage();
                } else {
                    //直接进行受权跳转
                    String linkAuthorUrl = buildAuthUrl("https://smart.vendor.example/iCSeeSmart/#/pages/link/link?username=%s&password=%s&userid=%s&clientid=%s&appKey=%s");
                    intent.putExtra("url", linkAuthorUrl);
                    webViewDlg = new WebViewDlg(linkAuthorUrl);
                    webViewDlg.setUrl(linkAuthorUrl);
                    webViewDlg.show(getSupportFragmentManager(), "WebViewDlg");
                }
                return;
            }
        }

        // Any other link that has data and an action is read as a returned authorization result
        // carrying code or error parameters.
        if (data != null && !TextUtils.isEmpty(action)) {
            String authorCode = data.getQueryParameter("code");
            String errorDesc = data.getQueryParameter("error_description");
            String error = data.getQueryParameter("error");
            boolean denied = TextUtils.equals("access_denied", error);
            // A code from outside is saved in preferences with a timestamp, and the user is sent
            // to log in before anything else happens.
            if (fromOut && !TextUtils.isEmpty(authorCode)) {
                //此时提示用户需要进行登录
                SharedPrefsHelper.getInstance(this).putString("alexa_temp_author_code", authorCode);

                SharedPrefsHelper.getInstance(this).putLong("alexa_temp_timestamp", System.currentTimeMillis());
                openLoginPage();
            } else {
                //将授权结果回传给页面
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("thirdApp", "alexa");
                    JSONObject resultData = new JSONObject();
                    resultData.put("authorizationCode", (authorCode == null ? "" : authorCode));
                    resultData.put("errorCode", (error == null ? "" : error));
                    jsonObject.put("resultData", resultData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e(alexaLogTag, "assemble response :: errorCode=" + (error == null ? "" : error));
                if (null != webViewDlg) {
                    webViewDlg.sendJsResult(jsonObject.toString());
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_third_service);
        XTitleBar xb_third_service_title = findViewById(R.id.xb_third_service_title);
        ImageView iv_alexa = findViewById(R.id.iv_alexa);
        Intent intent = getIntent();

        UserInfoManager userInfoManager = UserInfoManager.getInstance(this);
        // The callback removes itself on the first non-null user info, so the binding checks run
        // once; a null answer leaves it registered.
        userInfoManager.setCallback(new UserInfoManager.Callback() {
            @Override
            public void onUserInfo(XMUserInfoBean userInfo) {
                if (userInfo != null) {
                    userInfoManager.setCallback(null);
                    userId = userInfo.getUserId();
                    SharedPrefsHelper.getInstance(ThirdServiceActivity.this).putString("alexa_temp_userid", userId);
                    AppLog.log(alexaLogTag, "userId:: " + userId);
                    checkAlexaBinding(true);
                    checkGhomeBinding();
                }
            }
        });
        userInfoManager.requestUserInfo();

        xb_third_service_title.setLeftClick(this::finish);
        iv_alexa.setOnClickListener(v -> {
            openBoundPage("");
        });
        updateVoiceSpeakerIcons();

        // The ghome button always opens the same fixed guide page, whatever the binding state.
        findViewById(R.id.ghome_btn).setOnClickListener(v -> {

            String url = "https://guide.vendor.example/Google-guide/index.html#/";
            webViewDlg = new WebViewDlg(url, "Google Assistant");
            webViewDlg.show(getSupportFragmentManager(), "WebViewDlg");
        });

        findViewById(R.id.iv_Xdu).setOnClickListener(v -> {
            openDuerPage();
        });

        // A code passed in the launch extras skips handleIntent: the saved preference copy is
        // cleared and the bound page opens with that code.
        if (null != intent) {
            String tempCode = intent.getStringExtra("alexa_temp_author_code");
            if (!TextUtils.isEmpty(tempCode)) {
                SharedPrefsHelper.getInstance(this).putString("alexa_temp_author_code", "");
                //此时直接进行受权口的跳转
                openBoundPage(tempCode);
                return;
            }
        }
        // fromOut is true for the launching intent, while onNewIntent passes false.
        handleIntent(intent, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 打开登录页面
     */
    public final void openLoginPage() {
        PermissionChecker.getInstance().setState(1);

        Intent intent = new Intent(this, LoginPageActivity.class);
        intent.putExtra("fromActivity", ThirdServiceActivity.class.getSimpleName());
        startActivity(intent);
        // This screen finishes here, so a pending request must already be in preferences before
        // this call.
        finish();
    }

    /**
     * @param code 授权码，在需要进行页面跳转的时候，动态的添加到 URL中
     */
    public final void openBoundPage(String code) {
        // Both URLs take the same eleven values and differ only in the page path, chosen by the
        // last known alexaBound; an empty code leaves alexaAuthCode empty.
        String url = "";
        if (alexaBound) {
            url = buildBoundUrl("https://smart.vendor.example/ObaLiteH5/#/pages/bound/bound?username=%s&password=%s&apptype=%s&package=%s&loginType=%s&loginToken=%s&userid=%s&client_id=%s&client_secret=%s&skillid=%s&alexaAuthCode=%s", code);
        } else {
            url = buildBoundUrl("https://smart.vendor.example/ObaLiteH5/#/pages/index/index?username=%s&password=%s&apptype=%s&package=%s&loginType=%s&loginToken=%s&userid=%s&client_id=%s&client_secret=%s&skillid=%s&alexaAuthCode=%s", code);
        }
        webViewDlg = new WebViewDlg(url);
        webViewDlg.show(getSupportFragmentManager(), "WebViewDlg");
    }

    public final void openDuerPage() {
        String duerUrl = "https://voice.vendor.example/iCSeeH5-duer/#/";
        webViewDlg = new WebViewDlg(duerUrl);
        webViewDlg.show(getSupportFragmentManager(), "WebViewDlg");
    }

    /**
     * Uses the same token caching as checkGhomeBinding; a loading dialog shown here is dismissed
     * only in onComplete.
     */
    public final void checkAlexaBinding(boolean showLoading) {
        if (showLoading) LoadingDialog.getInstance(this).show();
        if (TextUtils.isEmpty(accessToken)) {
            HashMap<String, String> tokenMap = MapParser.parse(DataCenter.getInstance().getAccessToken());
            if (tokenMap.containsKey("accessToken")) {
                accessToken = tokenMap.get("accessToken");
            }
        }

        AppUpdater.queryAlexaBinding(accessToken, userId, getBaseContext(), new AppUpdater.BindingCallback() {
            @Override
            public void onBindingResult(boolean isBinding) {
                Log.e(alexaLogTag, "check enableElement onCheckBindingRes(boolean isBinding):: " + isBinding + "   " + Thread.currentThread().getName());
                // The answer is also stored under the alexa_is_binding preference.
                alexaBound = isBinding;
                SharedPrefsHelper.getInstance(ThirdServiceActivity.this).putBoolean("alexa_is_binding",
                        alexaBound);
            }

            @Override
            public void onComplete() {
                if (showLoading) LoadingDialog.getInstance(ThirdServiceActivity.this).dismiss();
            }

            @Override
            public void onError() {
                CallbackHelper.notifyError(this);
            }
        });
    }

    @Override
    public void onResultCode(int userID) {

    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        // Returns 0 for every SDK message; this screen handles none of them.
        return 0;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.log(alexaLogTag, "--------------onNewIntent--------------------------");
        // Later intents are marked as not from outside, so codes and requests are handled in place
        // instead of going to login.
        handleIntent(intent, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed only while it still has a fragment manager.
        if (null != webViewDlg && webViewDlg.getFragmentManager() != null) webViewDlg.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Takes page JSON with code and type and asks AppUpdater.parseAuthorResult for a pair of
     * return addresses built from redirect_uri, the code and state. It opens the first address on
     * "grant" and the second on "denied", then closes this screen; any exception also closes it.
     */
    public void handleAuthorResult(String data) {
        try {
            JSONObject obj = new JSONObject(data);

            String reqCode = obj.optString("code");
            String reqType = obj.optString("type");

            if (null == authorReq) {
                AppLog.log(alexaLogTag, " alexaAuthorResult => alexa author is null ");
                return;
            }
            Pair<String, String> backUrlDatas =
                    AppUpdater.parseAuthorResult(authorReq.redirect_uri, reqCode, authorReq.state);
            Intent intent = null;
            if (TextUtils.equals("grant", reqType)) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(backUrlDatas.first));
            } else if (TextUtils.equals("denied", reqType)) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(backUrlDatas.second));
            }
            startActivity(intent);
            finish();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * The page reports a new bind state here; action is not read, and only alexaBound changes, not
     * the preference.
     */
    public void updateBindStatus(String action, boolean isBind) {
        AppLog.log(alexaLogTag, "updateBindStatus: " + isBind);
        alexaBound = isBind;
    }

    /**
     * Fallback order: the current userId, then DataCenter's user info, then the userId saved in
     * preferences.
     */
    public final void ensureUserId() {
        if (TextUtils.isEmpty(userId)) {
            XMUserInfoBean userInfo = DataCenter.getInstance().getUserInfo();
            if (null == userInfo) {
                userId = SharedPrefsHelper.getInstance(this).getString("alexa_temp_userid", "");
            } else {
                userId = userInfo.getUserId();
            }
        }
    }
}
