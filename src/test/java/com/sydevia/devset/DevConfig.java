/*
 * Test helpers that set up the app's state for one device and drive its screens and its
 * configuration documents. Tests first call newSn and start so the settings screens find a current
 * device in the device list, then open screens, walking from one to the next with next. Dialog
 * input goes through enterText and pressInDialog, which search the view tree depth-first. read and
 * write go through FunSDK with a temporary registered user and idle the main looper so the answer
 * arrives before they return. The only state is the serial counter, which lives for the whole run.
 */
package com.sydevia.devset;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.DataCenter;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import app.codec.ByteCodec;
import core.startup.check.AppStateChecker;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the app's start state for a device, and a device's document read through the SDK. */
public final class DevConfig {
    /**
     * Counter behind newSn; it is static and never reset, so serials stay distinct across every
     * test in the process.
     */
    private static int next;

    /**
     * Static helpers only; no instances.
     */
    private DevConfig() {
    }

    /** A serial number not used before in this run: the stand-in creates the device when first reached. */
    public static String newSn() {
        // Pre-increments, so the first call gives suffix 0001 and the second 0002; the fixed
        // prefix is followed by four zero-padded digits.
        return String.format(java.util.Locale.US, "e5f6a7b8c9d0%04d", ++next);
    }

    /** Types text into the edit dialog shown under tag and presses its confirm button, then idles. */
    public static void enterText(FragmentActivity activity, String tag, String text) {
        // The dialog must already be added under tag; the caller idles the looper after opening it
        // so the fragment and its view exist.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Passing null text matches the first EditText in the dialog's tree, so the dialog is
        // assumed to hold the input field first.
        find(dialog.getView(), EditText.class, null).setText(text);
        // The confirm button is matched by its localized label from FunSDK.TS, not by id.
        find(dialog.getView(), Button.class, FunSDK.TS("confirm")).performClick();
        // Runs the posted work the confirm triggers, such as SDK answers and dismissal, before the
        // caller checks results.
        ShadowLooper.idleMainLooper();
    }

    /** Presses the button with that text in the dialog shown last, then idles. */
    public static void pressInDialog(String text) {
        // Searches the whole decor view of the most recently shown Dialog for a TextView (Buttons
        // included) whose text equals the label.
        find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, text)
                .performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first, pre-order search that returns the first view of the given type whose text
     * matches, or null if none does; when text is non-null the type must be a TextView kind,
     * because the view is cast to TextView to read its text.
     */
    private static <V extends View> V find(View view, Class<V> type, String text) {
        // contentEquals compares the CharSequence contents, so styled or spanned text still
        // matches plain text.
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are searched in index order, so an earlier match stops the search
                // before later siblings are visited.
                V found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the launcher and the device list set before a settings screen opens. */
    public static void start(String devId) {
        // Marks the app as past its launch checks; the settings activities are built directly
        // without the launcher running.
        AppStateChecker.getInstance().markStarted();
        // Settings screens read the device from DataCenter's current id, so this has to be set
        // before any of them is built.
        DataCenter.getInstance().setCurDevId(devId);
        // the device in the list, as an add-device screen puts it there
        SDBDeviceInfo info = new SDBDeviceInfo();
        // The same serial fills the MAC, name and login fields, copied into the struct's byte
        // arrays by ByteCodec.
        ByteCodec.copyStringTo(info.st_0_Devmac, devId);
        ByteCodec.copyStringTo(info.st_1_Devname, devId);
        ByteCodec.copyStringTo(info.st_4_loginName, "admin");
        // Listed as online, so screens behave as for a reachable device.
        info.isOnline = true;
        DataCenter.getInstance().addDeviceInfo(info);
    }

    /** The document the device holds for name (channel -1: whole), as an SDK get answers it. */
    public static Object read(String devId, String name, int channel) {
        // One-element array so the callback lambda can hand its result out; it stays null if no
        // answer arrives during the idle.
        final Object[] out = new Object[1];
        int user = FunSDK.RegUser((Message msg, MsgContent ex) -> {
            // The payload is bytes that may be padded with NULs; trimming and removing them leaves
            // plain JSON text to parse.
            JSONObject o = JSON.parseObject(new String(ex.pData).trim().replace("\0", ""));
            // The answer names its own key in "Name", so the value is looked up under that key;
            // tests cast it to JSONObject, JSONArray or String depending on the document.
            out[0] = o.get(o.getString("Name"));
            return 0;
        });
        // Channel -1 asks for the whole document, and callers then get an array of per-channel
        // entries, as the tests' JSONArray casts show.
        FunSDK.DevGetConfigByJson(user, devId, name, 1024, channel, 8000, 0);
        // The callback runs on the main looper, so the result is only in out[0] after this idle.
        ShadowLooper.idleMainLooper();
        // Unregistered afterwards so later SDK messages do not reach this callback.
        FunSDK.UnRegUser(user);
        return out[0];
    }

    /** Stores a document on the device through the SDK, as another app would. */
    public static void write(String devId, String name, int channel, Object value) {
        // A channel adds an index suffix to the key: ("Camera.Param", 0) gives "Camera.Param.[0]",
        // while -1 keeps "Camera.Param".
        String full = channel < 0 ? name : name + ".[" + channel + "]";
        JSONObject doc = new JSONObject();
        // The document names its own key, matching how read looks the value up.
        doc.put("Name", full);
        doc.put(full, value);
        // The callback ignores the result; tests check a write by reading the value back.
        int user = FunSDK.RegUser((Message msg, MsgContent ex) -> 0);
        FunSDK.DevSetConfigByJson(user, devId, name, doc.toJSONString(), channel, 8000, 0);
        ShadowLooper.idleMainLooper();
        FunSDK.UnRegUser(user);
    }

    /** Starts the activity the given one started last, as Android would, and idles. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity can be taken only once.
        Intent it = shadowOf(from).getNextStartedActivity();
        // Fails when nothing was started or a different activity was, naming both in the message.
        if (it == null || !it.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + it);
        }
        // Builds the activity from the captured intent and drives it through create, start and
        // resume, so extras the caller set are seen.
        T a = Robolectric.buildActivity(type, it).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }
}
