/*
 * Robolectric tests that drive the account screens end to end: accounts are first created through
 * direct FunSDK calls, then each test works the real activities by setting field text, clicking
 * views and tapping buttons in the latest dialog, and checks the next started intent, toasts or
 * dialog texts. The static helpers share one pattern: every UI step is followed by idle() so
 * posted work finishes before the next check, and verification codes are read back from the FunSDK
 * log tag instead of a screen. Tests that need a country list call globalTel(true) and must end
 * with globalTel(false).stop() in a finally block, since the started server is kept in a static
 * field.
 */
package com.sydevia.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.lite.R;
import com.sydevia.MainActivity;
import com.sydevia.activity.localset.PersonalSettingActivity;
import com.sydevia.widget.PasswordView;
import com.sydevia.activity.account.register.view.ForgetPasswordActivity;
import com.sydevia.activity.account.register.view.InputVFCodeActivity;
import com.sydevia.activity.account.register.view.RegisterAccountActivity;
import com.sydevia.activity.account.select.SelectCountryActivity;
import com.sydevia.manager.countrycode.presenter.CountryCodeManager;
import com.sydevia.activity.account.register.view.RegisterSetPwdActivity;
import com.sydevia.activity.account.forget.view.ForgetPwdActivity;
import com.ui.controls.XMEditText;
import com.ui.controls.XMPwdEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.server.LocalVendorServer;

import core.startup.check.AppStateChecker;

/** The account jobs other than the start path: change password, reset, bind, cancel, QR confirm. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The rule object is taken from HomeTest's static PROCESS field instead of being built here,
     * so both test classes use the same instance.
     */
    @org.junit.Rule
    public final org.junit.rules.TestRule processEnds = com.sydevia.fragment.device.HomeTest.PROCESS;

    /**
     * Runs before every test, so each test starts marked as started, with an empty dialog throttle
     * map and a phone that reports Wi-Fi with internet.
     */
    @Before
    public void started() {
        // The call the launcher screen makes (MyApplication.registerActivity).
        AppStateChecker.getInstance().markStarted();
        // A new process starts with no error dialog throttled (the clock starts anew in every test).
        app.dialog.DialogHelper.throttleTimestamps.clear();
        // The phone is on Wi-Fi with internet.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A fresh capabilities object carries no transport or capability, so both are added before
        // it is attached to the active network; connectivity checks in the app read what is
        // attached here.
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
    }

    /**
     * Twenty rounds of idling with a 20 ms sleep each, about 400 ms of real time in total; the
     * sleeps give work on other threads time to post back to the main looper, and the final idle
     * runs whatever was posted during the last sleep.
     */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The code the stand-in "sent" to target, read from its log. */
    static String code(String target) {
        // Stays null when no log entry matches the target, so callers get null for an address that
        // was never sent a code.
        String code = null;
        // Every matching entry is scanned and the last one wins, so after a second send to the
        // same target the newer code is returned.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FunSDK")) {
            if (item.msg.startsWith("verification code for " + target + ": ")) {
                // The code is whatever follows the last space: a message ending in ": 123456"
                // gives "123456".
                code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }

    /** An account registered with the stand-in by e-mail code. */
    static void register(String email, String password) throws Exception {
        // The send must come first because code(email) reads the log entry this call writes; the
        // account is then registered under the e-mail with an empty user name.
        FunSDK.SysSendEmailCode(0, email, "reg", 0);
        FunSDK.SysRegUserToXM(0, "", password, code(email), email, 0);
        idle();
    }

    /**
     * Depth-first search that returns the first TextView, buttons included, whose text equals the
     * given string exactly, or null when none does; contentEquals lets styled text match a plain
     * string.
     */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The texts the latest dialog shows. */
    static String dialogText() {
        // Every text in the latest dialog is joined with a '|' after each one, so checks use
        // contains() and need not know which view holds the message.
        StringBuilder out = new StringBuilder();
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * Pre-order walk: a view's own text is appended before its children's, and because Button and
     * EditText extend TextView their texts are included too.
     */
    static void texts(View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Fails the test when no dialog has been shown or the dialog lacks a view with that exact
     * text; the idle after the click lets the dialog's action finish.
     */
    static void clickInDialog(String text) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        View v = withText(d.getWindow().getDecorView(), text);
        assertNotNull("no '" + text + "' in the dialog", v);
        v.performClick();
        idle();
    }

    /** Logs in on the login screen; the screen it leads to. */
    static Intent login(String name, String password) throws Exception {
        // A new login page is built for every call, so logging in again after a change really goes
        // through the screen.
        LoginPageActivity page = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
        idle();
        ((TextView) page.findViewById(R.id.login_page_username)).setText(name);
        ((TextView) page.findViewById(R.id.password)).setText(password);
        page.findViewById(R.id.login_page_btn_login).performClick();
        idle();
        // The agreement dialog follows the login click; clickInDialog fails the test if it never
        // appears.
        clickInDialog(FunSDK.TS("Agree"));
        // The next started intent is consumed here, and it is null when the login is refused and
        // no screen is started, which is how the cancel test proves the account is gone.
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() throws Exception {
        // The account must be logged in first, because the modify screen is opened as the current
        // user.
        register("mod@x.org", "Old12345");
        Intent main = login("mod@x.org", "Old12345");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // All four fields are filled, with a wrong old password, so the first submit is refused by
        // the check of the old password and not by a form rule.
        ModifyUserPwdActivity screen = Robolectric.buildActivity(ModifyUserPwdActivity.class).setup().get();
        ((XMEditText) screen.findViewById(R.id.et_username)).setEditText("mod@x.org");
        ((XMPwdEditText) screen.findViewById(R.id.et_modify_old_pwd)).setEditText("Wrong999");
        ((XMPwdEditText) screen.findViewById(R.id.et_modify_new_pwd)).setEditText("New12345");
        ((XMPwdEditText) screen.findViewById(R.id.et_modify_sure_pwd)).setEditText("New12345");
        screen.findViewById(R.id.modify_ok_btn).performClick();
        idle();
        // The refusal shows the error key in a dialog, which dialogText picks up.
        assertTrue(dialogText().contains("EE_PASSWORD_NOT_VALID"));
        // wrong old password: refused, the old one still logs in
        assertEquals(MainActivity.class.getName(), login("mod@x.org", "Old12345").getComponent().getClassName());

        ((XMPwdEditText) screen.findViewById(R.id.et_modify_old_pwd)).setEditText("Old12345");
        // Only the old-password field is changed; the user name and both new-password fields keep
        // the values set for the first attempt.
        screen.findViewById(R.id.modify_ok_btn).performClick();
        idle();
        assertEquals(FunSDK.TS("Modify_pwd_success"), ShadowToast.getTextOfLatestToast());
        // The success dialog needs confirming before the next login page is built.
        clickInDialog(FunSDK.TS("confirm"));
        assertEquals(MainActivity.class.getName(), login("mod@x.org", "New12345").getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsResetByCode() throws Exception {
        // The phone account is written as area code, colon and number; the code is requested and
        // read under that same key.
        FunSDK.SysSendGlobalPhoneCode(0, "86:13912345678", "reg", 0);
        FunSDK.SysRegUserToXM(0, "", "Old12345", code("86:13912345678"), "86:13912345678", 0);
        // The server is started after registration and the app is pointed at it so the forget page
        // gets its country list from it.
        LocalVendorServer server = LocalVendorServer.start();
        server.pointAppAtIt();
        // One country, marked default, whose rule is 1 followed by ten digits and whose head is
        // 86; the local number typed later matches this rule.
        server.give("countries", "[{\"country\":\"China\",\"def\":true,\"rule\":\"^1\\\\d{10}$\",\"id\":1,\"head\":\"86\",\"remark\":\"CN\"}]");
        LoginPageActivity page = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
        idle();
        // The forget link brings up the agreement dialog, and only after it is accepted is the
        // forget page started.
        page.findViewById(R.id.login_page_tv_forget).performClick();
        clickInDialog(FunSDK.TS("Agree"));
        Intent toForget = shadowOf(page).getNextStartedActivity();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, toForget).setup().get();
        idle();
        // The number is typed without an area code; the default country's head is put before it,
        // which is why the code is read under the key with the 86 prefix.
        forget.getBinding().etAccount.setText("13912345678");
        forget.getBinding().btnNext.performClick();
        idle();
        Intent toCode = shadowOf(forget).getNextStartedActivity();
        assertEquals(InputVFCodeActivity.class.getName(), toCode.getComponent().getClassName());
        InputVFCodeActivity input = Robolectric.buildActivity(InputVFCodeActivity.class, toCode).setup().get();
        idle();
        // Read only after the next step has asked for a code to be sent.
        String code = code("86:13912345678");
        input.getBinding().etInputPassword.setText("New12345");
        input.getBinding().etInputPasswordConfirm.setText("New12345");
        // a code other than the one sent is refused
        input.getBinding().passwordView.setText(code.equals("000000") ? "111111" : "000000");
        // The code field holds a value that differs from the sent one: 000000, or 111111 when the
        // sent code is 000000.
        input.getBinding().btnSubmit.performClick();
        idle();
        assertTrue(dialogText().contains("EE_CODE_NOT_VALID"));
        // The same page is reused, so both password fields still hold the new password typed
        // above.
        input.getBinding().passwordView.setText(code);
        input.getBinding().btnSubmit.performClick();
        idle();
        // the new password is set and the screen goes back to the login
        assertEquals(LoginPageActivity.class.getName(), shadowOf(input).getNextStartedActivity().getComponent().getClassName());
        // Logging in with the new password reaches the main screen, showing the reset went
        // through.
        assertEquals(MainActivity.class.getName(), login("86:13912345678", "New12345").getComponent().getClassName());
        server.stop();
    }

    /** Back from the code page, the forgotten-password page made anew (the phone turned) stays put. */
    @Test
    public void forgottenPasswordPageStaysWhenRemade() throws Exception {
        FunSDK.SysSendGlobalPhoneCode(0, "86:13912345678", "reg", 0);
        FunSDK.SysRegUserToXM(0, "", "Old12345", code("86:13912345678"), "86:13912345678", 0);
        LocalVendorServer server = LocalVendorServer.start();
        server.pointAppAtIt();
        server.give("countries", "[{\"country\":\"China\",\"def\":true,\"rule\":\"^1\\\\d{10}$\",\"id\":1,\"head\":\"86\",\"remark\":\"CN\"}]");
        LoginPageActivity page = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
        idle();
        page.findViewById(R.id.login_page_tv_forget).performClick();
        clickInDialog(FunSDK.TS("Agree"));
        // The controller is kept, not only the activity, so the page can be recreated later;
        // forget.get() returns the new instance after that.
        org.robolectric.android.controller.ActivityController<ForgetPasswordActivity> forget =
                Robolectric.buildActivity(ForgetPasswordActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        idle();
        forget.get().getBinding().etAccount.setText("13912345678");
        forget.get().getBinding().btnNext.performClick();
        idle();
        // This call consumes the start of the code page, so a later null can only mean the remade
        // page started nothing new.
        assertEquals(InputVFCodeActivity.class.getName(), shadowOf(forget.get()).getNextStartedActivity().getComponent().getClassName());
        // Destroys and rebuilds the activity, as a rotation would.
        forget.recreate();
        idle();
        // The remade page does not start the code page a second time.
        assertEquals(null, shadowOf(forget.get()).getNextStartedActivity());
        server.stop();
    }

    @Test
    public void cancelAccountByCode() throws Exception {
        register("gone@x.org", "Pass1234");
        login("gone@x.org", "Pass1234");
        PersonalSettingActivity settings = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
        // The cancel button asks for confirmation in a dialog, and only after ok is the
        // cancellation screen started with the account in the code_info extra.
        settings.findViewById(R.id.cancel_account_btn).performClick();
        idle();
        clickInDialog(FunSDK.TS("ok"));
        Intent toCancel = shadowOf(settings).getNextStartedActivity();
        assertEquals("gone@x.org", toCancel.getStringExtra("code_info"));
        CancellationAccountActivity cancel = Robolectric.buildActivity(CancellationAccountActivity.class, toCancel).setup().get();
        // code() returns the latest entry for the address, so it is the one logged after the
        // registration code whenever the cancel screen sent a new one.
        String code = code("gone@x.org");
        PasswordView codeView = cancel.findViewById(R.id.code_view);
        // a wrong code is refused and the account stays
        codeView.setPassword(code.equals("000000") ? "111111" : "000000");
        // Each submit raises a confirm dialog first; the outcome appears in the dialog shown after
        // it.
        cancel.findViewById(R.id.cancellation_ok_btn).performClick();
        clickInDialog(FunSDK.TS("confirm"));
        assertTrue(dialogText().contains("EE_CODE_NOT_VALID"));
        codeView.setPassword(code);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // past the fast-click guard
        // The second submit comes after the main looper clock was advanced by one second.
        cancel.findViewById(R.id.cancellation_ok_btn).performClick();
        clickInDialog(FunSDK.TS("confirm"));
        assertTrue(dialogText().contains("Cancel_Account_Success"));
        // Confirming the success dialog closes the cancellation screen.
        clickInDialog(FunSDK.TS("confirm"));
        assertTrue(cancel.isFinishing());
        // login() returns null since no screen is started, and the dialog that explains why names
        // the missing user.
        assertEquals(null, login("gone@x.org", "Pass1234"));
        assertTrue(dialogText().contains("User_not_exist"));
    }

    @Test
    public void qrLoginIsConfirmedWithTheCurrentAccount() throws Exception {
        register("qr@x.org", "Pass1234");
        login("qr@x.org", "Pass1234");
        // The server is started after the login, so it records the request sent when the login is
        // confirmed.
        LocalVendorServer server = LocalVendorServer.start();
        server.pointAppAtIt();
        // the extras DeviceFragment puts after reading the QR code
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginConfirmActivity.class)
                .putExtra("loginOs", "win").putExtra("code", "qr=login-code-1");
        // The extras name the client system and carry the scanned code; the description text is
        // built from two translated strings joined without a space.
        LoginConfirmActivity confirm = Robolectric.buildActivity(LoginConfirmActivity.class, intent).setup().get();
        assertEquals(FunSDK.TS("authorize_login_with_current_account") + FunSDK.TS("qrcode_confire_pc"),
                ((TextView) confirm.findViewById(R.id.tv_icon_desc)).getText().toString());
        confirm.findViewById(R.id.btn_login).performClick();
        // Up to 50 idle rounds, about 20 seconds in all, waiting for the screen to finish after
        // the confirm request returns.
        for (int i = 0; i < 50 && !confirm.isFinishing(); i++) {
            idle();
        }
        assertEquals(FunSDK.TS("TR_Login_Success"), ShadowToast.getTextOfLatestToast());
        // The server's request log must include the login code; the log is also the failure
        // message so a miss shows what was sent.
        assertTrue(server.read("requests"), server.read("requests").contains("login-code-1"));
        server.stop();
        // without a code the screen closes at once
        Intent noCode = new Intent(RuntimeEnvironment.getApplication(), LoginConfirmActivity.class).putExtra("loginOs", "win");
        // With no code extra the screen is already finishing right after setup.
        assertTrue(Robolectric.buildActivity(LoginConfirmActivity.class, noCode).setup().get().isFinishing());
    }

    @Test
    public void rememberedAccountLogsInByItself() throws Exception {
        register("auto@x.org", "Pass1234");
        LoginPageActivity page = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
        idle();
        // Auto login is ticked before the first login so that choice is saved along with the
        // account.
        page.findViewById(R.id.login_page_auto_login).performClick();
        ((TextView) page.findViewById(R.id.login_page_username)).setText("auto@x.org");
        ((TextView) page.findViewById(R.id.password)).setText("Pass1234");
        page.findViewById(R.id.login_page_btn_login).performClick();
        idle();
        clickInDialog(FunSDK.TS("Agree"));
        // with auto login ticked, the next start fills both fields and logs in without a click
        Intent fromWelcome = new Intent(RuntimeEnvironment.getApplication(), LoginPageActivity.class)
                .putExtra("fromActivity", "WelcomePageActivity");
        // The fromActivity extra marks the start as coming from the welcome page, the case in
        // which the saved account logs in by itself.
        LoginPageActivity again = Robolectric.buildActivity(LoginPageActivity.class, fromWelcome).setup().get();
        idle();
        assertEquals("auto@x.org", ((TextView) again.findViewById(R.id.login_page_username)).getText().toString());
        assertEquals("Pass1234", ((TextView) again.findViewById(R.id.password)).getText().toString());
        // next may be null; the ternary turns that into a plain assertion failure instead of a
        // NullPointerException.
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }

    @Test
    public void rememberedPasswordIsFilledInUntilTheBoxIsCleared() throws Exception {
        register("rem@x.org", "Pass1234");
        assertEquals(MainActivity.class.getName(), login("rem@x.org", "Pass1234").getComponent().getClassName());
        // Back on the login page after logging out, as the main screen opens it.
        Intent fromMain = new Intent(RuntimeEnvironment.getApplication(), LoginPageActivity.class)
                .putExtra("fromActivity", "MainActivity");
        // The fromActivity extra marks a return from the main screen, where the saved user name
        // and password are filled in.
        LoginPageActivity page = Robolectric.buildActivity(LoginPageActivity.class, fromMain).setup().get();
        idle();
        assertEquals("rem@x.org", ((TextView) page.findViewById(R.id.login_page_username)).getText().toString());
        assertEquals("Pass1234", ((TextView) page.findViewById(R.id.password)).getText().toString());
        // Unticked, the password is no longer kept after the next login.
        page.findViewById(R.id.login_page_rem_psd).performClick();
        // The remember-password box was just cleared, and the login uses the fields still filled
        // from the saved account.
        page.findViewById(R.id.login_page_btn_login).performClick();
        idle();
        clickInDialog(FunSDK.TS("Agree"));
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The same intent builds a new page, so the only change between the two checks is the
        // cleared box.
        LoginPageActivity again = Robolectric.buildActivity(LoginPageActivity.class, fromMain).setup().get();
        idle();
        assertEquals("rem@x.org", ((TextView) again.findViewById(R.id.login_page_username)).getText().toString());
        assertEquals("", ((TextView) again.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void onADevicesHotspotTheLoginPageLogsInLocally() throws Exception {
        // The phone has joined the device's own hotspot.
        java.lang.reflect.Field held = app.misc.ConfigManager.class.getDeclaredField("instance");
        // The private static field is opened by reflection and set to null, both before the SSID
        // is changed and again in finally, so no ConfigManager object left in it is carried from
        // one test into the next.
        held.setAccessible(true);
        held.set(null, null);
        android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        // The SSID goes on a WifiInfo, which then becomes the WifiManager's connection info that
        // the app reads.
        shadowOf(wifi).setSSID("camera_0002");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.wifi.WifiManager.class)).setConnectionInfo(wifi);
        // The finally block runs even when apLogin fails, so a failed check does not leave the
        // field set for later tests.
        try {
            apLogin();
        } finally {
            // Later tests' phones are not on the hotspot.
            held.set(null, null);
        }
    }

    @Test
    public void localLoginButtonLogsInWithoutAnAccount() throws Exception {
        LoginPageActivity page = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
        idle();
        // Two agreement dialogs are accepted: one shown when the page opens and one after the
        // local login button.
        clickInDialog(FunSDK.TS("Agree"));
        page.findViewById(R.id.local_login).performClick();
        idle();
        clickInDialog(FunSDK.TS("Agree"));
        // peekNextStartedActivity leaves the intent in place, so the loop waits up to 20 idle
        // rounds without consuming it, and the assertion below then takes it.
        for (int i = 0; i < 20 && shadowOf(page).peekNextStartedActivity() == null; i++) {
            idle();
        }
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // After local login the saved login type is 2; the hotspot path below saves 3.
        assertEquals(2, com.mobile.main.DataCenter.getInstance().getLastLoginType(page));
    }

    private static void apLogin() throws Exception {
        LoginPageActivity page = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
        idle();
        // The page opens with the agreement dialog; once it is accepted, the hotspot SSID leads to
        // the question of connecting to the device.
        clickInDialog(FunSDK.TS("Agree"));
        // Asked whether to use the device directly, the user confirms.
        assertTrue(dialogText().contains("TR_Connect_Ap_To_Add_Dev_Tip"));
        // Confirming starts the local login on the hotspot.
        clickInDialog(FunSDK.TS("confirm"));
        for (int i = 0; i < 20 && shadowOf(page).peekNextStartedActivity() == null; i++) {
            idle();
        }
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Logged in as on the device's hotspot (type 3), with the device found there named after it.
        assertEquals(3, com.mobile.main.DataCenter.getInstance().getLastLoginType(page));
        // The first device in the list is the one found on the hotspot.
        com.lib.sdk.struct.SDBDeviceInfo found = com.mobile.main.DataCenter.getInstance().getDeviceInfoAt(0);
        // The name field holds bytes, decoded with ByteCodec before it is compared with the SSID
        // set by the caller.
        assertEquals("camera_0002", app.codec.ByteCodec.decodeText(found.st_1_Devname));
    }

    @Test
    public void bindAPhoneToTheAccount() throws Exception {
        register("bind@x.org", "Pass1234");
        // Gives the app the two-country list, China as default, before the login and the bind
        // screen read it.
        globalTel(true);
        try {
            // Binding is done for the logged-in account, so the login must come before the bind
            // screen is built.
            login("bind@x.org", "Pass1234");
            // the intent the me tab's bind entry builds
            BindngPhoneActivity bind = Robolectric.buildActivity(BindngPhoneActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), BindngPhoneActivity.class)).setup().get();
            // outside the default region the e-mail tab is chosen: the user picks the phone tab
            bind.findViewById(R.id.tv_register_tel_tab).performClick();
            ((EditText) bind.findViewById(R.id.binding_mobile)).setText("13800001111");
            // The captcha button sends a code to the number with the default country's area code
            // put before it.
            bind.findViewById(R.id.binding_get_captcha_btn).performClick();
            idle();
            // the number goes with the area code of the server's default country
            assertEquals(FunSDK.TS("RegCode_Send_To") + "86:13800001111",
                    ((TextView) bind.findViewById(R.id.tvSendInfo)).getText().toString());
            // The code is read under the key with the 86 prefix, matching the text shown in
            // tvSendInfo.
            String code = code("86:13800001111");
            // a wrong code is refused and the phone stays unbound
            ((EditText) bind.findViewById(R.id.binding_captcha_input)).setText(code.equals("000000") ? "111111" : "000000");
            // The captcha field holds 000000, or 111111 when the sent code is 000000, so it never
            // matches.
            bind.findViewById(R.id.binding_ok_btn).performClick();
            idle();
            // dialogText() is also the failure message, so a miss shows the dialog's texts.
            assertTrue(dialogText(), dialogText().contains("EE_CODE_NOT_VALID"));
            // The bind screen stays open after a refused code.
            assertTrue(!bind.isFinishing());
            ((EditText) bind.findViewById(R.id.binding_captcha_input)).setText(code);
            bind.findViewById(R.id.binding_ok_btn).performClick();
            idle();
            assertEquals(FunSDK.TS("bindingSuccess"), ShadowToast.getTextOfLatestToast());
            // A successful bind shows a toast and closes the screen.
            assertTrue(bind.isFinishing());
        } finally {
            // globalTel(false) releases the country list and returns the server started above,
            // which is then stopped; the login below runs without it.
            globalTel(false).stop();
        }
        // the bound phone now logs in to the same account
        assertEquals(MainActivity.class.getName(), login("86:13800001111", "Pass1234").getComponent().getClassName());
    }

    @Test
    public void olderFlowRegistersByEmail() throws Exception {
        // the server holds no country list: the flow starts with the e-mail step
        globalTel(true).give("countries", "[]");
        // The empty list given right after globalTel(true) replaces the two-country one, which is
        // why the flow starts with the e-mail step.
        try {
            RegisterAccountActivity reg = Robolectric.buildActivity(RegisterAccountActivity.class).setup().get();
            // The e-mail fragment is created after work posted to the main looper; up to 50 idle
            // rounds are allowed before it is used.
            for (int i = 0; i < 50 && reg.emailFragment == null; i++) {
                idle();
            }
            View email = reg.emailFragment.getView();
            ((EditText) email.findViewById(R.id.etInput)).setText("older@x.org");
            email.findViewById(R.id.register_ok_btn).performClick();
            idle();
            // Set by the e-mail step's submit; the code step works from the text set in this
            // field, with no submit button clicked.
            EditText codeView = reg.verificationFragment.getView().findViewById(R.id.code_view);
            String code = code("older@x.org");
            // a wrong code is refused on the code step
            codeView.setText(code.equals("000000") ? "111111" : "000000");
            // The field holds 000000, or 111111 when the sent code is 000000; idling lets the
            // check run and show its error.
            idle();
            assertTrue(dialogText(), dialogText().contains("EE_CODE_NOT_VALID"));
            // Nothing is started while the code is wrong.
            assertEquals(null, shadowOf(reg).getNextStartedActivity());
            codeView.setText(code);
            idle();
            Intent toPwd = shadowOf(reg).getNextStartedActivity();
            assertEquals(RegisterSetPwdActivity.class.getName(), toPwd.getComponent().getClassName());
            RegisterSetPwdActivity pwd = Robolectric.buildActivity(RegisterSetPwdActivity.class, toPwd).setup().get();
            ((EditText) pwd.findViewById(R.id.etInputUsername)).setText("olderuser");
            ((EditText) pwd.findViewById(R.id.etInputPassword)).setText("Pass1234");
            ((EditText) pwd.findViewById(R.id.etInputPasswordConfirm)).setText("Pass9999");
            // The two passwords differ, so the screen shows the mismatch message in tvErrorMsg
            // instead of registering.
            pwd.findViewById(R.id.btn_sure_enter_code).performClick();
            idle();
            assertEquals(FunSDK.TS("pass_notsame"), ((TextView) pwd.findViewById(R.id.tvErrorMsg)).getText().toString());
            ((EditText) pwd.findViewById(R.id.etInputPasswordConfirm)).setText("Pass1234");
            // The confirm field now matches, so the second submit registers and returns to the
            // login page with the new user name.
            pwd.findViewById(R.id.btn_sure_enter_code).performClick();
            idle();
            Intent toLogin = shadowOf(pwd).getNextStartedActivity();
            assertEquals(LoginPageActivity.class.getName(), toLogin.getComponent().getClassName());
            assertEquals("olderuser", toLogin.getStringExtra("username"));
        } finally {
            globalTel(false).stop();
        }
        assertEquals(MainActivity.class.getName(), login("olderuser", "Pass1234").getComponent().getClassName());
    }

    @Test
    public void olderFlowResetsAForgottenPassword() throws Exception {
        register("oldfp@x.org", "Old12345");
        // No server is started here: this flow uses the e-mail fragment, which is ready after one
        // idle.
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        idle();
        View email = forget.emailFragment.getView();
        ((EditText) email.findViewById(R.id.etInput)).setText("oldfp@x.org");
        email.findViewById(R.id.forget_ok_btn).performClick();
        idle();
        String code = code("oldfp@x.org");
        EditText codeView = forget.verificationFragment.getView().findViewById(R.id.code_view);
        // 000000 is entered, or 111111 when the sent code is 000000, so the value never equals the
        // real code.
        codeView.setText(code.equals("000000") ? "111111" : "000000");
        idle();
        assertTrue(dialogText().contains("EE_CODE_NOT_VALID"));
        // The right code moves the flow on to the password fragment without a click.
        codeView.setText(code);
        idle();
        View pwd = forget.passwordFragment.getView();
        ((EditText) pwd.findViewById(R.id.et_forget_new_pwd)).setText("New12345");
        ((EditText) pwd.findViewById(R.id.et_forget_confirm_pwd)).setText("New12345");
        pwd.findViewById(R.id.btn_forget_submit).performClick();
        idle();
        // Success shows a toast and starts the login page, where the new password then works.
        assertEquals(FunSDK.TS("Reset_S"), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginPageActivity.class.getName(), shadowOf(forget).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), login("oldfp@x.org", "New12345").getComponent().getClassName());
    }

    @Test
    public void countryPickedOnTheLoginPageLogsInByPhone() throws Exception {
        // The account uses the 44 area code, which is not the default country in the list
        // globalTel gives.
        FunSDK.SysSendGlobalPhoneCode(0, "44:7700900123", "reg", 0);
        FunSDK.SysRegUserToXM(0, "", "Pass1234", code("44:7700900123"), "44:7700900123", 0);
        LocalVendorServer server = globalTel(true);
        try {
            LoginPageActivity page = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
            idle();
            clickInDialog(FunSDK.TS("Agree"));
            // The page fills countryFlags from the server's list; up to 50 idle rounds wait for it
            // before the picker is opened.
            for (int i = 0; i < 50 && page.countryFlags.isEmpty(); i++) {
                idle();
            }
            page.findViewById(R.id.clSelectCountry).performClick();
            // The intent is kept because receiveResult later needs it to match the page's request.
            Intent toPicker = shadowOf(page).getNextStartedActivity();
            SelectCountryActivity picker = Robolectric.buildActivity(SelectCountryActivity.class, toPicker).setup().get();
            RecyclerView list = picker.binding.recyclerView;
            // No country matches the search text, so the list is empty and the hint is shown.
            picker.binding.etInputSearch.setText("zz");
            assertEquals(0, list.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, picker.binding.tvTextHint.getVisibility());
            // Only the United Kingdom entry matches the head 44.
            picker.binding.etInputSearch.setText("44");
            // Measuring and laying out the list makes it create its row views; without this,
            // getChildAt(0) has no row to click.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 1000);
            assertEquals(1, list.getAdapter().getItemCount());
            list.getChildAt(0).performClick();
            assertTrue(picker.isFinishing());
            // Forwards the picker's result code and intent to the page as the answer to its
            // request.
            shadowOf(page).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            assertEquals("44", ((TextView) page.findViewById(R.id.tvAreaCode)).getText().toString());
            // the number alone logs in: the page puts the picked country's code before it
            ((TextView) page.findViewById(R.id.login_page_username)).setText("7700900123");
            ((TextView) page.findViewById(R.id.password)).setText("Pass1234");
            // The page puts the picked country's code before the typed number, so the login uses
            // the account registered with the 44 prefix.
            page.findViewById(R.id.login_page_btn_login).performClick();
            idle();
            clickInDialog(FunSDK.TS("Agree"));
            assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        } finally {
            globalTel(false).stop();
        }
    }

    /**
     * Holds the server last started by globalTel(true); it keeps that value after stop(), so
     * globalTel(false) returns the same server for the caller to stop.
     */
    static LocalVendorServer server;

    /**
     * The server's country list for the phone numbers of every country (the manifest switch
     * SUPPORT_GLOBAL_TEL), or (false) no list kept from it.
     */
    static LocalVendorServer globalTel(boolean on) throws Exception {
        // Called in both cases so no country list kept from an earlier test or server is reused.
        CountryCodeManager.getInstance(RuntimeEnvironment.getApplication()).release();
        if (on) {
            // A new server is started each time and the app is pointed at it before the country
            // list is given.
            server = LocalVendorServer.start();
            server.pointAppAtIt();
            // Two countries: China is the default, with 1 and ten digits, and the United Kingdom,
            // with 7 and nine digits.
            server.give("countries", "[{\"country\":\"China\",\"def\":true,\"rule\":\"^1\\\\d{10}$\",\"id\":1,\"head\":\"86\",\"remark\":\"CN\"},"
                    + "{\"country\":\"United Kingdom\",\"rule\":\"^7\\\\d{9}$\",\"id\":2,\"head\":\"44\",\"remark\":\"GB\"}]");
        }
        return server;
    }

    @Test
    public void olderFlowRegistersByPhone() throws Exception {
        globalTel(true);
        try {
            RegisterAccountActivity reg = Robolectric.buildActivity(RegisterAccountActivity.class).setup().get();
            // With a country list given, the flow starts with the phone fragment; the wait allows
            // up to 50 idle rounds for it to be created.
            for (int i = 0; i < 50 && reg.phoneFragment == null; i++) {
                idle();
            }
            View phone = reg.phoneFragment.getView();
            // Idled again so the fragment has finished loading the country rules before the first
            // submit.
            idle();
            // a number against the default country's rule (86: 1 and ten digits)
            ((EditText) phone.findViewById(R.id.etInput)).setText("7700900123");
            phone.findViewById(R.id.register_ok_btn).performClick();
            idle();
            // The translated template is filled with the default country's head, so the message
            // names 86.
            assertTrue(dialogText(), dialogText().contains(String.format(FunSDK.TS("TR_Phone_Number_Error"), "86")));
            ((EditText) phone.findViewById(R.id.etInput)).setText("13700001111");
            // A number that matches the China rule passes, and a code is sent under the key with
            // the 86 prefix.
            phone.findViewById(R.id.register_ok_btn).performClick();
            idle();
            ((EditText) reg.verificationFragment.getView().findViewById(R.id.code_view)).setText(code("86:13700001111"));
            // Entering the right code is enough to start the password page, with no click.
            idle();
            Intent toPwd = shadowOf(reg).getNextStartedActivity();
            // The flag tells the password page that the account comes from a phone number.
            assertTrue(toPwd.getBooleanExtra("isRegisterByPhoneNum", false));
            RegisterSetPwdActivity pwd = Robolectric.buildActivity(RegisterSetPwdActivity.class, toPwd).setup().get();
            ((EditText) pwd.findViewById(R.id.etInputUsername)).setText("phoneuser");
            ((EditText) pwd.findViewById(R.id.etInputPassword)).setText("Pass1234");
            ((EditText) pwd.findViewById(R.id.etInputPasswordConfirm)).setText("Pass1234");
            pwd.findViewById(R.id.btn_sure_enter_code).performClick();
            idle();
            // The new user name is passed back to the login page in the username extra.
            assertEquals("phoneuser", shadowOf(pwd).getNextStartedActivity().getStringExtra("username"));
        } finally {
            globalTel(false).stop();
        }
        // the phone with its area code logs in to the new account
        assertEquals(MainActivity.class.getName(), login("86:13700001111", "Pass1234").getComponent().getClassName());
    }
}
