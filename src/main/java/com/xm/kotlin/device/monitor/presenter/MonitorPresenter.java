/*
 * bindSurface must run before the first resume, because resume starts a stream only when a surface
 * exists. The first resume starts real play of channel 0 into that surface and keeps the returned
 * handle. Later, resume and pause call MediaPause on that handle with 0 and 1. release stops the
 * stream, clears the handle and dispatches DESTROY. MEDIA_PLAY replies reach the view as a status
 * code.
 */
package com.xm.kotlin.device.monitor.presenter;

import android.os.Message;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.DataCenter;
import com.xm.kotlin.device.monitor.contract.MonitorView;

import lib.ui.mvp.base.BasePresenter;

/**
 * Live view of the second copy of the SDK sample: plays the main channel of the device whose id
 * came in the "devId" extra in a window put into the given container, and pauses, resumes and
 * stops it with the screen.
 */
public class MonitorPresenter extends BasePresenter<DataCenter> {

    public final MonitorView view;
    public SurfaceView surface;
    /**
     * 0 means no stream is playing; resume, pause and release all test it.
     */
    public int playHandle;

    public MonitorPresenter(MonitorView view) {
        this.view = view;
    }

    @Override
    public DataCenter getModel() {
        return DataCenter.getInstance();
    }

    private String devId() {
        // The device id is read from the "devId" extra on first use and reused after that.
        if (deviceId == null) {
            setDevId(view.getActivity().getIntent().getStringExtra("devId"));
        }
        return deviceId;
    }

    /** Puts the play window into container, filling it. */
    public void bindSurface(ViewGroup container) {
        // Each call makes a new surface and clears the container first, so only one play window is
        // ever shown.
        surface = new SurfaceView(view.getActivity());
        container.removeAllViews();
        container.addView(surface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The device's name, or its id when it is not in the device list. */
    public String getTitle() {
        String id = devId();
        // Without an id the title is null.
        SDBDeviceInfo info = id == null ? null : getModel().getDeviceInfo(id);
        return info == null ? id : info.getDevName();
    }

    public void resume() {
        // An existing stream is resumed (MediaPause with 0, the opposite of pause's 1) instead of
        // starting a second one.
        if (playHandle != 0) {
            FunSDK.MediaPause(playHandle, 0, 0);
        } else if (surface != null) {
            playHandle = FunSDK.MediaRealPlay(getUserId(), devId(), 0, 1, surface, 0);
        }
    }

    public void pause() {
        if (playHandle != 0) {
            FunSDK.MediaPause(playHandle, 1, 0);
        }
    }

    public void release() {
        if (playHandle != 0) {
            FunSDK.MediaStop(playHandle);
            // The handle is cleared so a later resume starts a new stream instead of resuming a
            // stopped one.
            playHandle = 0;
        }
        // DESTROY is dispatched even when nothing was playing.
        dispatchEvent(Lifecycle.DESTROY);
    }

    @Override
    public void onSdkResult(Message msg, MsgContent msgContent) {
        if (msg.what == EUIMSG.MEDIA_PLAY) {
            view.onStatusChanged(msg.arg1);
        }
    }
}
