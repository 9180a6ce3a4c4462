package com.sydevia.fragment.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.DataCenter;
import com.mobile.lite.R;
import com.sydevia.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.codec.ByteCodec;
import app.main.ui.account.login.presenter.LoginPresenter;
import app.main.ui.account.login.view.LoginView;
import core.startup.check.AppStateChecker;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Registers name@test (code read from the stand-in's log) and logs in through LoginPresenter. */
    public static boolean login(String name, String password, String... sns) {
        String mail = name + "@test.example";
        IFunSDKResult sink = (m, c) -> 0;
        int user = FunSDK.RegUser(sink);
        FunSDK.SysSendEmailCode(user, mail, "reg", 0);
        ShadowLooper.idleMainLooper();
        String code = null;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FunSDK");
        for (ShadowLog.LogItem item : logs) {
            if (item.msg.startsWith("verification code for " + mail + ": ")) {
                code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
            }
        }
        FunSDK.SysRegUserToXM(user, name, password, code, mail, 0);
        ShadowLooper.idleMainLooper();
        FunSDK.SysGetDevList(user, name, password, 0);
        for (String sn : sns) {
            SDBDeviceInfo info = new SDBDeviceInfo();
            ByteCodec.copyStringTo(info.st_0_Devmac, sn);
            FunSDK.SysAddDevice(user, ByteCodec.pack(info), "", "", 0);
        }
        ShadowLooper.idleMainLooper();
        AppStateChecker.getInstance().markStarted();
        boolean[] ok = new boolean[1];
        LoginPresenter presenter = new LoginPresenter(new LoginView() {
            public Context getContext() { return RuntimeEnvironment.getApplication(); }
            public void onLoginStarted() { }
            public void onLoginSuccess() { ok[0] = true; }
            public void onFailure() { }
            public boolean onLoginFailed(int msgId) { return false; }
            public boolean isActivityFinishing() { return false; }
            public void showCountryList(List<com.lib.sdk.bean.account.CountryFlagBean> l, com.lib.sdk.bean.account.CountryFlagBean d) { }
            public void onCountrySelected(com.lib.sdk.bean.account.CountryFlagBean f, com.sydevia.data.CountryItem i) { }
            public void onRelogin(int loginType) { }
            public boolean isAutoLoginChecked() { return false; }
        });
        presenter.login(name, password, 0);
        idleUntil(() -> ok[0]);
        return ok[0];
    }

    /** The views under root, in layout order, whose text is text. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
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

    /** Idles the main looper until done holds (work also runs on background threads), 5 s at most. */
    public static void idleUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    public static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The number of devices the stand-in holds for the logged-in account. */
    public static int accountDevices() {
        int[] n = {-1};
        FunSDK.SysGetCurrentUserDevList(FunSDK.RegUser((m, c) -> {
            n[0] = m.arg1;
            return 0;
        }), 0);
        ShadowLooper.idleMainLooper();
        return n[0];
    }

    static MainActivity home(String name, String... sns) {
        assertTrue(login(name, "pass1234", sns));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void loadList() {
        MainActivity main = home("home1", "SNHOME0001", "SNHOME0002");
        View root = main.getWindow().getDecorView();
        assertNotNull(withText(root, "SNHOME0001"));
        assertNotNull(withText(root, "SNHOME0002"));
    }

    @Test
    public void deleteFromMenu() {
        MainActivity main = home("home2", "SNHOME0003", "SNHOME0004");
        tap(main.findViewById(R.id.btn_fun_more));
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("mListFunctionDialog") != null);
        DialogFragment menu = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("mListFunctionDialog");
        menu.getView().findViewById(R.id.dev_delete).performClick();
        ShadowLooper.idleMainLooper();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, accountDevices());
        assertNull(withText(main.getWindow().getDecorView(), "SNHOME0003"));
    }

    @Test
    public void openLiveView() {
        MainActivity main = home("home3", "SNHOME0005");
        DeviceFragment home = (DeviceFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DeviceFragment).findFirst().get();
        android.widget.ListView list = home.listView;
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        idleUntil(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
        android.content.Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("com.sydevia.activity.monitor.view.MonitorActivity", next.getComponent().getClassName());
        assertEquals("SNHOME0005", next.getStringArrayExtra("devIds")[0]);
    }

    @Test
    public void shareToUser() {
        assertTrue(login("sharee1", "pass1234"));
        assertTrue(login("sharer1", "pass1234", "SNHOME0006"));
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(),
                com.sydevia.activity.share.view.UserQueryActivity.class);
        intent.putExtra("devId", "SNHOME0006");
        intent.putExtra("permissions", "");
        com.sydevia.activity.share.view.UserQueryActivity screen =
                Robolectric.buildActivity(com.sydevia.activity.share.view.UserQueryActivity.class, intent).setup().get();
        ((TextView) screen.findViewById(R.id.et_search_user)).setText("sharee1");
        screen.findViewById(R.id.btn_search_user).performClick();
        androidx.recyclerview.widget.RecyclerView found = screen.findViewById(R.id.rv_search_user_list);
        idleUntil(() -> found.getAdapter().getItemCount() > 0);
        found.measure(0, 0);
        found.layout(0, 0, 1000, 1000);
        found.getChildAt(0).findViewById(R.id.btn_search_user_share).performClick();
        ShadowLooper.idleMainLooper();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ok").performClick();
        idleUntil(() -> "TR_Share_S".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("TR_Share_S", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, com.lib.ShareService.sharedUsers("SNHOME0006").size());
    }

}
