package com.xm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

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
        AppStateChecker.getInstance().markStarted();
        // an account holding one device, made with the stand-in
        FunSDK.SysSendEmailCode(0, "xm@x.org", "reg", 0);
        FunSDK.SysRegUserToXM(0, "", "Pass1234", code("xm@x.org"), "xm@x.org", 0);
        FunSDK.SysGetDevList(0, "xm@x.org", "Pass1234", 0);
        SDBDeviceInfo dev = new SDBDeviceInfo();
        ByteCodec.copyStringTo(dev.st_0_Devmac, "ABCDEF0123456789");
        ByteCodec.copyStringTo(dev.st_1_Devname, "Porch");
        FunSDK.SysAddDevice(0, ByteCodec.pack(dev), "", "", 0);
        idle();

        XMLoginActivity login = Robolectric.buildActivity(XMLoginActivity.class).setup().get();
        ((XMEditText) login.findViewById(R.id.et_account_username)).setEditText("xm@x.org");
        ((XMPwdEditText) login.findViewById(R.id.et_account_pwd)).setEditText("Wrong999");
        login.findViewById(R.id.login_page_btn_login).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(":-200002"));
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        ((XMPwdEditText) login.findViewById(R.id.et_account_pwd)).setEditText("Pass1234");
        login.findViewById(R.id.login_page_btn_login).performClick();
        idle();
        Intent toMain = shadowOf(login).getNextStartedActivity();
        assertEquals(XMMainActivity.class.getName(), toMain.getComponent().getClassName());
        XMMainActivity main = Robolectric.buildActivity(XMMainActivity.class, toMain).setup().get();
        idle();
        RecyclerView list = main.findViewById(R.id.rv_dev_list);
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
        Intent toAbility = shadowOf(monitor).getNextStartedActivity();
        XMDevAbilityActivity ability = Robolectric.buildActivity(XMDevAbilityActivity.class, toAbility).setup().get();
        idle();
        RecyclerView abilities = ability.findViewById(R.id.rv_dev_ability);
        assertTrue(abilities.getAdapter().getItemCount() > 0);
        main.findViewById(R.id.btn_xm_dev_to_router).performClick();
        Intent toRouter = shadowOf(main).getNextStartedActivity();
        assertEquals(SetDevToRouterByQrCodeActivity.class.getName(), toRouter.getComponent().getClassName());
        Robolectric.buildActivity(SetDevToRouterByQrCodeActivity.class, toRouter).setup();
        idle();
    }
}
