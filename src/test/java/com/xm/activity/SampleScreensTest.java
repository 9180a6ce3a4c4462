/*
 * Drives the sample's screens under Robolectric against FunSDK's in-process accounts and devices:
 * each test makes an account and a device through FunSDK calls, then builds one activity at a time
 * from the Intent the previous screen started. SDK answers are posts on the main looper, so idle()
 * follows every setup or click whose effect is checked. Accounts and devices live in FunSDK's
 * static maps, so each test uses its own e-mail and serial number.
 */
package com.xm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mobile.main.MyApplication;
import com.xm.ui.media.image.XMVrImageView;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import app.alarm.push.WifiPasswordStore;
import app.funsdk.xm.res.R.string;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.ui.controls.XMEditText;
import com.ui.controls.XMPwdEditText;
import com.xm.kotlin.account.login.view.XMLoginActivity;
import com.xm.kotlin.main.XMMainActivity;
import com.xm.activity.device.devset.ability.view.XMDevAbilityActivity;
import com.xm.activity.device.monitor.view.XMMonitorActivity;
import com.xm.activity.device.router.view.SetDevToRouterByQrCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.codec.ByteCodec;
import core.startup.check.AppStateChecker;

/** The SDK sample screens: login, device list, live view, abilities, Wi-Fi by QR code. */
@RunWith(RobolectricTestRunner.class)
public class SampleScreensTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule processEnds = com.sydevia.fragment.device.HomeTest.PROCESS;

    /**
     * Ten rounds of running the main looper's due tasks, 20 ms apart, so a post made while a round
     * runs, or by another thread during a sleep, runs in a later round. Delayed posts are not
     * reached, since idleMainLooper() runs only what is due now.
     */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * The last matching line under tag FunSDK wins, so a code issued again replaces the older one;
     * the code is the text after the line's last space, and null means none was logged.
     */
    static String code(String target) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FunSDK")) {
            if (item.msg.startsWith("verification code for " + target + ": ")) {
                code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }

    @Test
    public void sampleLoginShowsTheAccountsDevices() throws Exception {
        // an account holding one device, made with the stand-in
        FunSDK.SysSendEmailCode(0, "xm@x.org", "reg", 0);
        // An empty user name lets the e-mail name the account, and the code must be the one
        // SysSendEmailCode issued to that same address.
        FunSDK.SysRegUserToXM(0, "", "Pass1234", code("xm@x.org"), "xm@x.org", 0);
        // The right password sets SdkState.current to this account; SysAddDevice adds to the
        // logged-in account and answers EE_NOT_LOGGED_IN when there is none.
        FunSDK.SysGetDevList(0, "xm@x.org", "Pass1234", 0);
        SDBDeviceInfo dev = new SDBDeviceInfo();
        ByteCodec.copyStringTo(dev.st_0_Devmac, "ABCDEF0123456789");
        ByteCodec.copyStringTo(dev.st_1_Devname, "Porch");
        FunSDK.SysAddDevice(0, ByteCodec.pack(dev), "", "", 0);
        idle();

        // started as the host starts the sample's launcher entry
        Intent launch = com.mobile.lite.Start.launchIntent(RuntimeEnvironment.getApplication(), XMLoginActivity.class.getName());
        XMLoginActivity login = Robolectric.buildActivity(XMLoginActivity.class, launch).setup().get();
        ((XMEditText) login.findViewById(R.id.et_account_username)).setEditText("xm@x.org");
        ((XMPwdEditText) login.findViewById(R.id.et_account_pwd)).setEditText("Wrong999");
        // SysGetDevList answers EE_PASSWORD_NOT_VALID (-200002) for the wrong password; the screen
        // must toast text ending in that code and start nothing.
        login.findViewById(R.id.login_page_btn_login).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(":-200002"));
        // getNextStartedActivity() removes what it returns, so the next intent read can only come
        // from the second login.
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        ((XMPwdEditText) login.findViewById(R.id.et_account_pwd)).setEditText("Pass1234");
        login.findViewById(R.id.login_page_btn_login).performClick();
        idle();
        Intent toMain = shadowOf(login).getNextStartedActivity();
        assertEquals(XMMainActivity.class.getName(), toMain.getComponent().getClassName());
        XMMainActivity main = Robolectric.buildActivity(XMMainActivity.class, toMain).setup().get();
        idle();
        RecyclerView list = main.findViewById(R.id.rv_dev_list);
        // A RecyclerView makes row views only in layout, so it is laid out in a 1000x2000 box
        // before child 0 is clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, list.getAdapter().getItemCount());

        // the device opens its live view, the button the Wi-Fi by QR code screen
        list.getChildAt(0).performClick();
        idle();
        Intent toMonitor = shadowOf(main).getNextStartedActivity();
        assertEquals(XMMonitorActivity.class.getName(), toMonitor.getComponent().getClassName());
        XMMonitorActivity monitor = Robolectric.buildActivity(XMMonitorActivity.class, toMonitor).setup().get();
        idle();
        monitor.findViewById(R.id.btn_monitor_dev_ability).performClick();
        // No idle() first: the ability button must start its screen within the click itself.
        Intent toAbility = shadowOf(monitor).getNextStartedActivity();
        XMDevAbilityActivity ability = Robolectric.buildActivity(XMDevAbilityActivity.class, toAbility).setup().get();
        idle();
        RecyclerView abilities = ability.findViewById(R.id.rv_dev_ability);
        assertTrue(abilities.getAdapter().getItemCount() > 0);
        // main is still alive behind the later screens; with the device row's intent already read,
        // this is the next one main started.
        main.findViewById(R.id.btn_xm_dev_to_router).performClick();
        Intent toRouter = shadowOf(main).getNextStartedActivity();
        assertEquals(SetDevToRouterByQrCodeActivity.class.getName(), toRouter.getComponent().getClassName());
        Robolectric.buildActivity(SetDevToRouterByQrCodeActivity.class, toRouter).setup();
        idle();
    }

    /** An account holding the device sn, logged in with the stand-in. */
    static void accountWith(String email, String sn) throws Exception {
        AppStateChecker.getInstance().markStarted();
        FunSDK.SysSendEmailCode(0, email, "reg", 0);
        FunSDK.SysRegUserToXM(0, "", "Pass1234", code(email), email, 0);
        FunSDK.SysGetDevList(0, email, "Pass1234", 0);
        SDBDeviceInfo dev = new SDBDeviceInfo();
        ByteCodec.copyStringTo(dev.st_0_Devmac, sn);
        ByteCodec.copyStringTo(dev.st_1_Devname, "Yard");
        FunSDK.SysAddDevice(0, ByteCodec.pack(dev), "", "", 0);
        idle();
    }

    @Test
    public void livePictureIsSnappedAndZoomed() throws Exception {
        accountWith("live@x.org", "LIVE0123456789AB");
        // the intent the device list builds (turnToActivity)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XMMonitorActivity.class)
                .putExtra("devId", "LIVE0123456789AB");
        XMMonitorActivity monitor = Robolectric.buildActivity(XMMonitorActivity.class, intent).setup().get();
        // Moves the paused looper's clock 600 ms on, so posts delayed by up to that much run
        // before playing is checked; idle() alone never reaches them.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        idle();
        assertTrue(monitor.presenter.playing);
        // The capture must leave exactly one file in this serial number's snapshot folder, so the
        // folder must hold no older snapshot; listFiles() gives null if it was never made.
        monitor.findViewById(R.id.btn_monitor_capture).performClick();
        idle();
        XMVrImageView shot = ShadowDialog.getLatestDialog().findViewById(R.id.iv_test);
        assertTrue(shot.getDrawable() != null);
        File[] taken = new File(MyApplication.getSnapshotPath("LIVE0123456789AB")).listFiles();
        assertEquals(1, taken.length);
        // zoom 5 on the bar shows the picture 3 times its size
        monitor.seekBar.getSeekBar().setProgress(5);
        View picture = monitor.surfaceLayout.getSurfaceView(0);
        assertEquals(3f, picture.getScaleX(), 0.01f);
        // a tap on the zoomed picture brings it back to its size
        long t = SystemClock.uptimeMillis();
        // A down and an up at one point 50 ms apart make a tap, sent through the layout's
        // dispatchTouchEvent so its own touch handling decides.
        monitor.surfaceLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        monitor.surfaceLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(1f, picture.getScaleX(), 0.01f);
        assertEquals(0, monitor.seekBar.getSeekBar().getProgress());
    }

    @Test
    public void abilitiesShownAreTheDevicesOwn() throws Exception {
        accountWith("ability@x.org", "ABIL0123456789AB");
        String[] doc = new String[1];
        // GetId with 0 always registers a new user id, since only ids above 0 are looked up; this
        // user's answers reach the lambda.
        int user = FunSDK.GetId(0, (msg, ex) -> {
            if ("SystemFunction".equals(ex.str) && ex.pData != null) {
                doc[0] = ByteCodec.decodeUtf8Text(ex.pData);
            }
            return 0;
        });
        FunSDK.DevGetConfigByJson(user, "ABIL0123456789AB", "SystemFunction", 4096, -1, 8000, 0);
        idle();
        java.util.Set<String> expected = new java.util.TreeSet<>();
        // pData is reply()'s JSON {"Name", "SystemFunction": {group: {ability: value}}, "Ret",
        // "SessionID"}; each pair becomes "group/ability=value", so group G holding {"A": true}
        // gives "G/A=true". With no answer doc[0] is null and this line throws.
        com.alibaba.fastjson.JSONObject groups = com.alibaba.fastjson.JSON.parseObject(doc[0]).getJSONObject("SystemFunction");
        for (String group : groups.keySet()) {
            for (Map.Entry<String, Object> item : groups.getJSONObject(group).entrySet()) {
                expected.add(group + "/" + item.getKey() + "=" + item.getValue());
            }
        }
        // the device list opens the live view, whose button opens the abilities
        XMMonitorActivity monitor = Robolectric.buildActivity(XMMonitorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XMMonitorActivity.class)
                        .putExtra("devId", "ABIL0123456789AB")).setup().get();
        idle();
        monitor.findViewById(R.id.btn_monitor_dev_ability).performClick();
        XMDevAbilityActivity screen = Robolectric.buildActivity(XMDevAbilityActivity.class,
                shadowOf(monitor).getNextStartedActivity()).setup().get();
        idle();
        // 20000 high so every row exists as a child; rows past a shorter box are not created and
        // would be missing from shown.
        screen.abilityList.measure(0, 0);
        screen.abilityList.layout(0, 0, 1000, 20000);
        java.util.Set<String> shown = new java.util.TreeSet<>();
        for (int i = 0; i < screen.abilityList.getChildCount(); i++) {
            com.ui.controls.ListSelectItem row = screen.abilityList.getChildAt(i).findViewById(R.id.list_dev_ability);
            // Tip, title and right text give group, ability and value in the expected set's form;
            // TreeSets make order not matter, so any missing, extra or differently valued ability
            // fails the equality.
            shown.add(row.getTip() + "/" + row.getTitleView().getText() + "=" + row.getRightText());
        }
        // More than one entry, so two empty sets cannot pass the equality.
        assertTrue(expected.size() > 1);
        assertEquals(expected, shown);
    }

    @Test
    public void wifiIsGivenToTheDeviceByQrCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // on no Wi-Fi there is nothing to give: no code, the failure is told
        SetDevToRouterByQrCodeActivity none = Robolectric.buildActivity(SetDevToRouterByQrCodeActivity.class,
                new Intent(app, SetDevToRouterByQrCodeActivity.class)).setup().get();
        assertEquals(null, none.qrCodeView.getDrawable());
        assertEquals(app.getString(string.libfunsdk_set_dev_to_router_f), ShadowToast.getTextOfLatestToast());
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // the password typed for this Wi-Fi on the add-device screens
        WifiPasswordStore.getInstance(app).savePassword(app, "wifi;pass1", "HomeNet");
        SetDevToRouterByQrCodeActivity screen = Robolectric.buildActivity(SetDevToRouterByQrCodeActivity.class,
                new Intent(app, SetDevToRouterByQrCodeActivity.class)).setup().get();
        Bitmap qr = ((BitmapDrawable) screen.qrCodeView.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // With stride equal to the width, the rows land one after another, as RGBLuminanceSource
        // reads them.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // S is the SSID, T the security, P the password, ending in ";;"; the ';' of "wifi;pass1"
        // must appear as "\;" so a reader does not take it for the end of the field.
        assertEquals("WIFI:S:HomeNet;T:WPA;P:wifi\\;pass1;;", text);
        // a camera waiting on the LAN reads it and joins
        idle();
        assertEquals(app.getString(string.libfunsdk_set_dev_to_router_s), ShadowToast.getTextOfLatestToast());
        Object joined = null;
        Field devices = Class.forName("com.lib.SdkState").getDeclaredField("DEVICES");
        devices.setAccessible(true);
        for (Object d : ((Map<?, ?>) devices.get(null)).values()) {
            Field configs = d.getClass().getDeclaredField("configs");
            configs.setAccessible(true);
            Object net = ((Map<?, ?>) configs.get(d)).get("NetWork.Wifi");
            // A device joined when its NetWork.Wifi document holds the SSID as a quoted JSON
            // string and the password unescaped, as joinWifi stores them.
            if (net != null && net.toString().contains("\"HomeNet\"") && net.toString().contains("wifi;pass1")) {
                joined = d;
            }
        }
        assertTrue(joined != null);
        // the camera waits again, as before this test, for the other Wi-Fi setup jobs
        Field configured = joined.getClass().getDeclaredField("configured");
        configured.setAccessible(true);
        // With configured false the device again counts as waiting for Wi-Fi, the kind
        // unconfiguredLanDevice hands to the next DevStartWifiConfig or DevStartAPConfig; it stays
        // online.
        configured.set(joined, false);
    }
}
