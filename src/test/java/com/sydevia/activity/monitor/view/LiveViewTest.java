package com.sydevia.activity.monitor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.codec.ByteCodec;
import core.startup.check.AppStateChecker;

/** Live view of one camera, opened as the device list opens it. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    static final String SN = "abcdef0123456789";
    MonitorActivity screen;

    /** The app has started, the local list holds the camera, and the device list opens its live view. */
    @Before
    public void open() {
        AppStateChecker.getInstance().markStarted();
        FunSDK.SysGetDevList(0, "", "", 0);
        SDBDeviceInfo info = new SDBDeviceInfo();
        ByteCodec.copyStringTo(info.st_0_Devmac, SN);
        info.st_7_nType = 7;
        FunSDK.SysAddDevice(0, ByteCodec.pack(info), "", "", 0);
        DataCenter.getInstance().addDeviceInfo(info);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), MonitorActivity.class);
        it.putExtra("devIds", new String[]{SN});
        it.putExtra("devTypes", new int[]{7});
        it.putExtra("reviewHandles", new int[]{0});
        screen = Robolectric.buildActivity(MonitorActivity.class, it).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensAndPlays() {
        assertTrue(screen.isPlaying());
    }

    @Test
    public void snapshotWritesPicture() {
        MonitorActivity.getBottomFragment(screen).snapshotButton.performClick();
        ShadowLooper.idleMainLooper();
        File[] files = new File(MyApplication.getSnapshotPath(SN)).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg") && files[0].length() > 0);
    }

    @Test
    public void recordWritesVideo() {
        screen.findViewById(R.id.monitor_montage).performClick();
        ShadowLooper.idleMainLooper();
        File[] files = new File(MyApplication.getRecordPath(SN)).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".mp4") && files[0].length() > 0);
    }

    @Test
    public void recordStopsOnlyAfterMinimumTime() throws Exception {
        android.view.View record = screen.findViewById(R.id.monitor_montage);
        record.performClick();
        record.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Minimum_recording_time", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.getChannelWindow(0).isRecordingActive());
        Thread.sleep(4300);
        record.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(screen.getChannelWindow(0).isRecordingActive());
    }

    @Test
    public void ptzPressReachesCamera() {
        android.view.View ptz = MonitorActivity.getBottomFragment(screen).ptzControlView;
        long t = SystemClock.uptimeMillis();
        ptz.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, -50, 0, 0));
        ShadowLooper.idleMainLooper();
        String[] last = new String[1];
        int user = FunSDK.GetId(0, new IFunSDKResult() {
            @Override
            public int OnFunSDKResult(Message msg, MsgContent ex) {
                if (msg.what == EUIMSG.DEV_CMD) {
                    last[0] = ByteCodec.decodeUtf8Text(ex.pData);
                }
                return 0;
            }
        });
        FunSDK.DevCmdGeneral(user, SN, 1400, "OPPTZControl", -1, 8000, null, -1, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(last[0], last[0].contains("DirectionLeft") && last[0].contains("\"Stop\":false"));
    }
    @Test
    public void addedPresetShowsInList() {
        DataCenter.getInstance().setCurrentDevId(SN); // as the device list sets it on opening
        com.sydevia.devset.preset.view.PresetFragment presets = openPresets(screen);
        assertEquals(0, presets.presets.size());
        presets.addPresetButton.performClick();
        ShadowLooper.idleMainLooper();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                screen.getSupportFragmentManager().findFragmentByTag("onShowEditDialog");
        android.view.ViewGroup root = (android.view.ViewGroup) dialog.getDialog().getWindow().getDecorView();
        ((android.widget.EditText) find(root, android.widget.EditText.class)).setText("Door");
        find(root, android.widget.Button.class, "confirm").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, presets.presets.size());
        assertEquals("Door", presets.presets.get(0).name);
    }

    /** Bottom panel -> the preset item (the first of the PTZ function list). */
    static com.sydevia.devset.preset.view.PresetFragment openPresets(MonitorActivity a) {
        MonitorBottomFragment bottom = MonitorActivity.getBottomFragment(a);
        bottom.buildFunctionList();
        androidx.recyclerview.widget.RecyclerView list = bottom.functionList;
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 900, 900);
        list.getChildAt(0).findViewById(R.id.btn_item).performClick();
        ShadowLooper.idleMainLooper();
        return bottom.presetFragment;
    }

    static View find(View v, Class<?> type, String... text) {
        if (type.isInstance(v) && (text.length == 0 || text[0].contentEquals(((android.widget.TextView) v).getText()))) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), type, text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
