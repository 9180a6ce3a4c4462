/*
 * Drives live playback through FunSDK handles. initMonitor must supply the render view and the
 * extra area before startMonitor or showExtraSensor, each of which stores the handle that
 * MediaRealPlay returns. destroyMonitor stops both streams and zeroes the handles. Play and
 * snapshot results come back in onSdkResult, which tells the main stream from the extra one by the
 * sender handle and updates playing, the flag that gates touch handling. Zoom scales the render
 * view itself.
 */
package lib.xm.mvp.device.monitor.presenter;

import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;

import java.io.File;

import lib.ui.mvp.base.BasePresenter;
import lib.xm.mvp.device.monitor.view.IMonitorView;

/**
 * Live view of the SDK sample: plays the device's main channel in the given window (and its
 * second channel in the extra area on request), pauses and stops it with the screen, takes
 * snapshots and zooms the picture digitally.
 */
public class XMMonitorPresenter extends BasePresenter<DataCenter> {

    public static final int MAIN_CHANNEL = 0;
    public static final int EXTRA_CHANNEL = 1;
    /** Stream type 1: the sub stream, enough for a phone screen. */
    public static final int STREAM = 1;

    public final IMonitorView view;
    public View surface;
    public ViewGroup extraLayout;
    /**
     * Handle of the main stream, 0 when there is none; a nonzero value makes startMonitor resume
     * instead of reopening.
     */
    public int playHandle;
    /**
     * Handle of the second-channel stream, 0 when there is none; showExtraSensor toggles on it.
     */
    public int extraHandle;
    public boolean playing;
    /**
     * Zoom above normal size, never negative; 0 means normal size.
     */
    public float zoom;

    public XMMonitorPresenter(IMonitorView view) {
        this.view = view;
    }

    @Override
    public DataCenter getModel() {
        return DataCenter.getInstance();
    }

    public void initMonitor(View surface, ViewGroup extraLayout) {
        this.surface = surface;
        this.extraLayout = extraLayout;
    }

    public String getDevName() {
        SDBDeviceInfo info = deviceId == null ? null : getModel().getDeviceInfo(deviceId);
        // Falls back to the raw id when DataCenter knows no such device or the id is null.
        return info == null ? deviceId : info.getDevName();
    }

    public void startMonitor() {
        // An open stream is not opened again; MediaPause is sent with 0 here, where pauseMonitor
        // sends 1.
        if (playHandle != 0) {
            FunSDK.MediaPause(playHandle, 0, 0);
            return;
        }
        // Opens MAIN_CHANNEL at STREAM into surface; the outcome arrives later as MEDIA_PLAY.
        playHandle = FunSDK.MediaRealPlay(getUserId(), deviceId, MAIN_CHANNEL, STREAM, surface, 0);
    }

    public void pauseMonitor() {
        if (playHandle != 0) {
            FunSDK.MediaPause(playHandle, 1, 0);
        }
    }

    public void destroyMonitor() {
        if (playHandle != 0) {
            FunSDK.MediaStop(playHandle);
            playHandle = 0;
        }
        if (extraHandle != 0) {
            FunSDK.MediaStop(extraHandle);
            extraHandle = 0;
        }
        // Clearing playing makes canHandleTouch refuse touches until a new play result sets it.
        playing = false;
    }

    /** Takes a snapshot into today's snapshot folder of the device. */
    public void capture() {
        if (playHandle == 0) {
            return;
        }
        // The file is named by System.currentTimeMillis() plus .jpg inside the folder
        // MyApplication gives for this device; the saved path comes back with MEDIA_SNAP.
        String path = MyApplication.getSnapshotPath(deviceId) + File.separator + System.currentTimeMillis() + ".jpg";
        FunSDK.MediaSnapImage(playHandle, path, 0);
    }

    /** Plays the device's second channel in the extra area (again: stops it). */
    public void showExtraSensor() {
        if (extraHandle != 0) {
            FunSDK.MediaStop(extraHandle);
            extraHandle = 0;
            extraLayout.removeAllViews();
            return;
        }
        SurfaceView extra = new SurfaceView(view.getActivity());
        extraLayout.removeAllViews();
        // The extra view copies the main view's height once that view has been laid out; before
        // then its height is 0 and the extra view wraps its content.
        extraLayout.addView(extra, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                surface.getHeight() > 0 ? surface.getHeight() : ViewGroup.LayoutParams.WRAP_CONTENT));
        extraHandle = FunSDK.MediaRealPlay(getUserId(), deviceId, EXTRA_CHANNEL, STREAM, extra, 0);
        // A 0 handle is treated as no stream, so the empty view is removed at once; failures that
        // come later arrive in onSdkResult.
        if (extraHandle == 0) {
            extraLayout.removeAllViews();
        }
    }

    /** Touches only act on a playing picture. */
    public boolean canHandleTouch() {
        return playing;
    }

    /** A tap on a zoomed picture brings it back to its normal size. */
    public void handleTouch() {
        // Acts only when zoomed, and passes the new value 0 to the view.
        if (zoom != 0f) {
            setZoomScale(0f);
            view.onZoomChanged(0f);
        }
    }

    /** Digital zoom: the picture is shown (1 + value) times its size. */
    public void setZoomScale(float value) {
        // Negative values clamp to 0; a value of 1.5 scales the view 2.5 times on both axes.
        zoom = Math.max(0f, value);
        if (surface != null) {
            surface.setScaleX(1f + zoom);
            surface.setScaleY(1f + zoom);
        }
    }

    @Override
    public void onSdkResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case EUIMSG.MEDIA_PLAY:
                // Replies from the main handle, or any reply while no main handle is held, set
                // playing from arg1 and go to the view; e.g. arg1 -1 sets playing false.
                if (msgContent.sender == playHandle || playHandle == 0) {
                    playing = msg.arg1 >= 0;
                    view.onPlayResult(msg.arg1);
                } else if (msg.arg1 < 0) {
                    extraHandle = 0;
                    extraLayout.removeAllViews();
                    Toast.makeText(view.getActivity(), FunSDK.TS("EE_DEV_NOT_SUPPORT"), Toast.LENGTH_SHORT).show();
                }
                break;
            case EUIMSG.MEDIA_SNAP:
                if (msg.arg1 >= 0) {
                    // msgContent.str goes to the view as the saved file's path.
                    view.onCaptureResult(msgContent.str);
                } else {
                    Toast.makeText(view.getActivity(), FunSDK.TS("Save_Failed"), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
