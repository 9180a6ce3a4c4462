/*
 * Robolectric tests that drive the app from its manifest entry points: the launcher through the
 * terms prompt, register, login with a wrong and then a right password, the main tabs and logout.
 * Other cases cover refusing the terms, turning the phone while the terms page is open, a shared
 * video, and a device link. Each step clicks real views, then moves on with next, which takes an
 * intent the current screen started and builds that activity. idle pumps the main looper between
 * steps, and the dialog helpers search the latest dialog's view tree by visible text.
 */
package com.mobile.lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.MyApplication;
import com.sydevia.MainActivity;
import com.sydevia.activity.ReceiveFileActivity;
import com.sydevia.activity.account.LoginPageActivity;
import com.sydevia.activity.account.register.view.RegisterActivity;
import com.sydevia.activity.account.register.view.RegisterEmailLinkActivity;
import com.sydevia.dialog.WebViewDlg;

import app.codec.ByteCodec;
import app.misc.NotifyPermissionHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The start path: launcher, privacy terms, register, login (wrong then right password), main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    /**
     * Reuses the rule object defined in HomeTest, applied around every test in this class.
     */
    @org.junit.Rule
    public final org.junit.rules.TestRule processEnds = com.sydevia.fragment.device.HomeTest.PROCESS;

    /**
     * The timestamps are static, so without clearing they would carry over between tests run in
     * the same JVM.
     */
    @Before
    public void freshProcess() {
        // A new process starts with no error dialog throttled (the clock starts anew in every test).
        app.dialog.DialogHelper.throttleTimestamps.clear();
    }

    @Test
    public void registerThenLoginShowsTheAccountsDevices() {
        Activity welcome = launch();
        assertEquals(WelcomePageActivity.class, welcome.getClass());
        // Agreeing to the first-start prompt is what lets the welcome screen go on to the login
        // page.
        clickDialogButton("Agree");
        ActivityController<? extends Activity> loginPage = next(welcome, LoginPageActivity.class);
        LoginPageActivity login = (LoginPageActivity) loginPage.get();

        // Register through the title bar's right text, the app's own register screen.
        loginPage.pause().stop();
        // right_tv is looked up inside the login page's title bar, so the text view in that bar is
        // the one clicked.
        login.findViewById(R.id.login_page_title).findViewById(R.id.right_tv).performClick();
        idle();
        // The agreement prompt appears again on the login page before the register screen is
        // started.
        clickDialogButton("Agree");
        RegisterActivity register = (RegisterActivity) next(login, RegisterActivity.class).get();
        String email = "start.path@example.com";
        ((EditText) register.findViewById(R.id.etInputAccount)).setText(email);
        ((EditText) register.findViewById(R.id.etInputPassword)).setText("secret123");
        ((EditText) register.findViewById(R.id.etInputPasswordConfirm)).setText("secret123");
        // Submits the form; the screen it must start next is the e-mail link screen.
        register.findViewById(R.id.btnNext).performClick();
        idle();
        // The link screen: the user opens the e-mailed link and comes back to the app.
        ActivityController<?> link = next(register, RegisterEmailLinkActivity.class);
        // Stopping and then restarting the link screen acts as leaving the app to open the e-mail
        // and coming back; on its return the screen starts the login page.
        link.pause().stop();
        link.restart().resume();
        idle();
        // The intent is taken off the queue here and reused below for newIntent.
        Intent back = shadowOf(link.get()).getNextStartedActivity();
        assertEquals(LoginPageActivity.class.getName(), back.getComponent().getClassName());
        // The login page takes the new account's name and password as its new intent (singleTask).
        loginPage.newIntent(back).restart().resume();
        idle();
        // The username field shows the registered address, so the new intent reached the login
        // page that was already running.
        assertEquals(email, ((TextView) login.findViewById(R.id.login_page_username)).getText().toString());
        // A camera already on the account, added from another phone (the stand-in's device store).
        FunSDK.SysGetDevList(0, email, "secret123", 0);
        SDBDeviceInfo camera = new SDBDeviceInfo();
        // The device record is filled through fixed-size byte fields and packed into the SDK's
        // byte layout before it is added.
        ByteCodec.copyStringTo(camera.st_0_Devmac, "AB12CD34EF56AB78");
        ByteCodec.copyStringTo(camera.st_1_Devname, "Front door");
        FunSDK.SysAddDevice(0, ByteCodec.pack(camera), "", "", 0);

        // A wrong password once: the error is shown and the page stays.
        ((EditText) login.findViewById(R.id.password)).setText("wrong999");
        login.findViewById(R.id.login_page_btn_login).performClick();
        idle();
        // The prompt shows again after the login tap, before the error dialog.
        clickDialogButton("Agree");
        // The dialog's texts are also the failure message, so a mismatch prints what was actually
        // shown.
        assertTrue(dialogText(), dialogText().contains("EE_PASSWORD_NOT_VALID"));
        assertTrue(!login.isFinishing());
        // Nothing was started: a failed login keeps the user on the page.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        // Closes the error dialog so the next getLatestDialog does not find it.
        clickDialogButton("confirm");

        ((EditText) login.findViewById(R.id.password)).setText("secret123");
        login.findViewById(R.id.login_page_btn_login).performClick();
        idle();
        clickDialogButton("Agree");
        // next checks that the main screen was what the login started.
        MainActivity main = (MainActivity) next(login, MainActivity.class).get();
        assertTrue(login.isFinishing());
        // Start.describe is both the message and the subject, so a failure prints what the main
        // screen lists.
        assertTrue(Start.describe(main), Start.describe(main).contains("Front door"));

        // Each tab opens its page: media, cloud, me, and back to the devices.
        int[] tabs = {R.id.main_tab_media, R.id.main_tab_cloud, R.id.main_tab_me, R.id.main_tab_device};
        // index holds, in the same order as tabs, the tab constant each button must select; pages
        // is indexed by these constants.
        int[] index = {MainActivity.TAB_MEDIA, MainActivity.TAB_CLOUD, MainActivity.TAB_ME, MainActivity.TAB_DEVICE};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            idle();
            assertEquals(index[i], main.getSelectedTab());
            assertTrue(main.pages[index[i]].isVisible());
        }

        // Log out on the me tab: the login page opens with the account's name filled in.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens the main screen opened before
        }
        // The loop above drains the intents the main screen queued earlier, so the next call below
        // sees only what logout starts.
        main.findViewById(R.id.main_tab_me).performClick();
        idle();
        main.findViewById(R.id.logout_account).performClick();
        // Logout asks for confirmation with an ok button before it leaves.
        clickDialogButton("ok");
        LoginPageActivity again = (LoginPageActivity) next(main, LoginPageActivity.class).get();
        // The login page opened by logout still has the account name filled in.
        assertEquals(email, ((TextView) again.findViewById(R.id.login_page_username)).getText().toString());
    }

    @Test
    public void disagreeingEndsTheApp() {
        Activity welcome = launch();
        // Refusing the terms finishes the welcome screen, starts nothing, and records no
        // agreement.
        clickDialogButton("Disagree_And_Quit_App");
        assertTrue(welcome.isFinishing());
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());
        assertTrue(!NotifyPermissionHelper.isAgreed(welcome));
    }

    /** The privacy terms opened from the first start's prompt come back when the phone is turned. */
    @Test
    public void termsFromThePromptStayOpenWhenThePhoneIsTurned() {
        Application app = RuntimeEnvironment.getApplication();
        // Built from the launcher intent and kept as a controller so the activity can be recreated
        // later.
        ActivityController<WelcomePageActivity> welcome = Robolectric.buildActivity(WelcomePageActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        idle();
        // The prompt is the latest dialog; message returns the first TextView, depth first, whose
        // text is Spanned.
        TextView prompt = message(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        Spanned text = (Spanned) prompt.getText();
        // Takes the last place the translated policy title appears and reads the clickable span at
        // its first character.
        int at = text.toString().lastIndexOf(FunSDK.TS("TR_Privacy_Policy"));
        // Calling the span's onClick directly has the same effect as tapping the link.
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(prompt);
        idle();
        // The terms dialog is found by its fragment tag.
        WebViewDlg terms = (WebViewDlg) welcome.get().getSupportFragmentManager().findFragmentByTag("Privacy_Policy");
        // Kept so it can be compared with the page loaded after recreation.
        String url = shadowOf(terms.webView).getLastLoadedUrl();
        // recreate destroys and rebuilds the activity with saved state, as a rotation does; the
        // dialog comes back through its no-argument constructor and onCreate's saved url and
        // title.
        welcome.recreate();
        idle();
        // Looked up again because recreation yields a new fragment instance.
        terms = (WebViewDlg) welcome.get().getSupportFragmentManager().findFragmentByTag("Privacy_Policy");
        assertEquals(FunSDK.TS("TR_Privacy_Policy"), terms.titleBar.getTitleText());
        assertEquals(url, shadowOf(terms.webView).getLastLoadedUrl());
    }

    /** A video shared to the app: the host resolves the SEND to the welcome screen, which hands it to the received files. */
    @Test
    public void sharedVideoIsReceived() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With agreement already stored, no prompt stands between the share and the received-files
        // screen.
        NotifyPermissionHelper.setAgreed(app, true); // at an earlier start
        File video = new File(app.getCacheDir(), "clip.mp4");
        // Small fixed content, compared byte for byte with the copy in the receive folder at the
        // end.
        byte[] bytes = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        Files.write(video.toPath(), bytes);
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video));
        // MATCH_DEFAULT_ONLY resolution checks that the manifest's intent filter routes the share
        // to the welcome screen.
        ResolveInfo by = app.getPackageManager().resolveActivity(send, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(WelcomePageActivity.class.getName(), by.activityInfo.name);
        // setClassName pins the intent to the resolved activity, as the system would deliver it.
        Activity welcome = Robolectric.buildActivity(WelcomePageActivity.class, send.setClassName(app, by.activityInfo.name)).setup().get();
        ReceiveFileActivity files = (ReceiveFileActivity) next(welcome, ReceiveFileActivity.class).get();
        assertTrue(welcome.isFinishing());
        assertEquals("clip.mp4", files.files.get(0).getFileName());
        // The file must be copied into the receive folder under its own name with identical bytes.
        assertArrayEquals(bytes, Files.readAllBytes(new File(ReceiveFileActivity.getReceiveDir(), "clip.mp4").toPath()));
    }

    /** A device link tapped while the app is closed starts the app: on to the login page. */
    @Test
    public void deviceLinkWhileClosedStartsTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        NotifyPermissionHelper.setAgreed(app, true); // at an earlier start
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("app.vendor.example://SNSTARTLINK00001"));
        ResolveInfo by = app.getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        // The view intent is resolved through the manifest, then pinned to that activity to start
        // it.
        Activity welcome = Robolectric.buildActivity(WelcomePageActivity.class, link.setClassName(app, by.activityInfo.name)).setup().get();
        // next fails unless the login page is what the welcome screen starts.
        next(welcome, LoginPageActivity.class);
    }

    /** The manifest's MAIN/LAUNCHER activity, started under the manifest's Application. */
    static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's Application class must be the one Robolectric created.
        assertEquals(MyApplication.class, app.getClass());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher;
        try {
            // The launcher class comes from the manifest, so the test follows whatever it names; a
            // missing class fails as an AssertionError.
            launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // setup runs create, start and resume, and the idle after it lets posted work such as the
        // first dialog appear.
        Activity a = Robolectric.buildActivity(launcher, launch).setup().get();
        idle();
        return a;
    }

    /**
     * Fails with the screen's name when it started nothing, or when the intent names a class other
     * than expected; otherwise builds and sets up that activity from the same intent.
     */
    static ActivityController<? extends Activity> next(Activity from, Class<? extends Activity> expected) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(expected, intent).setup();
        idle();
        return c;
    }

    /**
     * 20 rounds of idling with 20 ms sleeps give posts from background threads about 400 ms to
     * land; the final idle runs anything posted during the last sleep.
     */
    static void idle() {
        // the SDK stand-in and the login post some answers from background threads: let them arrive
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A missing or hidden dialog yields a fixed marker text, so assertions print something
        // readable.
        return d == null || !d.isShowing() ? "(no dialog)" : texts(d.getWindow().getDecorView());
    }

    /**
     * Collects every non-empty text in the tree depth first, each in brackets, for assertion
     * messages.
     */
    static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append('[').append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The text view with links in it. */
    static TextView message(View v) {
        // Stops at the first TextView whose text is Spanned, searching depth first.
        if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = message(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    static void clickDialogButton(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        assertTrue("dialog not showing", d.isShowing());
        // The button is found by its visible text, then clicked, and the looper is idled so the
        // click's effects are done on return.
        View b = find(d.getWindow().getDecorView(), text);
        assertNotNull("no button " + text + " in " + texts(d.getWindow().getDecorView()), b);
        b.performClick();
        idle();
    }

    static View find(View v, String text) {
        // The whole text must match exactly, and views that are not shown are skipped, so a hidden
        // view with the same text is never clicked.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
