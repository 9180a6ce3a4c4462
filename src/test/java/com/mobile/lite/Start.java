/*
 * The start test resolves the launcher Intent and builds that activity with Robolectric through
 * setup. It then runs the main looper's pending work and prints the Application class, the screen
 * and any dialog that is still showing. StartPathTest also uses describe to read the main screen.
 */
package com.mobile.lite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): starts the app as its host does, under Robolectric: the manifest's
 * Application, then the activity that the manifest marks MAIN/LAUNCHER, and prints what the
 * screen shows. Run with: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * (-Dstart.activity=NAME starts the launcher entry of that activity instead, e.g. XMLoginActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // An unset start.activity gives null, which picks the app's own launch Intent.
        Intent launch = launchIntent(app, System.getProperty("start.activity"));
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume, so the screen printed is the
        // resumed one.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Lets work posted during startup, such as a dialog shown from a posted task, run before
        // the screen is read.
        ShadowLooper.idleMainLooper();
        System.out.println(describe(activity));
        // Only the most recent dialog is printed, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder out = new StringBuilder("Dialog:\n");
            collect(dialog.getWindow().getDecorView(), out);
            System.out.println(out);
        }
    }

    /**
     * The Intent the host starts for the manifest's MAIN/LAUNCHER activity named name (its class
     * name, full or simple), or, when name is null, the app's launch Intent.
     */
    public static Intent launchIntent(Context app, String name) {
        PackageManager pm = app.getPackageManager();
        if (name == null) {
            Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
            if (launch == null) {
                throw new IllegalStateException("The manifest names no MAIN/LAUNCHER activity");
            }
            return launch;
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Only this package's activities with a MAIN/LAUNCHER filter are candidates.
        for (ResolveInfo entry : pm.queryIntentActivities(main, 0)) {
            String cls = entry.activityInfo.name;
            // The dot keeps a simple name from matching the end of a longer one: "LoginActivity"
            // matches a.b.LoginActivity but not a.b.XMLoginActivity.
            if (cls.equals(name) || cls.endsWith("." + name)) {
                // Turns the query Intent into an explicit one for that class, started in a new
                // task.
                return main.setPackage(null).setClassName(app.getPackageName(), cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        throw new IllegalStateException("The manifest names no MAIN/LAUNCHER activity " + name);
    }

    /** The activity's class and the texts of its visible views, in layout order. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("Screen: " + activity.getClass().getName() + "\n");
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // An invisible or gone view hides its whole subtree from the listing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so a listed line can read "  Button: Login".
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append("  ").append(view.getClass().getSimpleName()).append(": ").append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
