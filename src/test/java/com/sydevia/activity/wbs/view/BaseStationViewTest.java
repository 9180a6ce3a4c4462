package com.sydevia.activity.wbs.view;

import android.content.Intent;

import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.DataCenter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.codec.ByteCodec;
import core.startup.check.AppStateChecker;

/** Live view of a base station's channels, opened as the device list opens it. */
@RunWith(RobolectricTestRunner.class)
public class BaseStationViewTest {
    static final String SN = "abcdef0123459999";

    @Test
    public void opensOneWindowPerChannel() {
        AppStateChecker.getInstance().markStarted();
        FunSDK.SysGetDevList(0, "", "", 0);
        SDBDeviceInfo info = new SDBDeviceInfo();
        ByteCodec.copyStringTo(info.st_0_Devmac, SN);
        info.st_7_nType = 21;
        FunSDK.SysAddDevice(0, ByteCodec.pack(info), "", "", 0);
        DataCenter.getInstance().addDeviceInfo(info);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), WbsMonitorActivity.class);
        it.putExtra("devChnIds", new int[]{0, 1, 2, 3});
        it.putExtra("devChnStates", new int[]{1, 1, 1, 1});
        it.putExtra("chnId", 0);
        it.putExtra("devIds", new String[]{SN, SN, SN, SN});
        it.putExtra("devTypes", new int[]{21, 21, 21, 21});
        it.putExtra("reviewHandles", new int[]{0, 0, 0, 0});
        WbsMonitorActivity a = Robolectric.buildActivity(WbsMonitorActivity.class, it).setup().get();
        ShadowLooper.idleMainLooper();
        // One window per channel, each playing its own channel.
        assertEquals(4, a.windows.length);
        for (int i = 0; i < 4; i++) {
            assertEquals(SN, a.windows[i].getDevId());
            assertEquals(i, a.windows[i].getChannel());
            assertEquals(0, a.windows[i].getPlayState());
        }
    }
}
