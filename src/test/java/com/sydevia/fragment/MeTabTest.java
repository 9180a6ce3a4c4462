package com.sydevia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.lite.R;
import com.mobile.main.MyApplication;
import com.sydevia.activity.coin.CoinMediaActivity;
import com.sydevia.widget.LocalMediaChooseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import core.startup.check.AppStateChecker;
import com.sydevia.activity.localset.FeedbackActivity;
import standin.server.LocalVendorServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    public static File write(String path) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        return f;
    }

    static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (clickText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void localMediaListsTheFilesOfADayAndDeleteRemovesTheFile() throws Exception {
        AppStateChecker.getInstance().markStarted();
        File today = write(MyApplication.getImagePath() + "/SN1/2026-12-01/a.jpg");
        write(MyApplication.getImagePath() + "/SN1/2026-11-30/b.jpg");
        CoinMediaActivity activity = Robolectric.buildActivity(CoinMediaActivity.class).setup().get();
        RecyclerView photos = activity.findViewById(R.id.recycler_view);
        waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 2);

        LocalMediaChooseView chooser = activity.findViewById(R.id.pic_choose_view);
        View dateText = chooser.getChildAt(1);
        dateText.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 11, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> photos.getAdapter().getItemCount() == 1);
        photos.measure(480, 800);
        photos.layout(0, 0, 480, 800);
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.findViewById(R.id.edit_delete).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        assertFalse(today.exists());
        assertEquals(0, photos.getAdapter().getItemCount());
    }

    /** The phone is on Wi-Fi with internet, as a device in use is. */
    public static void online() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities nc = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(nc).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        AppStateChecker.getInstance().markStarted();
        online();
        LocalVendorServer server = LocalVendorServer.start();
        server.pointAppAtIt();
        try {
            FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            // Empty text is refused before anything is asked or sent.
            activity.findViewById(R.id.feedback_send_message).performClick();
            assertEquals(null, ShadowDialog.getLatestDialog());
            ((TextView) activity.findViewById(R.id.feedback_information)).setText("camera offline");
            activity.findViewById(R.id.feedback_send_message).performClick();
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Agree");
            waitFor(() -> server.read("feedback").contains("camera offline"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void logOutReturnsToLogin() throws Exception {
        AppStateChecker.getInstance().markStarted();
        LocalVendorServer server = LocalVendorServer.start();
        server.pointAppAtIt();
        try {
            String uid = com.sydevia.activity.cloud_store.CloudTest.signIn("me@b.c", "pw1234");
            com.lib.sdk.bean.XMUserInfoBean user = new com.lib.sdk.bean.XMUserInfoBean();
            user.setUserId(uid);
            com.mobile.main.DataCenter.getInstance().setUserInfo(user);
            com.mobile.main.DataCenter.getInstance().setLastLoginType(1);
            com.sydevia.MainActivity main = Robolectric.buildActivity(com.sydevia.MainActivity.class).setup().get();
            main.findViewById(R.id.main_tab_me).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.logout_account).performClick();
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ok");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(com.sydevia.activity.account.LoginPageActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertTrue(main.isFinishing());
            assertFalse(com.mobile.main.DataCenter.getInstance().isLoggedIn(main));
        } finally {
            server.stop();
        }
    }
}
